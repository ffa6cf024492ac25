/*
 * Lists room types in ascending price order and colours each row by whether it can be booked.
 * setData sorts the rooms by parsing their price strings as decimals; getView binds each row and
 * tags its root with the room. A tap on a bookable room checks login, logs an analytics event and
 * hands the room to the room activity's static instance for order filling; a tap on any other
 * status shows a full-room toast.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivitySubHotelRoom;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoRoom;
import com.mobclick.android.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterPriceList extends BaseAdapter implements View.OnClickListener
{
	// 保存所有房型信息
	private List<BrivezoRoom> data;
	/**
	 * Filled only by updateHotelImage, keyed by hotel id.
	 */
	private Map<String, Bitmap> mapImage;
	private Context mContext;

	public AdapterPriceList(Context ctx)
	{
		mContext = ctx;
		// data is always null here, so both collections are created and getData returns an empty
		// list, not null, before setData.
		if (data == null)
		{
			data = new ArrayList<BrivezoRoom>();
			mapImage = new HashMap<String, Bitmap>();
		}

	}

	public List<BrivezoRoom> getData()
	{

		return data;
	}

	/**
	 * Sorts the given list in place and does not call notifyDataSetChanged.
	 */
	public void setData(List<BrivezoRoom> data)
	{
		if (data == null)
		{
			this.data = new ArrayList<BrivezoRoom>();
		}
		else
		{
			this.data = data;
		}

		// 按房价进行升序排序
		Collections.sort(this.data, new Comparator<BrivezoRoom>()
		{
			@Override
			public int compare(BrivezoRoom room1, BrivezoRoom room2)
			{
				// Comparing as BigDecimal puts "88.5" before "120", where plain string order would
				// put "120" first. A price that is not a number makes the sort throw.
				BigDecimal bd1 = new BigDecimal(room1.getSinglePrice());
				BigDecimal bd2 = new BigDecimal(room2.getSinglePrice());

				return bd1.compareTo(bd2);
			}
		});
	}

	@Override
	public int getCount()
	{
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_room, null);
		}

		RelativeLayout layRoot = (RelativeLayout) convertView
				.findViewById(R.id.lay_root);

		TextView txtRoomName = (TextView) convertView
				.findViewById(R.id.txt_room_name);
		TextView txtSinglePrice = (TextView) convertView
				.findViewById(R.id.txt_single_price);
		TextView txtRoomFloor = (TextView) convertView
				.findViewById(R.id.txt_floor);
		TextView txtRoomService = (TextView) convertView
				.findViewById(R.id.txt_service);
		TextView txtRoomStatus = (TextView) convertView
				.findViewById(R.id.txt_room_status);
		LinearLayout layRoomStatus = (LinearLayout) convertView
				.findViewById(R.id.lay_room_status);

		View viewRoomStatus = convertView.findViewById(R.id.view_room_status);

		TextView txtRoomArea = (TextView) convertView
				.findViewById(R.id.txt_room_area);

		TextView txtMoneySign = (TextView) convertView
				.findViewById(R.id.txt_money_sign);

		BrivezoRoom room = data.get(position);
		txtRoomName.setText(room.getRoomName());
		// The price is shown as its raw string, unformatted.
		txtSinglePrice.setText(room.getSinglePrice());
		txtRoomFloor.setText(new StringBuilder().append(room.getRoomFloor())
				.append("层").toString());
		txtRoomService.setText(room.getRoomService());
		txtRoomArea.setText(new StringBuilder().append(room.getRoomArea())
				.append("平米").toString());

		String status = room.getStatus();

		// Both branches set the label, divider, background and both text colours, so a recycled
		// row never keeps the look of another status.
		if ("0".equals(status))
		{
			// 可预订
			txtRoomStatus.setText("预 订");

			int color = mContext.getResources().getColor(
					R.color.color_divider_price_list_able);

			viewRoomStatus.setBackgroundColor(color);

			layRoomStatus.setBackgroundResource(R.drawable.bg_txt_room_able);
			txtMoneySign.setTextColor(color);
			txtSinglePrice.setTextColor(color);
		}
		else
		{
			// 已满房
			txtRoomStatus.setText("满 房");

			int color = mContext.getResources().getColor(
					R.color.color_divider_price_list_unable);

			viewRoomStatus.setBackgroundColor(color);

			layRoomStatus.setBackgroundResource(R.drawable.bg_txt_room_unable);
			txtMoneySign.setTextColor(color);
			txtSinglePrice.setTextColor(color);
		}

		// The room tag is replaced on each bind so a click on a recycled row opens the room now
		// shown.
		layRoot.setTag(room);
		layRoot.setOnClickListener(this);

		return convertView;
	}

	/**
	 * A null bitmap is ignored; a second bitmap for the same hotel id replaces the first.
	 */
	public void updateHotelImage(String hotelId, Bitmap bm)
	{
		if (bm != null)
		{
			mapImage.put(hotelId, bm);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lay_root:
		{

			BrivezoRoom room = (BrivezoRoom) v.getTag();

			String status = room.getStatus();

			// 0代表可预定, 其余视为已经满房
			if ("0".equals(status))
			{
				// 若未登录
				if (!BriveZoApp.isLogin(mContext))
				{
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}

				// 统计订房事件
				MobclickAgent.onEvent(mContext, "booking_room",
						BriveZoApp.CHANNEL_NAME);

				// Only bookable rooms reach the order-filling screen.
				ActivitySubHotelRoom.Instance.navigateToFillOrder(room);
			}
			else
			{
				// 满房无法预定, 提示
				Toast.makeText(mContext, "此房型已经满房了, 请选择其他房型或者换一家酒店吧",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		}
	}

}
