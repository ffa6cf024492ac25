/*
 * Holds one saved credit card and parses it from server JSON. The card number and bank name are
 * passed through DESUtil.getDec before they are stored, while the other fields are stored as read.
 * generateArrayFromJson calls generateFromJson for each element and collects every card that
 * parses.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.util.DESUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡信息
 */
public class BrivezoCreditCard implements Serializable{
	/** 卡ID */
	private String cardId;
	/** 银行代码 */
	private int cardTypeCode;
	/** 银行名称 */
	private String cardTypeNo;
	/** 卡号 */
	private String cardNo;
	/** 卡检验码 */
	private String cardVerifyCode;
	/** 有效年份 */
	private String cardVerifyYear;
	/** 有效月份 */
	private String cardVerifyMonth;
	/** 持卡人姓名 */
	private String cardHolderName;
	
	public String getCardId() {
		return cardId;
	}
	
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardNo() {
		return cardNo;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardVerifyCode() {
		return cardVerifyCode;
	}

	public void setCardVerifyCode(String cardVerifyCode) {
		this.cardVerifyCode = cardVerifyCode;
	}

	public String getCardVerifyYear() {
		return cardVerifyYear;
	}

	public void setCardVerifyYear(String cardVerifyYear) {
		this.cardVerifyYear = cardVerifyYear;
	}

	public String getCardVerifyMonth() {
		return cardVerifyMonth;
	}

	public void setCardVerifyMonth(String cardVerifyMonth) {
		this.cardVerifyMonth = cardVerifyMonth;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}
	
	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}
	
	public int getCardTypeCode() {
		return cardTypeCode;
	}
	
	public void setCardTypeCode(int cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}
	
	public String getCardTypeNo() {
		return cardTypeNo;
	}
	
	public void setCardTypeNo(String cardTypeNo) {
		this.cardTypeNo = cardTypeNo;
	}
	
	/**
	 * 把一个json转为一个KokozuCreditCard对象，卡号和银行名称需解密
	 */
	public static BrivezoCreditCard generateFromJson(JSONObject json) {
		// The object is created before parsing, but the catch replaces it with null, so a failure
		// partway through never yields a partial card.
		BrivezoCreditCard item = new BrivezoCreditCard();
		try {
			if (json.has("id")) {
				item.setCardId(json.getString("id"));
			}
			if (json.has("card_valid_year")) {
				item.setCardVerifyYear(json.getString("card_valid_year"));
			}
			if(json.has("card_type_no")){
				// Only card_type_no and card_no go through DESUtil.getDec; the fields hold
				// whatever it returns.
				item.setCardTypeNo(DESUtil.getDec(json.getString("card_type_no")));
			}
			if (json.has("card_type_code")) {
				// Read with getInt, so a missing key leaves the field at 0, while the expiry year
				// and month stay strings.
				item.setCardTypeCode(json.getInt("card_type_code"));
			}
			if (json.has("card_holder_name")) {
				item.setCardHolderName(json.getString("card_holder_name"));
			}
			if(json.has("card_valid_month")){
				item.setCardVerifyMonth(json.getString("card_valid_month"));
			}
			if(json.has("card_verify_code")){
				item.setCardVerifyCode(json.getString("card_verify_code"));
			}
			if(json.has("card_no")){
				item.setCardNo(DESUtil.getDec(json.getString("card_no")));
			}
		} catch (JSONException e) {
			Log.d("parse brivezo Hotel error");
			// Any JSON error yields null, which the list parser logs and skips.
			item = null;
		}
		return item;
	}

	/**
	 * 把一个json数组转为一个KokozuCreditCard列表
	 */
	public static List<BrivezoCreditCard> generateArrayFromJson(JSONArray json) {
		List<BrivezoCreditCard> items;
		if(json != null){
			items = new ArrayList<BrivezoCreditCard>();
			JSONObject jsonObject;
			BrivezoCreditCard item;
			try {
				// A non-object element ends the loop early, and the cards gathered before it are
				// returned.
				for (int i = 0; i < json.length(); i++) {
					jsonObject = json.getJSONObject(i);
					item = generateFromJson(jsonObject);
					if(item != null){
						items.add(item);
					}else{
						Log.d("parse brivezo Hotel error");
					}
				}
			} catch (JSONException e) {
				Log.w("Json parse error when pares BrivezoHotel");
			}
		}else{
			items = null;
		}
		
		return items;
	}
}
