/*
 * Feeds a list of hotels to an AdapterView. Each list_item_collect_hotel row shows the hotel's
 * name, its lowest price and a thumbnail taken from a per-hotel bitmap cache, which is filled
 * through updateHotelImage. Each row root carries its hotel as a tag and sends taps to onClick.
 * onClick resets ActivityPivotHomeHotel's static hotel data, then opens that screen through
 * ActivityMain.showActivityNext with the hotel as the extra_hotel extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivityPivotHomeHotel;
import com.brivezo.hotel.entity.BrivezoHotel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已收藏酒店
 *
 */
public class AdapterCollectHotel extends BaseAdapter implements View.OnClickListener{

	/**
	 * Used both to inflate rows and as the Intent's source context when a row is tapped.
	 */
	private Context mContext;
	//列表数据源
	private List<BrivezoHotel> data;
	//保存图片对象
	private Map<String,Bitmap> mapImage;
	
	/**
	 * Starts with an empty list and an empty image cache, so getCount and getView work before
	 * setData is called.
	 */
	public AdapterCollectHotel(Context context){
		mContext = context;
		if(data==null){
			data = new ArrayList<BrivezoHotel>();
			mapImage = new HashMap<String, Bitmap>();
		}
	}
	
	public List<BrivezoHotel> getData() {
		return data;
	}

	/**
	 * Null installs a fresh empty list. A non-null list is kept by reference, so later changes to
	 * it show on the next redraw. The image cache is not touched.
	 */
	public void setData(List<BrivezoHotel> data) {
		if(data==null){
			this.data = new ArrayList<BrivezoHotel>();
		}else{
			this.data = data;
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data == null ?null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_collect_hotel, null);
		}
		
		LinearLayout layRoot = (LinearLayout)convertView.findViewById(R.id.lay_root);
		ImageView imgPic = (ImageView)convertView.findViewById(R.id.img_hotel);
		TextView txtHotelName = (TextView)convertView.findViewById(R.id.txt_hotel_name);
		TextView txtLowPrice = (TextView)convertView.findViewById(R.id.txt_low_price);
		LinearLayout layPrice = (LinearLayout)convertView.findViewById(R.id.lay_price);
		
		BrivezoHotel hotel = data.get(position);
		
		txtHotelName.setText(hotel.getHotelName());
		String lowestPrice = hotel.getLowestPrice();
		// A missing or empty price hides the whole price block rather than showing a blank value.
		if(lowestPrice==null||lowestPrice.length()==0){
			layPrice.setVisibility(View.GONE);
		}else{
			layPrice.setVisibility(View.VISIBLE);
			txtLowPrice.setText(lowestPrice);
		}
		//获取星级
		String star = hotel.getStar();
		if(star!=null&&star.length()==0){
			star = "0";
		}
		//防止ViewHolder模式造成的显示问题
		imgPic.setImageBitmap(null);
		
		String imgUrl = hotel.getHotelImageThumbUrl();
		if(imgUrl==null||"".equals(imgUrl)){
			imgPic.setImageResource(R.drawable.ic_launcher);
		}else{
			//获取该酒店的图片
			Bitmap img = mapImage.get(hotel.getHotelId());
			if(img!=null&&!img.isRecycled()){
				imgPic.setImageBitmap(img);
				
			}else{
				//酒店异步加载图片[暂不处理]
				
			}
		}
		
		// The tag carries the hotel to onClick, because the same row view is reused for other
		// positions.
		layRoot.setTag(hotel);
		layRoot.setOnClickListener(this);
		
		return convertView;
	}
	
	/**
	 * 更新图片对象
	 * @param hotelId
	 * @param bm
	 */
	public void updateHotelImage(String hotelId,Bitmap bm){
		if(bm!=null){
			mapImage.put(hotelId, bm);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Only row-root taps are handled. The static reset in ActivityPivotHomeHotel runs
			// before the new screen is shown.
			case R.id.lay_root:{
				BrivezoHotel hotel = (BrivezoHotel)v.getTag();
				
				//清理上次保存的数据
				ActivityPivotHomeHotel.initHotelDataInfo();
				//跳转至支点首页:酒店详情
				Intent intent = new Intent(mContext,ActivityPivotHomeHotel.class);
				intent.putExtra("extra_hotel",hotel);
				
				//模拟Activity
				ActivityMain.showActivityNext(intent);
				break;
			}
			default:
				break;
		}
	}

}
