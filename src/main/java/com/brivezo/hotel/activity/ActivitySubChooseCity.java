/*
 * Shows a scrollable list of cities loaded from the server, grouped by the first letter of their
 * pinyin, lets the user filter it by name or pinyin, and saves the chosen city as the app's
 * selected area before returning to the main screen. Server results reach AsyncUpdateUI, which
 * passes them to initCitysData. That method builds "tag,id,name" row strings for AdapterCity, and
 * initLayCityZimuList then builds the letter strip on the right. Touches on the strip go through
 * onTouch and the GestureDetector into util, which maps the finger's Y position to a letter and
 * scrolls the list to that section. Typing swaps the list's adapter to AdapterSearch and clearing
 * the text swaps it back; both adapters apply a choice the same way and then call
 * backToActivityMain.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoArea;
import com.brivezo.hotel.entity.BrivezoCity;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.BMapUtil;
import com.brivezo.hotel.widget.BrivezoListViewImprove;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubChooseCity extends ActivitySub implements BrivezoAsyncServiceTask.IAsyncUpdateListener, 
	GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener,
	BrivezoListViewImprove.ImproveOnRefreshListener {
	 
	/**
	 * 上次刷新时间
	 */
	private static long lastRefreshTime = 0;
	/**
	 * 刷新间隔  1个小时
	 */
	private final static long REFRESH_INTERVAL_TIME = 60 * 60 * 1000;

	
	/**
	 * Set to the most recently created screen in onCreate and used as the Context for the list
	 * widget and the search adapter.
	 */
	public static ActivitySubChooseCity instance;
	private ListView listCity;
	private TextView txtTitle , txtSelectedZimu;
	private LinearLayout layZimu , layZimulist ;
	private RelativeLayout layRoot , layBack;
	private ViewTreeObserver.OnPreDrawListener drawListener;
	/**
	 * Pixel height of the letter strip, read once by the pre-draw listener; util divides it by the
	 * tag count to get the height of one letter.
	 */
	private int layZimuListHeight ;
	/**
	 * Id whose radio button is drawn checked; it is "-1" when the screen was opened to force a
	 * choice, so no row matches.
	 */
	private String selectedCityId ;
	private AdapterCity sAdapter ;
	private BrivezoListViewImprove layList ;
	/**
	 * Raw server list, used by search and by getCityById.
	 */
	private List<BrivezoCity> citys ;
	/**
	 * Row strings for the grouped list: a header is "tag,n,tag" and a city is "tag,id,name".
	 */
	private List<String> listCitys;
	/**
	 * Distinct first letters, sorted; a row whose third field is in here is treated as a header.
	 */
	private List<String> listTag ;
	private int statusBarHeight;
	private EditText edtSearch ;
	private ImageButton btnClear ;
	private AdapterSearch sAdapterSearch ;
	/**
	 * Set when the finger leaves the strip, so list scroll callbacks stop showing the floating
	 * letter until the next touch or scroll-state change.
	 */
	private boolean hideZimuSelected ;
	/**
	 * While true, back is refused with a toast until a city is picked.
	 */
	public boolean navigateToActivityMain ;
	
	private static final int TOKEN_QUERY_CITY = 1;
	
	 /**
	  * Sorted section letters rebuilt by initSections; entry i is section i of AdapterCity.
	  */
	 private String sections[] = {} ; 
     /**
      * Maps a section letter to the row position of its first row.
      */
     private HashMap<String, Integer> alphaIndexer;
     
     /** 处理首字母搜索 */
     private boolean zimuSelectedTipAble ;
     /**
      * True while the list is moving or the strip is touched; onScroll updates the floating letter
      * only when this is true.
      */
     private boolean visible ;
     private GestureDetector myGesture;

	/**
	 * Created while the activity object is constructed on the main thread, so the runnables it
	 * posts run on that thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_choose_city);
		instance = this;
		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
		
		layZimu = (LinearLayout) findViewById(R.id.lay_zimu);
		layRoot = (RelativeLayout) findViewById(R.id.lay_root);
		
		// layList owns the ListView and calls back releaseToRefresh. Load-more is hidden because
		// the city list arrives in one response.
		layList = new BrivezoListViewImprove(instance);
		FrameLayout layBrivezoList = (FrameLayout) findViewById(R.id.lay_list_root);
		layList.initWidget(layBrivezoList);
		listCity = layList.getListView();
		
		layList.setListener(this);
		layList.hideLoadMore();
		
		sAdapter = new AdapterCity(this);
		listCity.setAdapter(sAdapter);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtSelectedZimu = (TextView) findViewById(R.id.txt_selected_city_zimu);
		layZimulist = (LinearLayout) findViewById(R.id.lay_zimulist);
		
		edtSearch = (EditText) findViewById(R.id.edt_search);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			private int startLength ;
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the length before each edit so afterTextChanged can tell an edit that
				// emptied the field from one that found it already empty.
				startLength = s.length();
			}
			
			public void afterTextChanged(Editable s) {
				// Any non-empty text switches to the search adapter and hides the strip and the
				// floating letter; results are recomputed from citys on every keystroke.
				if (s.length() > 0 ) {
					btnClear.setVisibility(View.VISIBLE);
					txtSelectedZimu.setVisibility(View.GONE);
					layZimu.setVisibility(View.GONE);
					zimuSelectedTipAble = false ;
					
					listCity.setAdapter(sAdapterSearch);
					List<BrivezoCity> citys = searchCity(s.toString());
					sAdapterSearch.setData(citys);
					sAdapterSearch.notifyDataSetChanged();
				}
				
				// Only a change from non-empty to empty restores the grouped list. setText("") on
				// an already empty field, as in onResume, leaves the adapter alone.
				if ( s.length() == 0 && startLength != 0 ) {
					Log.w("edt afterTextChanged length == 0.");
					btnClear.setVisibility(View.GONE);
					layZimu.setVisibility(View.VISIBLE);
					zimuSelectedTipAble = true ;
					
					listCity.setAdapter(sAdapter);
					sAdapter.setCitysData(listCitys);
					sAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		myGesture = new GestureDetector(this);
		// a finger held on the strip before it drags still moves the selection
		myGesture.setIsLongpressEnabled(false);
		// A long-clickable view consumes ACTION_DOWN in its own onTouchEvent, so the strip keeps
		// receiving move events even though onDown returns false.
		layZimulist.setOnTouchListener(this);
		layZimulist.setLongClickable(true);
		
		
		listCity.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state allows the floating letter again; state 0,
				// SCROLL_STATE_IDLE, hides it.
				hideZimuSelected = false ;
				visible = true ;
				
				if (scrollState == 0) {
					txtSelectedZimu.setVisibility(View.INVISIBLE);
					visible = false ;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				Log.w(" ---> onScroll.");
				if (visible && !hideZimuSelected && listCitys != null) {
					
					String city = listCitys.get(firstVisibleItem);
					View firstChild = listCity.getChildAt(0);
					int first = listCity.getFirstVisiblePosition();
					
					// The letter shows only while the grouped list is active, the top row sits at
					// or above the list's top edge, and that row is not the first one. For
					// example, with first visible row "B,101,Beijing", the letter shown is "B".
					if (zimuSelectedTipAble && firstChild.getTop() <= 0 && first > 0) {
						txtSelectedZimu.setText(city.substring(0 , 1));
						txtSelectedZimu.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		drawListener = new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Runs before each draw until the strip reports a nonzero height; the draw after
				// that removes the listener, so the measuring happens only once.
				if (layZimuListHeight == 0) {
					layZimuListHeight = layZimulist.getHeight();
					// Laid out now: the top of the visible frame is the status bar height, which
					// util takes off raw screen Y to get layout coordinates.
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					statusBarHeight = frame.top;
				}else {
					layRoot.getViewTreeObserver().removeOnPreDrawListener(drawListener);
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		};
		
		layRoot.getViewTreeObserver().addOnPreDrawListener(drawListener);
		
		// The text watcher uses sAdapterSearch and btnClear; both are set here, before onResume's
		// setText can fire the watcher.
		sAdapterSearch = new AdapterSearch(instance);
		btnClear = (ImageButton) findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(this);
 	}
	
	
	/**
	 * Returns null before the city list has loaded. Otherwise element 0 is an empty BrivezoCity
	 * that AdapterSearch draws as the "search results" header, followed by the matches in server
	 * order. The name match is a case-sensitive substring test and the pinyin match ignores case,
	 * so the key "BEI" matches the pinyin "beijing".
	 */
	private List<BrivezoCity> searchCity(String key) {
		List<BrivezoCity> result = null ;
		if (citys == null) {
			return null ;
		}else {
			result = new ArrayList<BrivezoCity>();
			
			result.add(new BrivezoCity());
			
			for (int i = 0 ; i < citys.size(); i++) {
				BrivezoCity city = citys.get(i);
				String name = city.getCityName();
				String pinyin= city.getCityPinyin();
				// A null pinyin becomes "", so only the name can match.
				pinyin = pinyin == null ? "" : pinyin ;
				
				if (name.contains(key)  || pinyin.toLowerCase().contains(key.toLowerCase())) {
					result.add(city);
				}
			}
			
			return result ;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "show_city"  ,BriveZoApp.CHANNEL_NAME);
		txtTitle.setText("城市列表");
		Intent intent = getIntent();
		selectedCityId = BriveZoApp.getCityId();
		
		// The extra marks a forced choice: no row is pre-checked and back is refused until
		// backToActivityMain removes the extra.
		if (intent.hasExtra("navigate_to_activity_main")) {
			this.navigateToActivityMain = intent.getBooleanExtra("navigate_to_activity_main", false);
			
			/* 不预选任何城市 */
			selectedCityId = "-1" ;
		}
		
		txtSelectedZimu.setVisibility(View.GONE);
		// 如果没数据或者距离上次更新时间过1个小时则刷新
		long now = new Date().getTime();
		
		listCity.setAdapter(sAdapter);
		// Reload when the adapter is empty, when no query has been sent yet, or when more than an
		// hour has passed. Example: last query at 10,000 ms and now 3,610,001 ms give a difference
		// of 3,600,001, which is over 3,600,000, so a query is sent. The time is stored when the
		// query is sent, not when it succeeds.
		if (sAdapter.getCount() == 0 || lastRefreshTime == 0
				|| (now - lastRefreshTime) > REFRESH_INTERVAL_TIME) {
			layList.showLoadingProgress();
			sendQueryCityRequest();
			lastRefreshTime = now;
		}
		
		btnClear.setVisibility(View.GONE);
		edtSearch.setText("");
		// Set after setText(""), so the watcher's own changes to this flag cannot override it.
		zimuSelectedTipAble = true ;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInputWindow();
	}
	
	private void hideSoftInputWindow () {
		
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Runs only when an input method is active and some view has focus, because the window
			// token is taken from the focused view.
			if (imm.isActive() && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}

	
	/**
	 * Sends action app_query_location with type 2; the answer returns to AsyncUpdateUI under
	 * TOKEN_QUERY_CITY.
	 */
	private void sendQueryCityRequest() {
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_query_location");
		params.add("type", 2);
		BrivezoService service = new BrivezoService(this, HttpUtil.DEFAULT_HOST,
				params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(
				TOKEN_QUERY_CITY, service, this);
		task.execute();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// The progress dialog and pull-to-refresh state end for every result. Only status 0 with a
		// "locations" array replaces the data; after a failure or a parse error, the previous list
		// and strip stay.
		ActivityMain.dismissProgressDialog();
		layList.onRefreshComplete();
		
		if (result != null && result.getStatus() == 0) {
			
			JSONObject object = result.getJsonObject();

			if (token == TOKEN_QUERY_CITY && object.has("locations")) {
				try {
					JSONArray array = object.getJSONArray("locations");
					citys = BrivezoCity.generateArrayFromJson(array);
					// Order matters: initCitysData fills listTag, which initLayCityZimuList reads.
					initCitysData(citys);
					initLayCityZimuList();
				} catch (JSONException e) {
					e.printStackTrace() ;
				}
				
			}
		}
	}
	
	/**
	 * 根据 listTag 生成右侧的字母索引
	 */
	private void initLayCityZimuList() {
		// One TextView per tag, each with weight 1, so the letters split the strip's height
		// equally; util's per-letter height depends on this.
		if (listTag != null) {
			layZimulist.removeAllViews();
			for (String string : listTag) {
				TextView txtView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT , 1);
				txtView.setLayoutParams(params);
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextColor(Color.BLACK);
				txtView.setText(string);
				layZimulist.addView(txtView);	
			}
		}
	}
	
	public void util(MotionEvent event) {
		
		// With no tags there is nothing to map a touch to.
		if (listTag == null || listTag.size() == 0) {
			return ;
		}
		
		// 有 tag 总数
		float count = listTag.size() ;
		// 触摸点相对字母列表的偏移
		float dis = event.getRawY() - (layZimulist.getTop() + layZimu.getTop()) - statusBarHeight ;
		float height = layZimuListHeight / count ;
		// Worked example: 20 tags and a strip height of 600 give 30 px per letter. With rawY 400,
		// summed tops 200 and a status bar of 50, dis is 150, 150/30 is 5, and index is 4.
		int index = (int) (dis / height) - 1 ;
		for (int i = 0; i < layZimulist.getChildCount(); i++) {
			View view = layZimulist.getChildAt(i);
			if (view != null) {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
		
		// getChildAt returns null for an index outside the strip, so nothing is highlighted;
		// getPositionForSection returns -1 for the same index, so the list does not scroll.
		View view = layZimulist.getChildAt(index);
		if (view != null) {
			view.setBackgroundColor(getResources().getColor(R.color.color_bg_choose_city_zimu_selected));
		}
		
		// tag 按照字母顺序排序
		int pos = sAdapter.getPositionForSection(index) ;
		if (pos != -1) {
			// Puts the section's header row at the top edge of the list.
			listCity.setSelectionFromTop(pos,0);
		}
	}


	/**
	 * Used when the finger lifts from the strip.
	 */
	private void clearZimuBackground() {
		for (int i = 0; i < layZimulist.getChildCount(); i++) {
			View view = layZimulist.getChildAt(i);
			if (view != null) {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}
	
	/**
	 * listTag is cleared before getCityMap, which appends the new letters. Then each sorted tag
	 * yields a header row followed by its city rows. For tags [B, S] the rows are "B,0,B",
	 * "B,101,Beijing", "S,1,S", "S,201,Shanghai". A null input leaves listCitys empty and does not
	 * update the adapter.
	 */
	private void initCitysData(List<BrivezoCity> citys) {
		if (citys == null) {
			listCitys = new ArrayList<String>();
		}else {
			if (listCitys == null) {
				listCitys = new ArrayList<String>();
			}
			
			if (listTag == null) {
				listTag = new ArrayList<String>();
			}
			
			listTag.clear();
			listCitys.clear();
			
			Map<String, List<BrivezoCity>> map = getCityMap(citys);
			if (map == null) {
				return ;
			}
			
			int tagCount = 0 ;
			for (String tag : listTag){
				List<BrivezoCity> list = map.get(tag);
				if (list != null) {
					// A header's middle field holds the running group count, not a city id;
					// headers are recognised by their name being a tag.
					listCitys.add(tag + "," + tagCount + "," + tag);
					
					for (int i = 0 ; i < list.size(); i++) {
						BrivezoCity city = list.get(i) ;
						listCitys.add(tag + "," + city.getCityId() + "," + city.getCityName());
					}
					tagCount++;
				}
			}
			
			sAdapter.setCitysData(listCitys);
			sAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Groups cities by getCityZimu, keeping server order within each group. The HashSet adds each
	 * letter once to listTag, and the String sort puts "#" (char 35) before "A".
	 */
	private Map<String, List<BrivezoCity>> getCityMap(List<BrivezoCity> citys) {
		if (citys == null) {
			return null ;
		}else {
			
			Map<String, List<BrivezoCity>> cityMap = new HashMap<String, List<BrivezoCity>>();
			
			Set<String> tags = new HashSet<String>();
			
			for (int i = 0 ; i < citys.size(); i++) {
				BrivezoCity city = citys.get(i) ;
				String zimu = getCityZimu(city);
				tags.add(zimu);
				if (!cityMap.containsKey(zimu)) {
					cityMap.put(zimu, null);
				}
				
				List<BrivezoCity> cityList = cityMap.get(zimu);
				if (cityList == null) {
					cityList = new ArrayList<BrivezoCity>();
				}
				cityList.add(city);
				cityMap.put(zimu, cityList);
			}
			
			if (listTag == null) {
				listTag = new ArrayList<String>();
			}
			
			for(String tag : tags) {
				listTag.add(tag);
			}
			
			Collections.sort(listTag);
			
			return cityMap ;

		}
		
	}
	
	/**
	 * "beijing" gives "B"; a null or empty pinyin gives "#".
	 */
	private String getCityZimu(BrivezoCity city) {
		
		String pinyin = city.getCityPinyin();
		if (pinyin == null || "".equals(pinyin)) {
			return "#" ;
		}else {
			return city.getCityPinyin().substring(0 , 1).toUpperCase() ;
		}
	}
	
	/**
	 * Linear scan returning the first city with an equal id; it returns null when the list has not
	 * loaded or no city matches.
	 */
	private BrivezoCity getCityById(String id) {
		if (citys != null) {
			for (int i = 0 ; i < citys.size(); i++) {
				if (citys.get(i).getCityId().equals(id)) {
					return citys.get(i);
				}
			}
			return null ;
		}else {
			return null ;
		}
	}
	
	/**
	 * Walks rows from last to first, so each letter ends up mapped to its smallest row, which is
	 * its group header. Letters outside A–Z collapse into "#". For the rows in initCitysData's
	 * example, alphaIndexer becomes {B:0, S:2} and sections becomes [B, S].
	 */
	private void initSections(final List<String> items) {
		 alphaIndexer = new HashMap<String,Integer>();    
         for(int i = items.size() - 1; i >= 0; i--) {    
              String ch = items.get(i).substring(0, 1).toUpperCase();    
              if (ch.charAt(0) > 'Z' || ch.charAt(0) < 'A') {
            	  ch = "#" ;
              }
              alphaIndexer.put(ch, i);    
         }    
         
         Set<String> sectionLetters = alphaIndexer.keySet(); //获取索引对应的字母   
         ArrayList<String> sectionList = new ArrayList<String>();    
         for (Iterator<String> iterator = sectionLetters.iterator(); iterator.hasNext();) {    
             sectionList.add(iterator.next());    
         }  
         
         // sort 排序
         Collections.sort(sectionList);
         sections = new String[sectionList.size()];   
         sectionList.toArray(sections);
         
	}



	/**
	 * Backs the grouped list with the row strings and provides the SectionIndexer used by util.
	 */
	private class AdapterCity extends BaseAdapter implements 
	SectionIndexer , View.OnClickListener {

		private Context mContext ; 
		
		private List<String> data ;
		
		public AdapterCity(Context context) {
			this.mContext = context ;
			
			data = new ArrayList<String>();
			
			// An empty list leaves sections empty and alphaIndexer non-null before any data
			// arrives.
			initSections(data);
		}
		
		/**
		 * Keeps the given list itself, so it is listCitys, and rebuilds sections from it; null
		 * becomes an empty list and leaves the old sections in place.
		 */
		public void setCitysData (List<String> data) {
			if (data == null) {
				this.data = new ArrayList<String>();
			}else {
				this.data = data ;
				initSections(data);
			}
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size() ;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row, which disables the
			// header rows.
			return false ;
		}

		@Override
		public boolean isEnabled(int position) {
			// a row is "tag,id,name" and a header's name is its tag
			return !listTag.contains(getItem(position).split(",")[2]) ;
		}

		@Override
		public String getItem(int position) {
			return data == null ? "" : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view may have been a header or a city row, so every call sets both
			// visibilities.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choose_city, null);
			}
			
			String city = data.get(position);
			String[] arr = city.split(",");
			String cityId = arr[1];
			String cityName = arr[2];
			
			LinearLayout layCity = (LinearLayout) convertView.findViewById(R.id.lay_city);
			// The tag is the whole row string, so onClick can split out the id and name.
			layCity.setTag(city);
			layCity.setOnClickListener(this);
			
			TextView txtGroupListItem = (TextView) convertView.findViewById(R.id.group_list_item_text) ;
			TextView txtCityName = (TextView) convertView.findViewById(R.id.txt_city_name);
			RadioButton checkCity = (RadioButton) convertView.findViewById(R.id.check_city);
			checkCity.setTag(city);
			checkCity.setOnClickListener(this);
			
			if (listTag.contains(cityName)) {
				txtGroupListItem.setVisibility(View.VISIBLE);
				layCity.setVisibility(View.GONE);
				txtGroupListItem.setText(cityName);
			}else {
				
				txtGroupListItem.setVisibility(View.GONE);
				layCity.setVisibility(View.VISIBLE);
				
				txtCityName.setText(cityName);
				// The checked state is set both ways because a recycled radio button keeps its old
				// state.
				if (cityId.equals(selectedCityId)) {
					checkCity.setChecked(true);
				}else {
					checkCity.setChecked(false);
				}
			}
			
			return convertView;
		}

		 @Override    
		 public int getPositionForSection(int section) {    
		     // 得到对应索引的下标  
			 if (sections == null || section > sections.length - 1 || section < 0) {
				 return -1 ;
			 }
		     String letter = sections[section];    
		     //根据下标得到该索引所在行的位置    
		     return alphaIndexer.get(letter);
		}    
		  
		  
		 @Override    
		 public int getSectionForPosition(int position) {    
		      int prePos = 0;  
		      // 获得上一个索引的位置  
		      for (int i = 0; i < sections.length; i++) {  
		        int pos = getPositionForSection(i);  
		       // 第i个索引已在position之后, position属于上一个索引  
		        if (pos > position) {  
		             break;    
		        }  
		        prePos = i;  
		      } 
		        
		       return prePos;    
		} 

		 @Override    
		 public Object[] getSections() {    
		     return sections;    
		} 
		 
		 @Override
		public void onClick(View v) {
			 // 选择 城市
				int viewId = v.getId();
				if (viewId == R.id.lay_city || viewId == R.id.check_city) {
					String selectedCity = v.getTag().toString();
					String[] arr = selectedCity.split(",");
					
					final String id = arr[1];
					final String name = arr[2];
					
					
					final BrivezoCity city = getCityById(id);
					
					// Only a city different from the app's current one rewrites the shared
					// selection. The new area has district and area ids "0" with empty names, the
					// region type becomes whole city, and the region screens are flagged to
					// reinitialise. Picking the same city only navigates back.
					if (!id.equals(BriveZoApp.getCityId())) {
						// 与上次选择的城市不同
						selectedCityId = id ;
						sAdapter.notifyDataSetChanged();
						// 更新Area 对象
						BrivezoArea area = new BrivezoArea();
						area.setCityId(id);
						area.setCityName(name);
						area.setCityPoint(city.getCityPoint());
						
						area.setDistrictId("0");
						area.setDistrictName("");
						
						area.setAreaId("0");
						area.setAreaName("");
						
						BriveZoApp.mySelectedArea = area ;
						BriveZoApp.setNearestHotelRefresh = true ;
						BMapUtil.saveMySelectedArea(area);
						
						ActivitySubRegionArea.needInit = true ;
						ActivitySubRegionDistrict.needInit = true ;
						BriveZoApp.sRegionType = BriveZoApp.RegionType.WholeCity ;
						ActivitySubExplore.resetMapOverlayPopupWindows();
					}
					
					// Navigation is posted to run 10 ms later on the handler instead of inside the
					// click callback.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							backToActivityMain();
						}
					} , 10);
				}
			} 
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// The first touch on the strip jumps to a letter at once.
		util(e);
		
		
		return false ;
	}



	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
		Log.v(" >>>>>>>> onLongPress >> ");
		
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// e2 is the latest move event, so the selection follows the finger.
		util(e2);
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		Log.v(" >>>>>>>> onShowPress >> ");
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch down allows the floating letter again; touch up clears the highlight and hides the
		// letter. Every event is passed to the detector, and its result is returned.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			visible = true ;
			hideZimuSelected = false ;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hideZimuSelected = true ;
			clearZimuBackground();
			txtSelectedZimu.setVisibility(View.GONE);
		}
		return myGesture.onTouchEvent(event) ;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			
			// Same rule as the hardware back key in onKeyDown.
			if (navigateToActivityMain) {
				Toast.makeText(this, "必须选择城市", Toast.LENGTH_SHORT).show();
			}else {
				backToActivityMain();
			}
			break;
		case R.id.btn_clear:
			edtSearch.setText("");
			break ;
		default:
			break;
		}
	}
	
	/**
	 * 根据 {@code ActivityMain#sStack} 判断是否需要重新初始化 MainActivity
	 */
	public void backToActivityMain() {
		// A city has been chosen: when this list is shown again, back may leave it.
		navigateToActivityMain = false;
		// Without the extra, the next onResume pre-checks the app's current city instead of "-1".
		getIntent().removeExtra("navigate_to_activity_main");
		// If the main activity is gone or its stack is empty, it is started in a new task and this
		// screen finishes; otherwise ActivityMain.showActivityPre is called.
		if (ActivityMain.Instance == null || ActivityMain.sStack.isEmpty()) {
			Intent intent = new Intent(this, ActivityMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}else {
			ActivityMain.showActivityPre();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false ;
		// Back is always consumed here; other keys get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (navigateToActivityMain) {
				Toast.makeText(this, "必须选择城市", Toast.LENGTH_SHORT).show();
			}else {
				backToActivityMain();
			}
			b = true ;
		}else {
			b = super.onKeyDown(keyCode, event);
		}
		return b ;
	}
	
	@Override
	public void releaseToRefresh() {
		// 下拉松手即刷新
		sendQueryCityRequest();
	}


	@Override
	public void notifyClickStateDirty() {
		
	}


	@Override
	public void loadMore() {
		
	}

	/**
	 * Backs the filtered list with BrivezoCity objects from searchCity; position 0 is a header
	 * row.
	 */
	public class AdapterSearch extends BaseAdapter implements View.OnClickListener{

		private List<BrivezoCity> data ;
		private Context mContext ;
		
		public AdapterSearch(Context context) {
			this.mContext = context ;
		}
		
		public void setData(List<BrivezoCity> data) {
			// A null from searchCity becomes an empty list, so getCount is 0 and not even the
			// header shows.
			if (data == null) {
				this.data = new ArrayList<BrivezoCity>();
			}else {
				this.data = data ;
			}
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size() ;
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choose_city, null);
			}
			LinearLayout layCity = (LinearLayout) convertView.findViewById(R.id.lay_city);
			TextView txtGroup = (TextView) convertView.findViewById(R.id.group_list_item_text);
			TextView txtName = (TextView) convertView.findViewById(R.id.txt_city_name);
			RadioButton checkCity = (RadioButton) convertView.findViewById(R.id.check_city);
			// 第一项为分组标题
			if (position == 0) {
				txtGroup.setVisibility(View.VISIBLE);
				layCity.setVisibility(View.GONE);
				txtGroup.setText("搜索结果");
			}else {
				txtGroup.setVisibility(View.GONE);
				layCity.setVisibility(View.VISIBLE);
				
				// data includes the placeholder, so a list position maps directly to a data index.
				BrivezoCity city = data.get(position);
				
				txtName.setText(city.getCityName());
				layCity.setTag(city);
				layCity.setOnClickListener(this);
				checkCity.setTag(city);
				checkCity.setOnClickListener(this);
				if (city.getCityId().equals(selectedCityId)) {
					checkCity.setChecked(true);
				}else {
					checkCity.setChecked(false);
				}
			}
			
			return convertView ;
		}

		@Override
		public void onClick(View v) {
			// 选择 城市
			int viewId = v.getId();
			if (viewId == R.id.lay_city || viewId == R.id.check_city) {
				
				// Here the tag is the BrivezoCity itself.
				final BrivezoCity selectedCity = (BrivezoCity) v.getTag();
				
				final String id = selectedCity.getCityId() ;
				
				// Same rules as AdapterCity.onClick, but the row tag here is the BrivezoCity itself
				// rather than a "tag,id,name" string.
				if (!id.equals(BriveZoApp.getCityId())) {
					// 与上次选择的城市不同
					selectedCityId = id ;
					// The search adapter is the one on screen, so it is the one redrawn to move
					// the check mark.
					sAdapterSearch.notifyDataSetChanged();
					// 更新Area 对象
					BrivezoArea area = new BrivezoArea();
					area.setCityId(id);
					area.setCityName(selectedCity.getCityName());
					area.setCityPoint(selectedCity.getCityPoint());
					
					area.setDistrictId("0");
					area.setDistrictName("");
					
					area.setAreaId("0");
					area.setAreaName("");
					
					BriveZoApp.mySelectedArea = area ;
					BriveZoApp.setNearestHotelRefresh = true ;
					BMapUtil.saveMySelectedArea(area);
					
					ActivitySubRegionArea.needInit = true ;
					ActivitySubRegionDistrict.needInit = true ;
					BriveZoApp.sRegionType = BriveZoApp.RegionType.WholeCity ;
					ActivitySubExplore.resetMapOverlayPopupWindows();
				}
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						backToActivityMain();
					}
				} , 10);
			}
		}
	}
}
