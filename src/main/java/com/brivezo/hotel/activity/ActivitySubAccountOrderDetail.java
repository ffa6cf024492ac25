/*
 * Shows one booking's details and lets the user go back, open the booked hotel, open its reviews,
 * call customer service or ask the server to cancel the booking. onCreate only binds views and
 * click handlers. The order itself is read in onResume from the Intent at the top of
 * ActivityMain.sStack, so mOrder and the labels are filled each time the page comes to the front.
 * A cancel tap shows a progress dialog and sends an asynchronous request tagged with
 * TOKEN_CANCEL_ORDER. AsyncUpdateUI then closes that dialog and reports the outcome with a toast.
 * Back navigation, by key or by button, goes through ActivityMain rather than finishing the
 * activity.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.mobclick.android.MobclickAgent;

import java.util.Stack;

/**
 * 订单详情
 */
public class ActivitySubAccountOrderDetail extends ActivitySub implements BrivezoAsyncServiceTask.IAsyncUpdateListener, View.OnClickListener
{
	/**
	 * Tag given to the async task and handed back to AsyncUpdateUI so the callback can recognise
	 * the cancel reply; the cancel request is the only request this page sends.
	 */
	private static final int TOKEN_CANCEL_ORDER = 1;
	
    /**
     * Same object as this, kept so the anonymous dialog listener and the toasts can use the
     * activity as a Context.
     */
    private Context mContext;
    /**
     * Order being shown, set in onResume from the "extra_order" extra; the click handlers and the
     * cancel request read it and rely on onResume having run first.
     */
    private BrivezoOrder mOrder;
    private TextView txtOrderNo;
	private TextView txtOrderStatus;
	private TextView txtOrderDate;
	private TextView txtOrderMoney;
    private RelativeLayout layBack;
    private TextView txtHotelName;
    private TextView txtHotelAddress;
    private TextView txtPayType;
    private TextView txtCheckinDate;
    private TextView txtCheckoutDate;
    private TextView txtRoomType;
    private TextView txtCheckinName;
    private RelativeLayout layCallService;
    private LinearLayout layHotelName;
    private LinearLayout layCancelOrder;
    private LinearLayout layComment;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_order_detail);
		
        this.mContext = this;
        
        this.txtOrderNo = (TextView)this.findViewById(R.id.txt_order_no);
        this.txtOrderStatus = (TextView)this.findViewById(R.id.txt_order_status);
        this.txtOrderDate = (TextView)this.findViewById(R.id.txt_order_date);
        this.txtOrderMoney = (TextView)this.findViewById(R.id.txt_order_money);
        this.txtHotelName = (TextView)this.findViewById(R.id.txt_hotel_name);
        this.txtHotelAddress = (TextView)this.findViewById(R.id.txt_hotel_address);
        this.txtPayType = (TextView)this.findViewById(R.id.txt_order_pay_type);
        this.txtCheckinDate = (TextView)this.findViewById(R.id.txt_checkin_date);
        this.txtCheckoutDate = (TextView)this.findViewById(R.id.txt_checkout_date);
        this.txtRoomType = (TextView)this.findViewById(R.id.txt_room_type);
        this.txtCheckinName = (TextView)this.findViewById(R.id.txt_checkin_name);
        // Each tappable layout is routed to onClick, which dispatches on the view id.
        this.layCallService = (RelativeLayout)this.findViewById(R.id.lay_call_service);
        this.layCallService.setOnClickListener(this);
        this.layBack = (RelativeLayout)this.findViewById(R.id.lay_back);
        this.layBack.setOnClickListener(this);
        this.layHotelName = (LinearLayout)this.findViewById(R.id.lay_hotel_name);
        this.layHotelName.setOnClickListener(this);
        this.layCancelOrder = (LinearLayout)this.findViewById(R.id.lay_cancel_order);
        this.layCancelOrder.setOnClickListener(this);
        this.layComment = (LinearLayout)this.findViewById(R.id.lay_comment);
        this.layComment.setOnClickListener(this);
	}
    
	@Override
	protected void onResume()
	{
		super.onResume();

	    // ActivityMain keeps the Intents of its pages on a stack, and the last element is the one
	    // that opened this page. An empty stack throws here. A missing "extra_order" extra gives a
	    // null mOrder, which fails on the next line.
	    Stack<Intent> stackIntent = ActivityMain.sStack;
	    Intent intent = stackIntent.get(stackIntent.size() - 1);
        this.mOrder = (BrivezoOrder)(intent.getSerializableExtra("extra_order"));
        this.txtOrderNo.setText(this.mOrder.getOutTradeNo());
        String status = this.mOrder.getOrderStatus();
        // Maps the server's status code string to a label, e.g. "3" shows 下单成功. A code outside "0"
        // to "7", or null, matches no branch, so the view keeps whatever text it had.
        if ("0".equals(status))
        {
            this.txtOrderStatus.setText("订单处理中");
        }
        else if ("1".equals(status))
        {
            this.txtOrderStatus.setText("审核中");
        }
        else if ("2".equals(status))
        {
            this.txtOrderStatus.setText("房满");
        }
        else if ("3".equals(status))
        {
            this.txtOrderStatus.setText("下单成功");
        }
        else if ("4".equals(status))
        {
            this.txtOrderStatus.setText("已入住");
        }
        else if ("5".equals(status))
        {
            this.txtOrderStatus.setText("已结账");
        }
        else if ("6".equals(status))
        {
            this.txtOrderStatus.setText("已取消");
        }
        else if ("7".equals(status))
        {
            this.txtOrderStatus.setText("订单失败");
        }
        // Keeps only the part before the first space, e.g. a value "day time" shows "day". With no
        // space the date view is left unchanged, and a null create time throws.
        String createTime = this.mOrder.getCreateTime();
        int end = createTime.indexOf(" ");
        if (end != -1)
        {
            this.txtOrderDate.setText(createTime.substring(0, end));
        }
        this.txtOrderMoney.setText("￥" + this.mOrder.getTotalPrice());
        this.txtHotelName.setText(this.mOrder.getHotelName());
        this.txtHotelAddress.setText(this.mOrder.getAddress());
        this.txtCheckinDate.setText(this.mOrder.getCheckInDate());
        this.txtCheckoutDate.setText(this.mOrder.getCheckOutDate());
        this.txtRoomType.setText(this.mOrder.getRoomName());
        this.txtCheckinName.setText(this.mOrder.getCustomerName());
        // The payment type is fixed text (pay at the front desk) whatever the order holds.
        this.txtPayType.setText("前台自付");
        this.txtCheckinName.setText(this.mOrder.getContactName());
	}
	
    /**
     * Sends the cancel request for mOrder's order number together with the stored login session,
     * and the reply arrives in AsyncUpdateUI under TOKEN_CANCEL_ORDER. The caller shows the
     * progress dialog before calling this, and AsyncUpdateUI dismisses it.
     */
    private void sendCancelOrderRequest()
    {
        // The analytics event is recorded before the request is built, so it is counted whether or
        // not the request later succeeds.
        MobclickAgent.onEvent(this.mContext, "del_order", BriveZoApp.CHANNEL_NAME);
        
        ServiceParameters params = new ServiceParameters();
        params.add("action", "app_cancel_order");
        params.add("session_id", ActivitySubAccountLogin.getSessionId());
        params.add("order_no", this.mOrder.getOrderNo());
        
        BrivezoService service = new BrivezoService(this.mContext, HttpUtil.DEFAULT_HOST, params);
        BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_CANCEL_ORDER, service, this);
        task.execute();
    }
    
	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result)
	{
        // Dismissed before the token is checked, so the dialog opened by the cancel tap closes on
        // success, on failure and on a null result alike.
        ActivityMain.dismissProgressDialog();
        if (token == TOKEN_CANCEL_ORDER)
        {
            // Status 0 is the only success. A null result (no reply) or any other status shows the
            // retry message. Either way only a toast is shown, and mOrder and the status label are
            // left as they are.
            if (result != null && result.getStatus() == 0)
            {
                Toast.makeText(this.mContext, "取消订单成功", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(
                    this.mContext, "取消订单失败, 请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		    case R.id.lay_back:
		    {
		        // Returns to the previous page through ActivityMain's stack instead of finishing
		        // this activity.
		        ActivityMain.showActivityPre();
		        return;
		    }
		    case R.id.lay_hotel_name:
		    {
                // The hotel page gets a new BrivezoHotel that carries only the id of the order's
                // hotel and the order's hotel name. The static reset and the refresh flag are set
                // before the Intent is pushed.
                BrivezoHotel hotel = new BrivezoHotel();
		        hotel.setHotelId(this.mOrder.getHotel().getHotelId());
                hotel.setHotelName(this.mOrder.getHotelName());
                ActivityPivotHomeHotel.initHotelDataInfo();
                BriveZoApp.setHotelRoomRefresh = true;
		        Intent intent = new Intent(this, ActivityPivotHomeHotel.class);
		        intent.putExtra("extra_hotel", hotel);
		        ActivityMain.showActivityNext(intent);
		        return;
		    }
		    case R.id.lay_call_service:
		    {
		        // Asks for confirmation first. Only the positive button places the call; the
		        // negative one just closes the dialog.
		        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		        builder.setTitle("联系客服");
		        builder.setMessage("您确定要联系艺龙客服吗？");
		        builder.setPositiveButton("确定", 
		                new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                MobclickAgent.onEvent(mContext, "contact_gm", BriveZoApp.CHANNEL_NAME);
                                // ACTION_CALL dials straight away instead of opening the dialer,
                                // and Android requires the CALL_PHONE permission for it. The
                                // Intent is started through ActivitySubAccountOrder.Instance, so
                                // that static must be set when the button is pressed.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                ActivitySubAccountOrder.Instance.startActivityDirectly(intent);
                            }
                        });
		        builder.setNegativeButton("取消", 
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
		        builder.show();
		        return;
		    }
		    case R.id.lay_cancel_order:
		    {
                ActivityMain.showProgressDialog("正在取消订单, 请稍候...");
                this.sendCancelOrderRequest();
		        return;
		    }
		    case R.id.lay_comment:
		    {
                // Builds the same id-and-name hotel as the hotel-name case, but passes it under
                // the "extra_hote" key, so the receiving page has to read that exact key.
                BrivezoHotel hotel = new BrivezoHotel();
                hotel.setHotelId(this.mOrder.getHotel().getHotelId());
                hotel.setHotelName(this.mOrder.getHotelName());
                Intent intentComment = new Intent(this, ActivitySubAccountHotelComment.class);
                intentComment.putExtra("extra_hote", hotel);
                ActivityMain.showActivityNext(intentComment);
		    }
		    // The comment case has no return of its own and falls through to here; both paths
		    // simply return.
		    default:
                return;
		}
	}
	
    @Override     
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed and mapped to ActivityMain.showActivityPre, matching the back
        // layout. Every other key keeps the default handling.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ActivityMain.showActivityPre();
            consumed = true;
        }
        else
        {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;    
    }
}
