/*
 * Builds SpannableStrings in which a leading part of the text is styled differently from the rest,
 * and applies them to TextViews. The resource overload resolves a color and a string and passes
 * them to the plain genColorSpanString. The TextView helpers use a fixed color resource and fall
 * back to the application instance as Context when none is given.
 */
package com.brivezo.hotel.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;

/**
 * 字符串处理类
 *
 */
public class TextUtil {
	/**
	 * 
	 * @param color
	 * @param colorStr
	 * @param normalStr
	 * @return SpannableString
	 */
	public static SpannableString genColorSpanString(int color,String colorStr,String normalStr){
		final SpannableString spanStr = new SpannableString(colorStr+normalStr);
		// The color covers only the first colorStr.length() characters; for "Total: " plus "12" it
		// spans indexes 0 to 7. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking
		// the color.
		spanStr.setSpan(new ForegroundColorSpan(color), 0, colorStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}
	
	/**
	 * 
	 * @param context
	 * @param colorRes 颜色资源
	 * @param colorStrRes 字符串资源
	 * @param normalStr 默认字符串
	 * @return SpannableString
	 */
	public static SpannableString genColorSpanString(Context context,int colorRes,int colorStrRes,String normalStr){
		return genColorSpanString(context.getResources().getColor(colorRes), context.getString(colorStrRes), normalStr);
	}
	
	/**
	 * 
	 * @param context
	 * @param textView
	 * @param colorStrRes
	 * @param normalStr
	 */
	public static void setDirtColorTextViewText(Context context,TextView textView,int colorStrRes,String normalStr){
		final SpannableString colorStr = genColorSpanString(context, R.color.txt_color_dirt, colorStrRes, normalStr);
		textView.setText(colorStr);
	}
	
	/**
	 * 
	 * @param textView
	 * @param colorStrRes
	 * @param normalStr
	 */
	public static void setDirtColorTextViewText(TextView textView,int colorStrRes,String normalStr){
		// Uses the application-wide BriveZoApp.Instance as the Context, so no Activity is needed
		// to resolve the resources.
		setDirtColorTextViewText(BriveZoApp.Instance, textView, colorStrRes, normalStr);
	}
	
	/**
	 * 
	 * @param pageName 以灰色小字显示的前缀文本
	 * @param msg 填入文本信息
	 * @return SpannableString
	 */
	public static SpannableString getDefaultSpannableString(String pageName,String msg){
		final SpannableString pwd = new SpannableString(pageName + msg);
		final int txtColor = BriveZoApp.Instance.getResources().getColor(R.color.spn_color_gray);
		// The prefix is gray at 12dp and the message is 15dp; the true flag makes the sizes
		// density-independent. For "Home" plus "abc", 12dp covers indexes 0 to 4 and 15dp covers 4
		// to 7.
		pwd.setSpan(new ForegroundColorSpan(txtColor), 0, pageName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pwd.setSpan(new AbsoluteSizeSpan(12,true), 0, pageName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pwd.setSpan(new AbsoluteSizeSpan(15,true), pageName.length(), pwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return pwd;
	}
}
