/*
 * Shows favourite hotels in a grid and lets each cell toggle its favourite state on the server.
 * setData marks every hotel id as favourited in mapFav. A tap on the heart icon sends a collect or
 * uncollect request through BrivezoAsyncServiceTask. AsyncUpdateUI flips the mapFav entry only on
 * a success status and then redraws, so the icon follows the stored state. Thumbnails come from
 * mapImage, filled by updateHotelImage, and missing ones are requested from ImageMaster; a tap
 * elsewhere on a cell opens the hotel detail screen.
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
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivityPivotHomeHotel;
import com.brivezo.hotel.activity.ActivitySubAccountLogin;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 酒店收藏列表--使用GridView列表
 *
 */
public class AdapterGridFavHotel extends BaseAdapter implements View.OnClickListener,BrivezoAsyncServiceTask.IAsyncUpdateListener{
	
	/**
	 * Each task carries one of these tokens, and it comes back to AsyncUpdateUI to tell a collect
	 * reply from an uncollect reply.
	 */
	private final static int TOKEN_COLLECT_HOTEL = 0;
	private final static int TOKEN_UNCOLLECT_HOTEL = 1;
	
	private Context mContext;
	private IBrivezoOnImageUpdate actInstance;
	
	private Map<String,Bitmap> mapImage;
	/**
	 * Maps hotel id to its current favourite state. getView and onClick unbox the value directly,
	 * so every shown hotel needs an entry, which setData provides.
	 */
	private Map<String,Boolean> mapFav;
	
	//列表数据源
	private List<BrivezoHotel> data;
	
	/**
	 * 图片回收标识
	 */
	private boolean recycleMode = false;

	public AdapterGridFavHotel(Context context,IBrivezoOnImageUpdate act){
		mContext = context;
		this.actInstance = act;
		mapImage =  new HashMap<String,Bitmap>();
		mapFav = new HashMap<String, Boolean>();
		if(data==null){
			data = new ArrayList<BrivezoHotel>();
		}
	}
	
	public List<BrivezoHotel> getData() {
		return data;
	}

	/**
	 * A non-null list clears mapFav and marks every hotel in it as favourited; a duplicate id just
	 * writes the same entry again. Null installs an empty list and leaves mapFav as it is.
	 */
	public void setData(List<BrivezoHotel> data) {
		if(data==null){
			this.data = new ArrayList<BrivezoHotel>();
		}else{
			this.data = data;
			mapFav.clear();
			for (int i = 0; i < data.size(); i++) {
				mapFav.put(data.get(i).getHotelId(), true);
			}
		}
	}

	@Override
	public int getCount() {
		return data != null? data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data == null? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_fav_hotel, null);
		}
		LinearLayout layRoot = (LinearLayout)convertView.findViewById(R.id.lay_root);
		ImageView imgFav = (ImageView)convertView.findViewById(R.id.img_cancle_fav);
		ImageView imgPic = (ImageView)convertView.findViewById(R.id.img_hotel);
		TextView txtHotelName = (TextView)convertView.findViewById(R.id.txt_hotel_name);
		
		BrivezoHotel hotel = data.get(position);
		
		txtHotelName.setText(hotel.getHotelName());
		LinearLayout layStar = (LinearLayout)convertView.findViewById(R.id.lay_hotel_star);
		TextView txtStar0 = (TextView)convertView.findViewById(R.id.txt_star0);
		//获取星级
		String star = hotel.getStar();
		// Missing star text counts as 0; any other star text must be an integer string.
		if(star==null||star.length()==0){
			star = "0";
		}
		if(mapFav.get(hotel.getHotelId())){
			imgFav.setImageResource(R.drawable.icon_faved);
		}else{
			imgFav.setImageResource(R.drawable.icon_not_faved);
		}
		// Example: star 3 sets the first three of the five star images to selected and the last
		// two to normal, while 0 hides the star row and shows txtStar0. layStar must hold at least
		// five ImageView children.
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
		//防止ViewHolder模式造成的显示问题
		imgPic.setImageBitmap(null);
		//加载图片信息
		if(!recycleMode){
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
					// ImageMaster receives the hotel id, the thumbnail URL and actInstance. The
					// cell stays empty until a bitmap is put into mapImage and the grid is
					// redrawn.
					ImageMaster.loadImage(hotel.getHotelId(), "", hotel.getHotelImageThumbUrl(), actInstance);
				}
			}
		}else{
			// Recycle mode draws no cached bitmap and starts no load, so the picture stays empty.
			imgPic.setImageBitmap(null);
		}
		
		// Both the cell and the heart carry the hotel, so onClick acts on the tapped item whatever
		// view reuse has done.
		layRoot.setTag(hotel);
		imgFav.setTag(hotel);
		layRoot.setOnClickListener(this);
		imgFav.setOnClickListener(this);
		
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
				//模拟Activity专用
				ActivityMain.showActivityNext(intent);
				
				break;
			}
			case R.id.img_cancle_fav:{
				BrivezoHotel hotel = (BrivezoHotel)v.getTag();
				// The current mapFav state picks the request: favourited sends uncollect,
				// otherwise collect. The map changes only when the reply arrives, so a second tap
				// before then sends the same request again.
				if(mapFav.get(hotel.getHotelId())){
					sendUncollectHotelRequest(hotel.getHotelId());
				}else{
					sendCollectHotelRequest(hotel.getHotelId());
				}
				
				break;
			}
			default:
				break;
		}
	}
	
	
	/**
	 * 发送酒店 收藏请求
	 * @param hotelId
	 */
	private void sendCollectHotelRequest(String hotelId){
		// Without a login no request is sent and mapFav is unchanged. A toast is shown instead and
		// ActivityPivotHomeHotel.sJump is set to 1.
		if(!BriveZoApp.isLogin(mContext)){
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			
			ActivityPivotHomeHotel.sJump = 1;
			
			return;
		}
		
		//统计用户收藏
		MobclickAgent.onEvent(mContext, "add_fav",BriveZoApp.CHANNEL_NAME);
		
		//发送收藏请求
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_collect_hotel");
		params.add("hotel_id",hotelId);
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		// The hotel id is also the task's query id, which comes back to AsyncUpdateUI as queryId
		// to select the mapFav entry to change.
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_COLLECT_HOTEL,hotelId,service,this);
		task.execute();
	}
	/**
	 * 发送酒店 取消收藏 请求
	 * @param hotelId
	 */
	private void sendUncollectHotelRequest(String hotelId){
		if(!BriveZoApp.isLogin(mContext)){
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			
			ActivityPivotHomeHotel.sJump = 1;
			
			return;
		}
		
		//统计用户取消收藏
		MobclickAgent.onEvent(mContext, "del_fav",BriveZoApp.CHANNEL_NAME);
		
		//发送取消收藏请求
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_uncollect_hotel");
		params.add("hotel_id",hotelId);
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		// Same flow as the collect request; only the action name, the analytics event and the
		// token differ.
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_UNCOLLECT_HOTEL,hotelId,service,this);
		task.execute();
	}
	
	
	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {
		// Status 0 is treated as success. A null result or any other status shows no message and
		// leaves mapFav unchanged.
		if(token == TOKEN_COLLECT_HOTEL){
			if(result!=null&&result.getStatus()==0){
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
				mapFav.put(queryId, true);
			}
		}
		if(token == TOKEN_UNCOLLECT_HOTEL){
			if(result!=null&&result.getStatus()==0){
				Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
				mapFav.put(queryId, false);
			}
		}
		// Redraws in every case, so the heart icon shows the stored state whether or not the
		// request worked.
		notifyDataSetChanged();
	}

	/**
	 * Unlike AdapterHotelList, this setter does not redraw, so the new mode applies only to cells
	 * bound afterwards.
	 */
	public void setRecycleMode(boolean recycleMode) {
		this.recycleMode = recycleMode;
	}
}
