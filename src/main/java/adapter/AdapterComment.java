/*
 * Binds BrivezoComment items to list_item_comment rows, showing the user name, a yy-MM-dd comment
 * date, the text and an icon chosen from the comment type code. The list stays null until setData
 * is called; in that state getCount returns 0 and getItem returns null.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.entity.BrivezoComment;
import com.brivezo.hotel.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterComment extends BaseAdapter {

	private Context mContext;
	private List<BrivezoComment> data;
	
	public AdapterComment(Context context){
		mContext = context;
	}
	
	/**
	 * Null becomes a new empty list, so after any setData call the list is never null.
	 */
	public void setData(List<BrivezoComment> datas){
		if(datas == null){
			data = new ArrayList<BrivezoComment>();
		}else{
			data = datas;
		}
	}
	
	public List<BrivezoComment> getData(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data == null? 0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null? null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_comment, null);
		}
		TextView txtUserName = (TextView)convertView.findViewById(R.id.txt_user_name);
		TextView txtCommentDate = (TextView)convertView.findViewById(R.id.txt_comment_date);
		TextView txtCommentContent = (TextView)convertView.findViewById(R.id.txt_comment_content);
		ImageView imgCommentType = (ImageView)convertView.findViewById(R.id.img_comment_type);
		
		BrivezoComment comment = data.get(position);
		
		txtUserName.setText(comment.getUserName());
		// TimeUtil receives the long comment time and the two-digit-year pattern, and returns the
		// text shown.
		txtCommentDate.setText(TimeUtil.formatTimeUsingPattern(comment.getCommentTimeLong(),"yy-MM-dd"));
		txtCommentContent.setText(comment.getComment());
		
		String type = comment.getCommentType();
		// Type codes are compared as strings, and the constant is on the left, so a null type is
		// safe to compare. Only the three codes 0, 1 and 2 pick an icon: good, normal and bad.
		if("0".equals(type)){
			imgCommentType.setImageResource(R.drawable.comment_good);
		}else if("1".equals(type)){
			imgCommentType.setImageResource(R.drawable.comment_normal);
		}else if("2".equals(type)){
			imgCommentType.setImageResource(R.drawable.comment_bad);
		}
		
		return convertView;
	}

}
