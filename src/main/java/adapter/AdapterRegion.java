/*
 * Shows each region as a row with only its name. getView stores the row's BrivezoRegion in the row
 * view's tag and makes the adapter that row's click listener, so onClick reads the region back
 * from the tag. A click copies the region's type, id and name into BriveZoApp's static fields,
 * sets ActivityPivotHomeMain.sJump to 1 and calls ActivityMain.showActivityPre().
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈/行政区列表, 点击一项即选定该区域并返回查找页面
 */
public class AdapterRegion extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 until setData runs; setData keeps the caller's list object
	 * itself, so later changes to that list show up here.
	 */
	private List<BrivezoRegion> data;

	public AdapterRegion(Context context) {
		mContext = context;
		data = new ArrayList<BrivezoRegion>();
	}

	public List<BrivezoRegion> getData() {
		return data;
	}

	public void setData(List<BrivezoRegion> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a region only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row passed in by the list is reused; only a null convertView inflates a new
		// row from list_item_region.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_region, null);
		}
		BrivezoRegion region = data.get(position);
		TextView txtRegionName = (TextView) convertView.findViewById(R.id.txt_region_name);
		txtRegionName.setText(region.getRegionName());

		// The tag must be set on every call, recycled rows included, because onClick reads the
		// region from it; otherwise a reused row would report the region it showed before.
		convertView.setTag(region);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// 选定区域后回到查找页面
		BrivezoRegion region = (BrivezoRegion) v.getTag();
		// Type, id and name are written together so that all three describe the same picked
		// region.
		BriveZoApp.sRegionType = region.getRegionType();
		BriveZoApp.sRegionId = region.getRegionId();
		BriveZoApp.sRegionName = region.getRegionName();
		ActivityPivotHomeMain.sJump = 1;
		ActivityMain.showActivityPre();
	}
}
