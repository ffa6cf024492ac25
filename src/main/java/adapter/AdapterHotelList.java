/*
 * Binds hotels to list_item_hotel rows showing the name, district, lowest price, a distance label,
 * a star rating and a thumbnail. Thumbnails are read from mapImage, which is filled through
 * updateHotelImage. Unless recycleMode is on, a missing thumbnail is requested from ImageMaster
 * with the IBrivezoOnImageUpdate given at construction. A row tap opens the hotel detail screen
 * through ActivityMain, then notifies the optional OnClickListItemListener.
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
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterHotelList extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private IBrivezoOnImageUpdate actInstance;
	
	private Map<String,Bitmap> mapImage;
	//列表数据源
	private List<BrivezoHotel> data;
	
	/**
	 * 图片回收标识
	 */
	private boolean recycleMode = false;
	
	/**
	 * Null until setOnClickListItemListener is called, and checked before each use.
	 */
	private OnClickListItemListener listener;
	
	/**
	 * The image cache is created together with the list, so both exist from construction.
	 */
	public AdapterHotelList(Context context,IBrivezoOnImageUpdate actInstance){
		mContext = context;
		this.actInstance = actInstance;
		if(data==null){
			data = new ArrayList<BrivezoHotel>();
			mapImage =  new HashMap<String,Bitmap>();
		}
		listener = null;
	}
	public List<BrivezoHotel> getData() {
		return data;
	}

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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_hotel, null);
		}
		LinearLayout layRoot = (LinearLayout)convertView.findViewById(R.id.lay_root);
		ImageView imgPic = (ImageView)convertView.findViewById(R.id.img_hotel);
		TextView txtHotelName = (TextView)convertView.findViewById(R.id.txt_hotel_name);
		TextView txtHotelDistrict = (TextView)convertView.findViewById(R.id.txt_hotel_district);
		TextView txtHotelDistance = (TextView)convertView.findViewById(R.id.txt_hotel_distance);
		TextView txtLowPrice = (TextView)convertView.findViewById(R.id.txt_low_price);
		TextView txtStar0 = (TextView)convertView.findViewById(R.id.txt_star0);
		LinearLayout layStar = (LinearLayout)convertView.findViewById(R.id.lay_hotel_star);
		LinearLayout layPrice = (LinearLayout)convertView.findViewById(R.id.lay_price);
		
		BrivezoHotel hotel = data.get(position);
		
		txtHotelName.setText(hotel.getHotelName());
		txtHotelDistrict.setText(hotel.getDistrictName());
		String lowestPrice = hotel.getLowestPrice();
		if(lowestPrice==null||lowestPrice.length()==0){
			layPrice.setVisibility(View.GONE);
		}else{
			layPrice.setVisibility(View.VISIBLE);
			txtLowPrice.setText(lowestPrice);
		}
		//获取星级
		String star = hotel.getStar();
		if(star==null||star.length()==0){
			star = "0";
		}
		//获取距离
		double dTemp = hotel.getDistance();
		// A distance of exactly 0.0 hides the label. Other values are treated as metres: under 500
		// gives the 500-metre label and under 1000 the 1-kilometre label.
		if(dTemp==0.0){
			txtHotelDistance.setVisibility(View.GONE);
		}else{
			txtHotelDistance.setVisibility(View.VISIBLE);
			//格式化显示
			if(dTemp<500){
				txtHotelDistance.setText("500米以内");
			}else if(dTemp<1000){
				txtHotelDistance.setText("1公里以内");
			}else{
				//保留一位小数
				dTemp = dTemp/1000d;
				String strTemp = String.valueOf(dTemp);
				// Building the BigDecimal from the double's string form rounds the printed decimal
				// digits rather than the exact binary value of the double.
				BigDecimal bd = new BigDecimal(strTemp);
				bd = bd.setScale(1,BigDecimal.ROUND_HALF_DOWN);
				strTemp = String.valueOf(bd.doubleValue());
				txtHotelDistance.setText(new StringBuilder(strTemp).append("公里").toString());
			}
		}
		
		// A count of 0 shows txtStar0 in place of the star row. For 1 to 5, the first count of the
		// five star images are marked selected.
		int count = Integer.parseInt(star);
		if(count==0){
			layStar.setVisibility(View.GONE);
			txtStar0.setVisibility(View.VISIBLE);
		}else{
			layStar.setVisibility(View.VISIBLE);
			txtStar0.setVisibility(View.GONE);
			for (int i = 0; i < 5; i++) {
				ImageView img = (ImageView)layStar.getChildAt(i);
				if(i<count){
					img.setImageResource(R.drawable.hotel_star_selected);
				}else{
					img.setImageResource(R.drawable.hotel_star_normal);
				}
			}
		}
		
		//加载图片信息
		if(!recycleMode){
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
					//酒店异步加载图片
					ImageMaster.loadImage(hotel.getHotelId(), "", hotel.getHotelImageThumbUrl(), actInstance);
				}
			}
		}else{
			// Recycle mode clears the picture and starts no load, even when a cached bitmap
			// exists.
			imgPic.setImageBitmap(null);
		}
		
		// The hotel rides on the tag because reused row views cannot rely on a stored position.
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
			case R.id.lay_root:{
				BrivezoHotel hotel = (BrivezoHotel)v.getTag();
				
				BriveZoApp.setHotelRoomRefresh = true;
				
				//清理上次保存的数据
				ActivityPivotHomeHotel.initHotelDataInfo();
				//跳转至支点首页:酒店详情
				Intent intent = new Intent(mContext,ActivityPivotHomeHotel.class);
				intent.putExtra("extra_hotel",hotel);
				
				ActivityMain.showActivityNext(intent);
				
				// The listener runs only for row taps, after showActivityNext has been called.
				if(listener!=null){
					listener.onClickListItem();
				}
				
				break;
			}
			default:
				break;
		}
	}
	
	public void setOnClickListItemListener(OnClickListItemListener listener){
		this.listener = listener;
	}

	/**
	 * 列表项点击回调
	 */
	public interface OnClickListItemListener{
		/**
		 * Takes no arguments, so the listener does not learn which hotel was tapped.
		 */
		public abstract void onClickListItem();
	}
	/**
	 * Redraws at once. Switching the mode on empties every visible thumbnail; switching it off
	 * refills them from the cache or requests them from ImageMaster.
	 */
	public void setRecycleMode(boolean recycleMode) {
		this.recycleMode = recycleMode;
		this.notifyDataSetChanged();
	}
}
