/*
 * Shows a list of orders, newest first, and lets one row at a time expand to show a bottom action
 * panel. setmOrders sorts the list; getView binds each recycled row and stores the position, the
 * panel and the order in view tags. The adapter is also the click listener for every row, so
 * onClick reads those tags back to toggle the expanded row, confirm a cancellation, open order
 * details or place a service call. Cancellation, detail navigation and the call are all handed to
 * the static instance of the order activity.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivitySubAccountOrder;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.util.TimeUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterOrder extends BaseAdapter implements View.OnClickListener
{

	private Context mContext;
	// 保存订单
	private List<BrivezoOrder> mOrders;
	// 当前被展开的索引, 初始值为-1
	private int mExpandIndex = -1;

	/**
	 * One builder serves both confirmation dialogs, so each click case sets the title, message and
	 * both buttons again before show.
	 */
	private AlertDialog.Builder builder;

	public AdapterOrder(Context ctx)
	{
		mContext = ctx;
		builder = new AlertDialog.Builder(ctx);
	}

	/**
	 * Does not call notifyDataSetChanged, so the panel stays visible until the list is next
	 * redrawn.
	 */
	public void clearExpandIndex()
	{
		mExpandIndex = -1;
	}

	/**
	 * Sorts the given list in place, so the caller's list is reordered too. It neither notifies
	 * observers nor resets mExpandIndex.
	 */
	public void setmOrders(List<BrivezoOrder> orders)
	{
		if (orders == null)
		{
			mOrders = new ArrayList<BrivezoOrder>();
		}
		else
		{
			mOrders = orders;
		}
		// 按照下单时间进行降序排序, 最近的下单在最前面
		Collections.sort(mOrders, new Comparator<BrivezoOrder>()
		{
			@Override
			public int compare(BrivezoOrder lOrder, BrivezoOrder rOrder)
			{
				// With create times 200 and 100 this returns -1, so the 200 order comes first;
				// equal times return 0 and the stable sort keeps their incoming order.
				return lOrder.getCreateTimeLong() > rOrder.getCreateTimeLong() ? -1
						: (lOrder.getCreateTimeLong() < rOrder
								.getCreateTimeLong() ? 1 : 0);
			}
		});
	}

	@Override
	public int getCount()
	{
		// mOrders stays null until setmOrders runs, so the list shows no rows before then.
		return mOrders == null ? 0 : mOrders.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A position outside the list throws instead of returning null.
		return mOrders == null ? null : mOrders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public List<BrivezoOrder> getmOrders()
	{
		return mOrders;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 只有创建时才加载到内存中, 后续都从convertView中获取
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_order, null);
		}

		BrivezoOrder order = mOrders.get(position);

		TextView txtHotelName = (TextView) convertView
				.findViewById(R.id.txt_hotel_name);
		TextView txtOrderStatus = (TextView) convertView
				.findViewById(R.id.txt_order_status);
		TextView txtCheckDate = (TextView) convertView
				.findViewById(R.id.txt_check_date);
		TextView txtCancelTime = (TextView) convertView
				.findViewById(R.id.txt_cancel_time);
		TextView txtPrice = (TextView) convertView
				.findViewById(R.id.txt_price);

		RelativeLayout layClick = (RelativeLayout) convertView
				.findViewById(R.id.lay_click_bottom);

		RelativeLayout layContent = (RelativeLayout) convertView
				.findViewById(R.id.lay_content);
		// Tags are set on every bind because a recycled view would otherwise carry the position
		// and panel of the row it showed before.
		layContent.setTag(R.id.tag_first, position);
		layContent.setTag(R.id.tag_second, layClick);
		layContent.setOnClickListener(this);

		LinearLayout layDelete = (LinearLayout) convertView
				.findViewById(R.id.lay_del_order);

		layDelete.setTag(order);
		layDelete.setOnClickListener(this);

		Button btnOrderDetail = (Button) convertView
				.findViewById(R.id.btn_deal_order);
		btnOrderDetail.setTag(order);
		btnOrderDetail.setOnClickListener(this);

		Button btnCallService = (Button) convertView
				.findViewById(R.id.btn_call_service);
		// Has no tag because the service call does not depend on which order was clicked.
		btnCallService.setOnClickListener(this);

		txtHotelName.setText(order.getHotelName());

		String status = order.getOrderStatus();
		// Codes "0" to "7" have a text; any other value shows none, not what the recycled row
		// showed before.
		if ("0".equals(status))
		{
			txtOrderStatus.setText("订单处理中");
		}
		else if ("1".equals(status))
		{
			txtOrderStatus.setText("审核中");
		}
		else if ("2".equals(status))
		{
			txtOrderStatus.setText("房满");
		}
		else if ("3".equals(status))
		{
			txtOrderStatus.setText("下单成功");
		}
		else if ("4".equals(status))
		{
			txtOrderStatus.setText("已入住");
		}
		else if ("5".equals(status))
		{
			txtOrderStatus.setText("已结账");
		}
		else if ("6".equals(status))
		{
			txtOrderStatus.setText("已取消");
		}
		else if ("7".equals(status))
		{
			txtOrderStatus.setText("订单失败");
		}
		else
		{
			txtOrderStatus.setText("");
		}

		String checkin = TimeUtil.formatTimeUsingPattern(
				order.getCheckinDateLong(), "M月d日");

		String checkout = TimeUtil.formatTimeUsingPattern(
				order.getCheckoutDateLong(), "M月d日");

		// Builds text such as "3月5日-3月7日, 2间" followed by the room name.
		txtCheckDate.setText(new StringBuilder().append(checkin).append("-")
				.append(checkout).append(", ").append(order.getRoomCount())
				.append("间").append(order.getRoomName()).toString());

		// A deadline at or after the time parsed from "2050-01-01" shows the anytime-cancel text
		// instead of a date.
		long long2050 = TimeUtil.formatTime("2050-01-01", "yyyy-MM-dd");
		long deadLine = order.getCancelDeadLineLong();
		// 取消时间
		if (deadLine < long2050)
		{
			String cancel = TimeUtil.formatTimeUsingPattern(
					order.getCancelDeadLineLong(), "M月d日 HH:mm");

			txtCancelTime.setText(new StringBuilder().append("最晚取消时间: ")
					.append(cancel).toString());
		}
		else
		{
			txtCancelTime.setText("最晚取消时间: 随时可以取消");
		}

		txtPrice.setText(new StringBuilder().append(order.getTotalPrice())
				.append("元").toString());

		// 判断当前项是否是需要展开的项
		if (position == mExpandIndex)
		{
			layClick.setVisibility(View.VISIBLE);
		}
		else
		{
			layClick.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lay_content:
		{
			// 获取点击的订单下标
			int position = (Integer) v.getTag(R.id.tag_first);
			// 获取对应布局
			RelativeLayout layClick = (RelativeLayout) v.getTag(R.id.tag_second);

			//如果当前已展开
			if (position == mExpandIndex)
			{
				// Setting the panel directly gives an immediate change, and notifyDataSetChanged
				// rebinds every row so a row that was expanded before collapses through getView.
				mExpandIndex = -1;
				layClick.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
			else
			{
				mExpandIndex = position;
				layClick.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}

			break;
		}
		case R.id.lay_del_order:
		{
			final BrivezoOrder tmpOrder = (BrivezoOrder) v.getTag();

			builder.setTitle("取消订单");
			builder.setMessage("您确定要取消此订单吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Confirming only passes the order to the activity; the list is not changed
					// here.
					ActivitySubAccountOrder.Instance
							.sendCancelOrderRequest(tmpOrder);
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
			break;
		}
		case R.id.btn_deal_order:
		{
			BrivezoOrder order = (BrivezoOrder) v.getTag();
			ActivitySubAccountOrder.Instance.navigateToOrderDetail(order);
			break;
		}
		case R.id.btn_call_service:
		{
			builder.setTitle("联系客服");
			builder.setMessage("您确定要联系艺龙客服吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The analytics event is logged when the user confirms, before the call intent
					// is started.
					MobclickAgent.onEvent(mContext, "contact_gm",
							BriveZoApp.CHANNEL_NAME);

					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + "4000000000"));

					// ACTION_CALL dials directly, which needs the phone-call permission on the
					// app.
					ActivitySubAccountOrder.Instance
							.startActivityDirectly(intent);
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
			break;
		}
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		// Null observers are skipped so they never reach the base class.
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}

}
