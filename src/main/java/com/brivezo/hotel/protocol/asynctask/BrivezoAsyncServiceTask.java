/*
 * Runs one service request on a background thread and hands the outcome to a listener on the UI
 * thread. doInBackground stores the result of makeRequest in mResult. onPostExecute later passes
 * that field to AsyncUpdateUI together with the caller's token and query id, so one listener can
 * tell several requests apart.
 */
package com.brivezo.hotel.protocol.asynctask;

import android.os.AsyncTask;

import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.protocol.IBrivezoServiceBase;
import com.brivezo.hotel.protocol.BrivezoServiceResult;

/**
 * 异步查询服务类，在后台执行IBrivezoServiceBase的请求
 */
public class BrivezoAsyncServiceTask extends AsyncTask<Void, Integer, Void> {
	private int mToken;
	private String queryId;
	private IBrivezoServiceBase mService;
	private IAsyncUpdateListener mListener;
	private BrivezoServiceResult mResult;

	/**
	 * 
	 * @param service
	 * @param listener
	 */
	public BrivezoAsyncServiceTask(IBrivezoServiceBase service,
			IAsyncUpdateListener listener) {
		mService = service;
		mListener = listener;
		// Without a token the listener receives -1, and queryId stays null in this constructor and
		// the next one.
		mToken = -1;
	}

	/**
	 * 
	 * @param token
	 * @param service
	 * @param listener
	 */
	public BrivezoAsyncServiceTask(int token, IBrivezoServiceBase service,
			IAsyncUpdateListener listener) {
		mService = service;
		mListener = listener;
		mToken = token;
	}

	/**
	 * 
	 * @param token
	 * @param qId
	 * @param service
	 * @param listener
	 */
	public BrivezoAsyncServiceTask(int token, String qId, IBrivezoServiceBase service, IAsyncUpdateListener listener) {
		queryId = qId;
		mService = service;
		mListener = listener;
		mToken = token;
	}

	@Override
	protected Void doInBackground(Void... name) {
		try {
			mResult = mService.makeRequest();
		} catch (Exception e) {
			Log.d(e.getMessage());
			e.printStackTrace();
			// Any exception from the request is replaced by a bad-network result rather than
			// reaching the listener.
			mResult = BrivezoServiceResult.makeBadNetworkResult();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		mListener.AsyncUpdateUI(mToken, queryId, mResult);
	}

	/**
	 * 异步回调的interface
	 */
	public interface IAsyncUpdateListener {
		public void AsyncUpdateUI(int token, String queryId,
				BrivezoServiceResult result);
	}
}
