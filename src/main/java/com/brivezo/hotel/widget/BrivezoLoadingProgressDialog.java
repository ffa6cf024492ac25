/*
 * The dialog is configured before its views exist: setMessage and setDMax only store values until
 * onCreate inflates the layout, and onCreate then shows the stored message with zero progress.
 * setDProgress ignores calls made before that point. Cancelling the dialog, for example with the
 * back key, calls the listener from setOnCancelProgressListener. The listener is read only when
 * the cancel happens, so it may be set after construction.
 */
package com.brivezo.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivezo.hotel.R;

/**
 * 下载进度对话框: 显示消息、进度条、百分比和已下载字节数, 返回键取消下载
 */
public class BrivezoLoadingProgressDialog extends Dialog {

	/**
	 * 取消下载的回调
	 */
	public interface CancelProgressListener {
		void onCancelProgress();
	}

	private TextView txtMessage;
	private ProgressBar progress;
	private TextView txtPercent;
	private TextView txtNumber;

	private String message;
	/** 文件总大小, 未知时为负数 */
	private double max;
	private CancelProgressListener listener;

	public BrivezoLoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancelProgress();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brivezo_loading_progress_dialog);
		txtMessage = (TextView) findViewById(R.id.txt_message);
		progress = (ProgressBar) findViewById(R.id.progress);
		txtPercent = (TextView) findViewById(R.id.progress_percent);
		txtNumber = (TextView) findViewById(R.id.progress_number);
		txtMessage.setText(message);
		setDProgress(0);
	}

	public void setMessage(String message) {
		this.message = message;
		if (txtMessage != null) {
			txtMessage.setText(message);
		}
	}

	public void setOnCancelProgressListener(CancelProgressListener listener) {
		this.listener = listener;
	}

	public void setDMax(double max) {
		this.max = max;
	}

	public void setDProgress(double value) {
		if (progress == null) {
			return;
		}
		// Example: max 2048000 and value 512000 give 25% and "500KB"; with a max of 0 or less, the
		// bar and label stay at 0%.
		int percent = max > 0 ? (int) (value * 100 / max) : 0;
		progress.setProgress(percent);
		txtPercent.setText(percent + "%");
		txtNumber.setText((int) (value / 1024) + "KB");
	}
}
