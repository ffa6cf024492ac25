/*
 * Holds one user comment as plain strings and parses it from server JSON. generateArrayFromJson
 * calls generateFromJson for each element and keeps the ones that parse. The time is kept as text
 * and is only converted to a number when getCommentTimeLong is called.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户点评信息
 */
public class BrivezoComment {
	
	/** 点评者ID */
	private String userId;
	/** 点评者名称 */
	private String userName;

	/** 点评内容ID */
	private String commentId;
	/** 点评类型 */
	private String commentType;
	/** 点评内容 */
	private String comment;
	/** 点评时间 */
	private String commentTime;
	
	/**
	 * 点评时间
	 */
	public long getCommentTimeLong(){
		// Hands the stored text and the pattern "yyyy-MM-dd HH:mm:ss" to TimeUtil.formatTime on
		// every call; nothing is cached, so a later setCommentTime changes the result.
		return TimeUtil.formatTime(commentTime, "yyyy-MM-dd HH:mm:ss");
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getCommentId() {
		return commentId;
	}
	
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	
	public String getCommentType() {
		return commentType;
	}
	
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	@Override
	public String toString() {
		return "BrivezoComment [userId=" + userId + ", userName=" + userName
				+ ", commentId=" + commentId + ", commentType=" + commentType
				+ ", comment=" + comment + ", commentTime=" + commentTime + "]";
	}

	/**
	 * 把一个json转为一个KokozuComment对象
	 */
	public static BrivezoComment generateFromJson(JSONObject json) {
		BrivezoComment item;
		if (json != null) {
			try {
				item = new BrivezoComment();
				// Every key is optional and a missing one leaves its field null, while a present
				// but unreadable value makes the whole comment null.
				if (json.has("user_name")) {
					item.setUserName(json.getString("user_name"));
				}
				if (json.has("user_id")) {
					item.setUserId(json.getString("user_id"));
				}
				if (json.has("comment_id")) {
					item.setCommentId(json.getString("comment_id"));
				}
				if (json.has("comment_type")) {
					item.setCommentType(json.getString("comment_type"));
				}
				if (json.has("comment")) {
					item.setComment(json.getString("comment"));
				}
				if (json.has("comment_time")) {
					item.setCommentTime(json.getString("comment_time"));
				}
			} catch (JSONException e) {
				item = null;
				e.printStackTrace();
			}
		}else{
			item = null;
		}
		
		return item;
	}

	/**
	 * 把一个json数组转为一个KokozuComment列表
	 */
	public static List<BrivezoComment> generateArrayFromJson(JSONArray json) {
		List<BrivezoComment> areas;
		if(json != null){
			areas = new ArrayList<BrivezoComment>();
			JSONObject jsonObject;
			BrivezoComment areaItem;
			try {
				// A non-object element stops the loop, and the comments collected before it are
				// returned. An empty array gives an empty list, and a null array gives null.
				for (int i = 0; i < json.length(); i++) {
					jsonObject = json.getJSONObject(i);
					areaItem = generateFromJson(jsonObject);
					if(areaItem != null){
						areas.add(areaItem);
					}else{
						Log.d("parse brivezo comment error, json: " + jsonObject);
					}
				}
			} catch (JSONException e) {
				Log.w("Json parse error when pares BrivezoComment");
			}
		}else{
			areas = null;
		}
		
		return areas;
	}

}
