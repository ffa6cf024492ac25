/*
 * A bottom-sheet style bid screen for booking tonight's hotel room. onResume reads the nearby
 * hotel list from the launching intent, resets the star and room filters, and after a short delay
 * builds the star-level choices and price ranges from that list. The star and room dialogs write
 * the chosen codes into hotelStar and roomType. Submitting, once logged in, asks for confirmation
 * and then sends an asynchronous bid whose result comes back through AsyncUpdateUI. That callback
 * either opens the success screen with the returned room or reports why the bid did not go
 * through.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoBidCondition;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.entity.BrivezoRoom;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.TimeUtil;
import com.brivezo.hotel.widget.BrivezoNumberPicker;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 插入式出价 Activity (Dialog Style)
 */
public class ActivitySubDialogBid extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener
{
	public static final String EXTRA_LATITUDE = "extra_latitude";
	public static final String EXTRA_LONGITUDE = "extra_longitude";
	public static final String EXTRA_FROM_BID = "extra_from_bid";
	public static final String EXTRA_HOTEL_LIST = "hotel_list";
	
    private static final int PROGRESS_DIALOG = 0;
    private static ProgressDialog mProgressDialog;
    
    private LinearLayout layClose;
    private LinearLayout layHotelStar;
    private LinearLayout layRoomType; 
    private RelativeLayout laySubmit;

    private Dialog mLoadingDialog;
    
    private Context mContext;
   
    private TextView txtHotelStar;
    private TextView txtRoomType;
    private TextView txtPriceIndictor;
    
    /**
     * Read together as one price: digits 0, 2, 5, 8 give 0*1000 + 2*100 + 5*10 + 8 = 258.
     */
    private BrivezoNumberPicker picker1, picker2, picker3, picker4; // 出价价格的千、百、十、个位
    
	private double lati, longi;
	private List<BrivezoHotel> hotels;
	
	/**
	 * -1 means no restriction. hotelStar otherwise holds the star value sent to the server (5, 4,
	 * 3, 2 or 0), and roomType holds 1 or 2.
	 */
	private int hotelStar, roomType;
	
	private Handler handler = new Handler();

	/**
	 * Maps a row position in the star dialog to a star code: 0 is unrestricted, 1 to 5 are
	 * five-star down to economy. Rows exist only for levels actually seen, so positions and codes
	 * differ once a level is missing.
	 */
	private Map<Integer, Integer> mapStar;
	
	/**
	 * Star dialog rows, built by initHotelStar in the same order as the keys of mapStar.
	 */
	private CharSequence[] charSeqItems;
	private int[] starTag = new int[5]; //保存酒店星级是否存在的表 4: 五星, 3: 四星, 2: 三星, 1: 二星, 0: 经济/快捷酒店 
	/**
	 * -1 marks a level for which no priced hotel has been seen yet; starHigh uses the same
	 * convention.
	 */
	private int[] starLow = new int[]{-1, -1, -1, -1, -1, -1};  //保存酒店星级最低价 4: 五星, 3: 四星, 2: 三星, 1: 二星, 0: 经济/快捷酒店, 5: 全部
	private int[] starHigh = new int[]{-1, -1, -1, -1, -1, -1}; //保存酒店星级最高价 4: 五星, 3: 四星, 2: 三星, 1: 二星, 0: 经济/快捷酒店, 5: 全部
	
	/**
	 * Passed to BrivezoAsyncServiceTask so AsyncUpdateUI can tell the bid response apart from
	 * other callbacks.
	 */
	private static final int TOKEN_BID_HOTEL = 0;
	private static final int TOKEN_CONVERT_COORD = 1;
	
	/**
	 * Kept from the last bid request so the success screen gets the same dates that were sent.
	 */
	private String checkInDate, checkOutDate;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_sub_dialog_bid);
        
        mContext = this;
        
        layClose = (LinearLayout)findViewById(R.id.lay_close);
        layClose.setOnClickListener(this);
        
        layHotelStar = (LinearLayout)findViewById(R.id.lay_hotel_star);
        layHotelStar.setOnClickListener(this);
        txtHotelStar = (TextView)findViewById(R.id.txt_hotel_star);
        
        layRoomType = (LinearLayout)findViewById(R.id.lay_room_type);
        layRoomType.setOnClickListener(this);
        txtRoomType = (TextView)findViewById(R.id.txt_room_type);
        
        laySubmit = (RelativeLayout)findViewById(R.id.lay_submit);
        laySubmit.setOnClickListener(this);
        
        txtPriceIndictor = (TextView)findViewById(R.id.txt_price_indictor);
        
        picker1 = (BrivezoNumberPicker)findViewById(R.id.numpicker_1);
        picker2 = (BrivezoNumberPicker)findViewById(R.id.numpicker_2);
        picker3 = (BrivezoNumberPicker)findViewById(R.id.numpicker_3);
        picker4 = (BrivezoNumberPicker)findViewById(R.id.numpicker_4);
        
    }  

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onEvent(this, "enter_bid", BriveZoApp.CHANNEL_NAME);
		
		Log.w("ActivitySubDialogBid onResume begin.");
		
		Intent intent = getIntent();
		// Must be set before the delayed runnable below runs, because initHotelStar iterates this
		// list.
		hotels = (List<BrivezoHotel>)intent.getSerializableExtra(EXTRA_HOTEL_LIST);
		
		// Star rows and the overall price hint are built 100 ms later rather than inline. With
		// hotels priced 180, 260 and 420, the hint reads 180 - 520, the highest price plus 100.
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				initHotelStar();
				txtPriceIndictor.setText("参考价格： " + starLow[5] + " - " + (starHigh[5] + 100) + " 元左右");
			}
		}, 100);
		
		// The dialog-styled window spans the full screen width with content height, and its
		// vertical offset is set to the screen height.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attrs.width = BriveZoApp.ScreenWidth;
		
		attrs.x = 0;
		attrs.y = BriveZoApp.ScreenHeight;
		
		getWindow().setAttributes(attrs);
		
		lati = intent.getIntExtra(EXTRA_LATITUDE, 0);
		longi = intent.getIntExtra(EXTRA_LONGITUDE, 0);
		
		// Every resume resets both filters to unrestricted, matching the labels set beside them.
		hotelStar = -1;
		txtHotelStar.setText("星级不限");
		roomType = -1;
		txtRoomType.setText("房型不限");
		
		// Only the units digit gets an explicit range here. Its default of 1 is applied 300 ms
		// later through the second delayed post.
		picker4.setRange(0, 9);
		
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				picker4.setSelectNum(1);
			}
		}, 300);
		
		Log.w("ActivitySubDialogBid onResume end.");
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lay_submit:
			// A user who is not logged in is sent back with a toast, and
			// ActivityPivotHomeMain.sJump is set to 2 before finishing. Logged-in users go on to
			// the confirmation dialog.
			if (!BriveZoApp.isLogin(this))
			{
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				ActivityPivotHomeMain.sJump = 2;
				finish();
				break;
			}
			showConfirmBidDialog();
			break;
			
		case R.id.lay_close:
			finish();
			break;
			
		case R.id.lay_hotel_star:
			showHotelStarDialog();
			break;
			
		case R.id.lay_room_type:
			showRoomTypeDialog();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Builds a BrivezoBidCondition from today/tomorrow dates, the picked digits and the current
	 * filters. It then opens ActivitySubFillOrderForBid with that condition and closes this
	 * screen.
	 */
	private void navicateToFillOrder()
	{
		BrivezoBidCondition condition = new BrivezoBidCondition();
		
		Calendar cal = Calendar.getInstance();
		// Check-in is today and check-out is the following calendar day, both in yyyy-MM-dd form.
		String checkinDate = TimeUtil.formatTimeUsingPattern(cal.getTimeInMillis(), "yyyy-MM-dd");
		cal.add(Calendar.DATE, 1);
		String checkoutDate = TimeUtil.formatTimeUsingPattern(cal.getTimeInMillis(), "yyyy-MM-dd");
		
		int price = picker1.getSelectNum() * 1000 + picker2.getSelectNum() * 100 + picker3.getSelectNum() * 10 + picker4.getSelectNum();
		
		condition.setCheckInDate(checkinDate);
		condition.setCheckOutDate(checkoutDate);
		condition.setStar(hotelStar);
		condition.setRoomType(roomType);
		condition.setUserPrice(price);
		condition.setLocationId(BriveZoApp.getAreaId());
		condition.setCityId(BriveZoApp.getCityId());
		
		Intent intent = new Intent(mContext, ActivitySubFillOrderForBid.class);
		intent.putExtra("extra_bid_condition", condition);
		ActivityMain.showActivityNext(intent);
		finish();
	}
	
	private void showRoomTypeDialog()
	{
		final CharSequence[] items = {"房型不限", "大床", "双床"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择房型");
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				txtRoomType.setText(items[which]);
				
				// Row 0 maps to -1 (no restriction); rows 1 and 2 map to room type codes 1 and 2.
				switch (which)
				{
				case 0:
					roomType = -1;
					break;
					
				case 1:
					roomType = 1;
					break;
					
				case 2:
					roomType = 2;
					break;
				}
			 }
		});
		builder.show();
	}
	
	/**
	 * Scans the priced hotels to record which star levels exist and the lowest and highest price
	 * per level and overall. It then builds the dialog rows and mapStar from the levels found.
	 * starTag, starLow and starHigh are not reset here, so values from an earlier resume remain.
	 */
	private void initHotelStar()
	{
		int iconSize = BriveZoApp.dip2px(20);
		
	  	// One star drawable is shared by five ImageSpans, each laid over one placeholder character
	  	// of the five-character string.
	  	Drawable drawable = getResources().getDrawable(R.drawable.icon_star);
	    
	  	drawable.setBounds(0, 0, iconSize, iconSize);
	    ImageSpan span1 = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	    ImageSpan span2 = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	    ImageSpan span3 = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	    ImageSpan span4 = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	    ImageSpan span5 = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	    
	    String tmp = "~~~~~";
	    SpannableString sp5 = new SpannableString(tmp);
	    sp5.setSpan(span1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    sp5.setSpan(span2, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    sp5.setSpan(span3, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    sp5.setSpan(span4, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    sp5.setSpan(span5, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    
	    // Sub-sequences of a SpannableString keep the spans in their range, giving rows of four,
	    // three and two star icons.
	    CharSequence sp4 = sp5.subSequence(0, 4);
	    CharSequence sp3 = sp5.subSequence(0, 3);
	    CharSequence sp2 = sp5.subSequence(0, 2);
	    
	    /** 把地址周围的酒店的star, lowestPrice, highestPrice取出来 */
	    for (BrivezoHotel hotel : hotels)
	    {
	    	// Hotels with a lowest price of 0 are skipped entirely, so they affect neither the
	    	// level flags nor any price range.
	    	if (hotel.getLowestPriceInt() == 0)
	    		continue;
	    	
	    	if ("5".equals(hotel.getStar()))
	    	{
	    		starTag[4] = 1;
	    		// The low and high bounds are both taken from each hotel's lowest price. A -1
	    		// bound is replaced by the first price seen.
	    		if (starLow[4] == -1 || starLow[4] > hotel.getLowestPriceInt())
	    			starLow[4] = hotel.getLowestPriceInt();
	    		
	    		if (starHigh[4] == -1 || starHigh[4] < hotel.getLowestPriceInt())
	    			starHigh[4] = hotel.getLowestPriceInt();
	    	}
	    	
	    	if ("4".equals(hotel.getStar()))
	    	{
	    		starTag[3] = 1;
	    		if (starLow[3] == -1 || starLow[3] > hotel.getLowestPriceInt())
	    			starLow[3] = hotel.getLowestPriceInt();
	    		
	    		if (starHigh[3] == -1 || starHigh[3] < hotel.getLowestPriceInt())
	    			starHigh[3] = hotel.getLowestPriceInt();
	    	}
	    	
	    	if ("3".equals(hotel.getStar()))
	    	{
	    		starTag[2] = 1;
	    		if (starLow[2] == -1 || starLow[2] > hotel.getLowestPriceInt())
	    			starLow[2] = hotel.getLowestPriceInt();
	    		
	    		if (starHigh[2] == -1 || starHigh[2] < hotel.getLowestPriceInt())
	    			starHigh[2] = hotel.getLowestPriceInt();
	    	}
	    	
	    	if ("2".equals(hotel.getStar()))
	    	{
	    		starTag[1] = 1;
	    		if (starLow[1] == -1 || starLow[1] > hotel.getLowestPriceInt())
	    			starLow[1] = hotel.getLowestPriceInt();
	    		
	    		if (starHigh[1] == -1 || starHigh[1] < hotel.getLowestPriceInt())
	    			starHigh[1] = hotel.getLowestPriceInt();
	    	}
	    	
	    	if ("0".equals(hotel.getStar())) //经济/快捷酒店
	    	{
	    		starTag[0] = 1;
	    		if (starLow[0] == -1 || starLow[0] > hotel.getLowestPriceInt())
	    			starLow[0] = hotel.getLowestPriceInt();
	    		
	    		if (starHigh[0] == -1 || starHigh[0] < hotel.getLowestPriceInt())
	    			starHigh[0] = hotel.getLowestPriceInt();
	    	}
	    	
	    	// Index 5 collects the range across all star values, including ones matched by none of
	    	// the checks above.
	    	if (starLow[5] == -1 || starLow[5] > hotel.getLowestPriceInt())
	    		starLow[5] = hotel.getLowestPriceInt();
	    	
	    	if (starHigh[5] == -1 || starHigh[5] < hotel.getLowestPriceInt())
	    		starHigh[5] = hotel.getLowestPriceInt();
	    }
		
		mapStar = new HashMap<Integer, Integer>();
	    List<CharSequence> charSeq = new ArrayList<CharSequence>();
	    mapStar.put(0, 0);
	    charSeq.add("星级不限");
	    
	    // Rows are added from five-star down to economy, each receiving the next free position.
	    // For example, if only four-star and economy hotels exist, the rows are unrestricted, four
	    // stars and economy, and mapStar becomes {0:0, 1:2, 2:5}.
	    int num = 1;
	    if (starTag[4] != 0)
	    {
		    charSeq.add(sp5);
		    mapStar.put(num++, 1);
	    }
	    
	    if (starTag[3] != 0)
	    {
	    	charSeq.add(sp4);
	    	mapStar.put(num++, 2);
	    }
	    
	    if (starTag[2] != 0)
	    {
	    	charSeq.add(sp3);
	    	mapStar.put(num++, 3);
	    }
	    
	    if (starTag[1] != 0)
	    {
	    	charSeq.add(sp2);
	    	mapStar.put(num++, 4);
	    }
	    
	    if (starTag[0] != 0)
	    {
	    	charSeq.add("普通酒店/快捷酒店");
	    	mapStar.put(num++, 5);
	    }
	    
	    charSeqItems = new CharSequence[charSeq.size()];
	    for (int i=0; i<charSeq.size(); i++)
	    	charSeqItems[i] = charSeq.get(i);
	}
	
	/**
	 * Relies on initHotelStar having already filled charSeqItems and mapStar.
	 */
	private void showHotelStarDialog()
	{
		BriveZoApp.dip2px(20);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择星级");
		builder.setItems(charSeqItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				txtHotelStar.setText(charSeqItems[which]);
				
				// 所选星级不存在时顺延到下一个存在的星级
				switch (mapStar.get(which))
				{
					case 0:
						hotelStar = -1;
						txtPriceIndictor.setText("参考价格： " + starLow[5] + " - " + (starHigh[5]+ 100) + " 元左右"); 
						break;
					case 1:
						if (starTag[4] != 0)
						{
							hotelStar = 5;
							txtPriceIndictor.setText("参考价格： " + starLow[4] + " - " + (starHigh[4] + 100) + " 元左右");
							break;
						}
					case 2:
						if (starTag[3] != 0)
						{
							hotelStar = 4;
							txtPriceIndictor.setText("参考价格： " + starLow[3] + " - " + (starHigh[3] + 100) + " 元左右");
							break;
						}
					case 3:
						if (starTag[2] != 0)
						{
							hotelStar = 3;
							txtPriceIndictor.setText("参考价格： " + starLow[2] + " - " + (starHigh[2] + 100) + " 元左右");
							break;
						}
					case 4:
						if (starTag[1] != 0)
						{
							hotelStar = 2;
							txtPriceIndictor.setText("参考价格： " + starLow[1] + " - " + (starHigh[1] + 100) + " 元左右");
							break;
						}
					case 5:
						if (starTag[0] != 0)
						{
							hotelStar = 0;
							txtPriceIndictor.setText("参考价格： " + starLow[0] + " - " + (starHigh[0] + 100) + " 元左右");
						}
						break;
				}
				
			 }
		});
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key simply closes the screen and is consumed, so no other back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showConfirmBidDialog()
	{
        // The leading "~" is a placeholder that the bell ImageSpan below draws over. indexOf finds
        // it at position 0.
        String msg = "~ 每个区域内的酒店一天只能出价两次哦, 确定了吗？";
        SpannableString sp = new SpannableString(msg);
        
        // The whole message is set to 17 dip text, because the second argument makes the size
        // density-independent.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(17, true);
        sp.setSpan(sizeSpan, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        
        int index = msg.indexOf("~");
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_bell);
        drawable.setBounds(0, 0, BriveZoApp.dip2px(22), BriveZoApp.dip2px(22));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        sp.setSpan(span, index, index + "~".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确认出价");
		builder.setMessage(sp);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				MobclickAgent.onEvent(mContext, "bid_confirm", BriveZoApp.CHANNEL_NAME);
				// Only the positive button sends the bid. The negative button just lets the dialog
				// close.
				sendBidHotelRequest();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		builder.show();
	}
	
	/**
	 * The price is rebuilt from the four pickers at confirm time, so the value sent is what the
	 * pickers show then.
	 */
	private void sendBidHotelRequest()
	{
		int price = picker1.getSelectNum() * 1000 + picker2.getSelectNum() * 100 + picker3.getSelectNum() * 10 + picker4.getSelectNum();
		
		Calendar cal = Calendar.getInstance();
		checkInDate = TimeUtil.formatTimeUsingPattern(cal.getTimeInMillis(), "yyyy-MM-dd");
		cal.add(Calendar.DATE, 1);
		checkOutDate = TimeUtil.formatTimeUsingPattern(cal.getTimeInMillis(), "yyyy-MM-dd");
		
		ServiceParameters serviceParams = new ServiceParameters();
		serviceParams.add("action", "app_bid_hotel");
		serviceParams.add("check_in_date", checkInDate);
		serviceParams.add("check_out_date", checkOutDate);
		serviceParams.add("city_id", BriveZoApp.getCityId());
		serviceParams.add("location_id", BriveZoApp.getAreaId());
		serviceParams.add("user_price", price);
		serviceParams.add("longitude", longi);
		serviceParams.add("latitude", lati);

		// The filters are left out of the request when unrestricted (-1), rather than being sent
		// as -1.
		if (hotelStar != -1)
			serviceParams.add("star", hotelStar);
		if (roomType != -1)
			serviceParams.add("room_type", roomType);
		
		serviceParams.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, serviceParams);
		BrivezoAsyncServiceTask mSearchHotelServiceTask = new BrivezoAsyncServiceTask(TOKEN_BID_HOTEL, service, this);

		// The task reports back through AsyncUpdateUI on this activity. That callback dismisses
		// the loading dialog opened right after the task starts.
		mSearchHotelServiceTask.execute();
		showLoadingDialog();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) 
	{
		// Only the bid token is handled. Status -99 sends the user to login, 4 means no bid
		// chances remain, and 2 shows the failure dialog. Status 0 is parsed below; any other
		// status only ends the loading state.
		if (token == TOKEN_BID_HOTEL)
		{
			dismissLoadingDialog();
			MobclickAgent.onEvent(mContext, "bid_result", BriveZoApp.CHANNEL_NAME);
			
			if (result == null || result.getStatus() == 400)
			{
			}else if(result.getStatus() == -99){
				Toast.makeText(mContext, "登录已过期, 请重新登录", Toast.LENGTH_SHORT).show();
				ActivityMain.navigateToAccountLogin(mContext);
			}else if (result.getStatus() == 0)
			{
				JSONObject object = result.getJsonObject();
				
				//出价成功， 跳到出价成功页面
				try {
					// A successful response must carry a "room" object. Without it the bid is
					// treated as failed, and any parsing exception also ends in the failure
					// dialog.
					if (object.has("room"))
					{
						BrivezoRoom room = BrivezoRoom.generateFromJson(object.getJSONObject("room"));
						
						// When a room is returned but its id is blank, neither the success screen
						// nor the failure dialog is shown.
						if (room.getRoomId() != null && room.getRoomId().trim().length() > 0)
						{
							Intent intent = new Intent(mContext, ActivityPivotHomeBidSuccess.class);
							// The success screen gets a hotel built only from the room's name, id
							// and address, together with the room and the bid dates.
							BrivezoHotel tmpHotel = new BrivezoHotel();
							tmpHotel.setHotelName(room.getHotelName());
							tmpHotel.setHotelId(room.getHotelId());
							tmpHotel.setAddress(room.getAddress());
							intent.putExtra("extra_hotel", tmpHotel);
							intent.putExtra("extra_room", room);
							intent.putExtra("extra_check_in_date", checkInDate);
							intent.putExtra("extra_check_out_date", checkOutDate);
							
							// Sets flags on the success screens before showing them, asking for
							// vibration and resetting ActivityPivotHomeBidSuccess.sJump to 0.
							ActivitySubBidSuccess.setNeedVibrate(true);
							ActivityPivotHomeBidSuccess.sJump = 0;
							ActivityMain.showActivityNext(intent);
							finish();
						}
					}else {
						showBidFailDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showBidFailDialog();
				}
			}else if (result.getStatus() == 4) //出价出满
			{
				Toast.makeText(mContext, "出价机会用光啦!", Toast.LENGTH_SHORT).show();
			}else if (result.getStatus() == 2) //出价失败
			{
				showBidFailDialog();
			}
		}
		
	}
	
	private void showBidFailDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("出价失败");
		builder.setMessage("出价失败, 请更改条件重新试试");
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
	private void showLoadingDialog()
	{
		mLoadingDialog = new Dialog(mContext, R.style.DialogConfirmPayStyle);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bid_loading, null);
		
		ImageView imgView = (ImageView)view.findViewById(R.id.imgView_loading);   
		imgView.setBackgroundResource(R.drawable.anim_loading);
		
		final AnimationDrawable frameAnim = (AnimationDrawable) imgView.getBackground();  
		// The frame animation is started from a pre-draw listener, so it begins once the image is
		// being drawn. Returning true lets every draw pass go ahead.
		imgView.getViewTreeObserver().addOnPreDrawListener(      
                new ViewTreeObserver.OnPreDrawListener()   
                {   
                    public boolean onPreDraw()   
                    {   
                        frameAnim.start();    
                        return true;   
                    }   
        }); 
		
		TextView txtView = (TextView)view.findViewById(R.id.txt_biding);
		
		SpannableString sprStr = new SpannableString(txtView.getText());
		
	  	Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_bid_loading);
	    
	    // The icon is sized to the text size plus 10 pixels, so it scales with the label's font.
	    drawable.setBounds(0, 0, (int)txtView.getTextSize() + 10, (int)txtView.getTextSize() + 10);
	    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	    // The icon covers the first five characters of the layout's label, the length of "[img]",
	    // so the label text is expected to begin with that placeholder.
	    sprStr.setSpan(span, 0, "[img]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    txtView.setText(sprStr);
		
		mLoadingDialog.setContentView(view);
		mLoadingDialog.show();
	}
	
	private void dismissLoadingDialog()
	{
		// Only a dialog that exists and is showing is dismissed. Any exception from dismissing is
		// printed and otherwise ignored, so the result handling that follows still runs.
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
