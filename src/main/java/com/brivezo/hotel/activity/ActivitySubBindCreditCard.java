/*
 * Collects the details of a new credit card for a hotel guarantee, checks them, and attaches them
 * to the order before forwarding it to the submit screen. The order comes from the top intent of
 * ActivityMain's shared stack on each resume. Two dialogs feed the form: one picks the certificate
 * type (ID card or passport) and keeps its label and numeric code together. The other is a date
 * picker whose day column is hidden, so only the card's expiry year and month are kept. The saved
 * card carries its full details, and setUseCreditCardId(false) marks that no stored card id is
 * being used.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.entity.BrivezoCreditCard;
import com.brivezo.hotel.entity.BrivezoOrder;

import java.util.Calendar;
import java.util.Stack;

public class ActivitySubBindCreditCard extends ActivitySub implements View.OnClickListener{
	
	private Context mContext;
	
	private EditText edtCardNum;
	

	private TextView txtValidTime;
	
	private EditText edtAuthCode;
	
	private EditText edtOwnerName;
	
	private TextView txtCertificateType;
	
	private EditText edtCertificateNum;
	
	private Button btnSave;
	
	private BrivezoOrder mOrder;
	
	/**
	 * mYear and mMonth stay 0 until a date is picked, which is how saveCreditCard knows no expiry
	 * date was chosen.
	 */
	private int mYear;
	
	private int mMonth;
	
	/**
	 * 证件类型
	 * 0--身份证,1--护照
	 */
	private int certifyType;
	
	/**
	 * Kept in a field so the inner dialog class can change its title as the date moves.
	 */
	private CustomerDatePickerDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_bind_credit_card);
		mContext = this;
		
		edtCardNum = (EditText) findViewById(R.id.edt_card_num);
		txtValidTime = (TextView) findViewById(R.id.txt_valid_time);
		edtAuthCode = (EditText) findViewById(R.id.edt_auth_code);
		edtOwnerName = (EditText) findViewById(R.id.edt_owner_name);
		txtCertificateType = (TextView) findViewById(R.id.txt_certificate_type);
		edtCertificateNum = (EditText) findViewById(R.id.edt_certificate_num);
		txtValidTime.setOnClickListener(this);
		txtCertificateType.setOnClickListener(this);
		
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		// Starts as ID card (code 0), matching the label set next.
		certifyType = 0;
		txtCertificateType.setText("身份证");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityMain.setLayBackVisible(true);
		ActivityMain.setLayHeadTitleVisible(true);
		ActivityMain.setHeadTitle("填写信用卡信息");
		
		Stack<Intent> stackIntent = ActivityMain.sStack;
		mOrder = (BrivezoOrder) stackIntent.get(stackIntent.size()-1).getSerializableExtra("extra_order");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_valid_time:
			showSelectValidTimeDialog();
			break;
		case R.id.txt_certificate_type:
			showSelectCertificateTypeDialog();
			break;
		case R.id.btn_save:
			saveCreditCard();
			break;
		}
	}

	private void saveCreditCard() {
		// Checks run in this order and stop at the first failure, each with its own toast. Only
		// the verification code is length-checked, and it must be exactly 3 characters, so for
		// example a 4-digit entry is rejected.
		if(edtOwnerName.getText().toString().equals("")){
			Toast.makeText(mContext, "请填写持卡人姓名", 1000).show();
			return;
		}
		if(mYear == 0 || mMonth == 0){
			Toast.makeText(mContext, "请填写信用卡有效期", 1000).show();
			return;
		}	
		if(edtCardNum.getText().toString().equals("")){
			Toast.makeText(mContext, "请填写信用卡卡号", 1000).show();
			return;
		}
		if(edtAuthCode.getText().toString().length() != 3){
			Toast.makeText(mContext, "请填写三位验证码", 1000).show();
			return;
		}
		if(edtCertificateNum.getText().toString().equals("")){
			Toast.makeText(mContext, "请填写证件号码", 1000).show();
			return;
		}
		
		//--生成一个信用卡的实体--
		BrivezoCreditCard card = new BrivezoCreditCard();
		card.setCardHolderName(edtOwnerName.getText().toString());
		card.setCardNo(edtCardNum.getText().toString());
		// The certificate type code (0 ID card, 1 passport) goes into setCardTypeCode, and the
		// certificate number goes into setCardTypeNo.
		card.setCardTypeCode(certifyType);
		card.setCardTypeNo(edtCertificateNum.getText().toString());
		// Month and year are stored as plain strings with no zero padding, so for example month 3
		// is stored as "3".
		card.setCardVerifyMonth("" + mMonth);
		card.setCardVerifyYear("" + mYear);
		card.setCardVerifyCode(edtAuthCode.getText().toString());
		
		mOrder.setCreditCard(card);
		// False tells the order to use the full card attached above rather than a saved card id.
		mOrder.setUseCreditCardId(false);
		
		Intent intent = new Intent(mContext, ActivitySubOrderSubmit.class);
		intent.putExtra("extra_order", mOrder);
		ActivityMain.showActivityNext(intent);
		
	}

	private void showSelectCertificateTypeDialog() {
		final CharSequence[] items = {
				"身份证",
				"护照"
		};
		// The dialog is built on getParent(), the activity this screen is embedded in, rather than
		// on this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("设置证件类型");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, so 0 and 1 give the same codes described
				// on certifyType.
				switch(which){
				case 0://--身份证--
					txtCertificateType.setText("身份证");
					certifyType = 0;
					break;
				case 1:
					txtCertificateType.setText("护照");
					certifyType = 1;
					break;
				}
			}
		}).show();
	}

	private void showSelectValidTimeDialog() {
		showDatePicker();
	}
	
	/**
	 * 信用卡有效时间Picker的回调
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// DatePicker months start at 0, so picking December (11) stores 12. The chosen day is
			// discarded.
			mMonth = monthOfYear + 1;

			txtValidTime.setText(mYear+"年"+mMonth+"月");
		}
	};
	
	private void showDatePicker() {
		Calendar cal = Calendar.getInstance();
		// Opens on today's year and month. The day only seeds the picker, because its column is
		// hidden below.
		mDialog = new CustomerDatePickerDialog(getParent(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
		
		//--隐藏日选项--
		DatePicker dp = findDatePicker((ViewGroup) (mDialog.getWindow().getDecorView()));
		// The day column is the platform's "day" spinner; a picker without one keeps its layout.
		View day = dp == null ? null : dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
		  day.setVisibility(View.GONE);
		}
	}

	class CustomerDatePickerDialog extends DatePickerDialog{
		public CustomerDatePickerDialog(Context context,DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Shows only year and month in the title, for example month 4 (counted from 0) is
			// shown as 5月.
			mDialog.setTitle(year+"年"+(month + 1)+"月");
		}
		
	}
	
	/**
	 * 在视图树中递归查找DatePicker
	 */
	 private DatePicker findDatePicker(ViewGroup viewGroup) {
		    // Searches depth-first and returns the first DatePicker found. A null group or no
		    // match returns null, which showDatePicker handles by leaving the day column alone.
		    if (viewGroup != null) {
		      for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
		        View child = viewGroup.getChildAt(i);
		        if (child instanceof DatePicker) {
		          return (DatePicker) child;
		        } else if (child instanceof ViewGroup) {
		          DatePicker result = findDatePicker((ViewGroup) child);
		          if (result != null)
		            return result;
		        }
		      }
		    }
		    return null;
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps to the previous screen through ActivityMain and consumes the key.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			ActivityMain.showActivityPre();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
