/*
 * Lists stored credit cards with single-choice selection, kept as a row index in selectPosition.
 * Tapping a row's card area selects that row, or clears the choice if it is already selected, then
 * redraws so only the chosen row shows the checked icon. Tapping a row's delete text hands the
 * card id to ActivitySubAccountSelectCreditCard.Instance. Callers read the choice back through
 * getCreditCard.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivitySubAccountSelectCreditCard;
import com.brivezo.hotel.entity.BrivezoCreditCard;

import java.util.ArrayList;
import java.util.List;

/*
 * 已在服务器上的信用卡选择使用
 */
public class AdapterCreditCard extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<BrivezoCreditCard> data;
	
	/**
	 * Index into data of the chosen card, or -1 when none is chosen. It is a position, not a card
	 * id, so setData clears it.
	 */
	private int selectPosition;
	
	public AdapterCreditCard(Context context){
		mContext = context;
		if(data == null){
			data = new ArrayList<BrivezoCreditCard>();
		}
		selectPosition = -1;
	}
	
	public List<BrivezoCreditCard> getData(){
		return data;
	}
	
	/**
	 * The new list is used by reference and the choice is reset, because an old index could point
	 * at a different card in the new list.
	 */
	public void setData(List<BrivezoCreditCard> aData){
		this.data = aData;
		selectPosition = -1;
	}
	
	public int getSelectPosition(){
		return selectPosition;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_credit_card, null);
		}
		
		TextView txtCardNo = (TextView)convertView.findViewById(R.id.txt_card_no);
		TextView txtDel = (TextView)convertView.findViewById(R.id.txt_del);
		
		BrivezoCreditCard creditCard = data.get(position);
		
		txtCardNo.setText(creditCard.getCardNo());
		
		LinearLayout lay_card = (LinearLayout)convertView.findViewById(R.id.lay_card);
		ImageView img_select = (ImageView)convertView.findViewById(R.id.img_select);
		
		// The position is boxed into the tag and unboxed in onClick. Both this tag and the check
		// icon are rewritten on every bind, so reused rows stay in step with selectPosition.
		lay_card.setTag(position);
		lay_card.setOnClickListener(this);
		
		if(position == selectPosition){
			img_select.setImageResource(R.drawable.chk_cinema_selected);
		}else{
			img_select.setImageResource(R.drawable.btn_blank);
		}
		
		txtDel.setTag(creditCard);
		
		txtDel.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.lay_card:{
				int position = (Integer)v.getTag();
				// Example: with row 2 selected, tapping row 2 sets -1 and tapping row 4 sets 4.
				// Either way the whole list is redrawn to move the check icon.
				if(selectPosition==position){
					//取消选择
					selectPosition = -1;
					this.notifyDataSetChanged();
				}else{
					//重新选择
					selectPosition = position;
					this.notifyDataSetChanged();
				}
				break;
			}
			case R.id.txt_del:{
				BrivezoCreditCard creditCard = (BrivezoCreditCard)v.getTag();
				
				// The adapter itself neither removes the card from data nor changes selectPosition
				// here.
				ActivitySubAccountSelectCreditCard.Instance.delCreditCard(creditCard.getCardId());
				
				break;
			}
		}
	}
	
	/**
	 * 获取选择的信用卡
	 * @return
	 */
	public BrivezoCreditCard getCreditCard(){
		// -1 means nothing is chosen and yields null; otherwise the card at the stored index in
		// the current list is returned.
		if(selectPosition!=-1){
			return data.get(selectPosition);
		}
		return null;
	}

}
