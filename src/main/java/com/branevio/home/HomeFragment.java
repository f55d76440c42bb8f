/*
 * Drives the home screen: onResume calls requestHome, whose response comes back through onExchange
 * with tag 3 to handleHomeData, which stores session flags and fills the red package, message
 * badge, marquee, icon grid and banner pager. Icon and button taps either open screens directly or
 * send a second request (tag 4 for goods, 63 for group lists) whose handler opens the matching
 * screen with the parsed list. A single-thread scheduler advances currentBanner every 5 seconds
 * and posts to HomeHandler so the pager turns on the main thread, while PageChangeListener keeps
 * currentBanner and the dots in step with manual swipes. initViews must run before onResume, since
 * it creates prefs, the adapters and the timer that later calls use.
 */
package com.branevio.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevio.adapter.IconAdapter;
import com.branevio.activity.CaptureActivity1;
import com.branevio.activity.ChangeLoginNumAct;
import com.branevio.activity.EmptyActivity;
import com.branevio.activity.GroupZSActivity;
import com.branevio.activity.HallMealActivity;
import com.branevio.activity.LotteryActivity;
import com.branevio.activity.MessageActivity;
import com.branevio.activity.MothCardActivity;
import com.branevio.activity.NutritionActivity;
import com.branevio.activity.OnLineActivity;
import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.R;
import com.branevio.activity.ServiceWebViewActivity;
import com.branevio.activity.TakeMealsActivity;
import com.branevio.activity.WebviewActivity1;
import com.branevio.bean.AdvBean;
import com.branevio.bean.AdvInfo;
import com.branevio.bean.GoodTopdataBean;
import com.branevio.bean.MainIconBean;
import com.branevio.bean.MarqueeListBean;
import com.branevio.bean.MyCmpsBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.net.http.config.NetworkUtils;
import com.branevio.session.UserSession;
import com.branevio.utils.DeviceUtils;
import com.branevio.utils.SharedPrefs;
import com.branevio.view.LoadingDialog;
import com.branevio.view.MyGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
  
	/**
	 * Set by getInstance on its first call; every later call returns this same object, even after
	 * the fragment's view is destroyed.
	 */
	public static HomeFragment instance;
	/**
	 * 图片缓存的文件夹
	 */
	public static String cacheDir = "imageloader/Cache";
	private TextView nameText,marqueeText;
	private RelativeLayout marqueeLayout;
	private String marqueeId,title;
	private ImageView messageBadge;
	private LinearLayout driverCouponLayout,includeTestLayout;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * firstTime mirrors the per-user isFirstTime preference that onResume reads and handleHomeData
	 * clears; loading is set true by requestHome.
	 */
	private Boolean loading = false,refreshing = false,firstTime = true;
	/**
	 * scanable starts as "1", so the scan button opens the scanner before any home response
	 * arrives; handleHomeData overwrites it together with scanMessage, hotline and the activity
	 * fields.
	 */
	private String priceLimit = "0.0",scanable = "1",scanMessage = "",hotline = "",activityFlag,activityUrl = "";
	private HomeHandler handler;
	private LinearLayout dotContainer, redPackageLayout;
	/**
	 * Index of the banner shown: BannerTicker advances it on the scheduler thread, onPageSelected
	 * sets it from swipes, and showBanners resets it to 0.
	 */
	private int currentBanner = 0;
	/**
	 * Set false while the user drags the pager and true once it settles or goes idle; an idle
	 * state reached while it is false sends the pager back to page 0.
	 */
	private boolean autoPlay;
	private ViewPager bannerPager;		// 广告滚动的viewpager
	private ScheduledExecutorService bannerScheduler;
	
	/**
	 * Kept the same length as advList: the adapter counts advList but takes its page views from
	 * bannerViews by the same index.
	 */
	private List<ImageView> bannerViews = new ArrayList<ImageView>();
	private List<View> dotViews;  // 小圆点集合
	private BannerPagerAdapter bannerAdapter;
	private ImageLoader imageLoader;  // 图片加载
	private DisplayImageOptions imageOptions;
	private IconAdapter iconAdapter;
	private MyGridView mealGrid;
	private SharedPrefs prefs;
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private Context context;
	/**
	 * Goods type sent by requestGoodsList and read again by handleGoodsList to pick the screen:
	 * "1" opens HallMealActivity, "2" opens OptionalMealActivity.
	 */
	private String mealType = "1";
	private List<AdvInfo > advList = new ArrayList<AdvInfo>();
	private ArrayList<MarqueeListBean> marqueeList = new ArrayList<>();
	private ArrayList<MainIconBean> iconList = new ArrayList<>();
	/**
	 * canteenShow value from the last home response, passed on to the scanner screen; empty until
	 * a response arrives or when the key is absent.
	 */
	private String canteenShowValue = "";
	
	/**
	 * Creates the shared instance on the first call and returns that instance on every call.
	 */
	public static HomeFragment getInstance() {
		if (instance == null) {
			instance = new HomeFragment();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is taken again here because initViews, called next, builds the image loader,
		// prefs and adapters from it.
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_home,container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing the loading dialog and the swipe spinner keeps neither on screen while paused;
		// handleHomeData also dismisses them when a response arrives.
		LoadingDialog.getInstance().dismiss();
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner timer ends with the view it turns; initViews starts a new one for the next view.
		bannerScheduler.shutdownNow();
		bannerScheduler = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The default true lets a user with no stored flag see the red package once; the key
		// includes the user id so each account keeps its own flag.
		firstTime = prefs.getBoolean("isFirstTime"+UserSession.getInstance().getUserId(),true);
		requestHome(true);
		String phone = UserSession.getInstance().getPhone();
		// For this one fixed phone number the meal grid and driver coupon area are swapped for the
		// include_test layout, whose home_test1 and home_test3 buttons are handled in onClick.
		if (!TextUtils.isEmpty(phone) && phone.equals("13900000000")) {
			mealGrid.setVisibility(View.GONE);
			driverCouponLayout.setVisibility(View.GONE);
			includeTestLayout.setVisibility(View.VISIBLE);
			
		}else {
			includeTestLayout.setVisibility(View.GONE);
			mealGrid.setVisibility(View.VISIBLE);
			driverCouponLayout.setVisibility(View.VISIBLE);
		}
		// Concatenating with an empty string makes a null user name show as the text "null"
		// instead of passing null.
		nameText.setText(""+UserSession.getInstance().getUserName());
	}
	
	/**
	 * Sends the home request; needDialog is false for swipe refresh, where the spinner already
	 * shows progress.
	 */
	private void requestHome(Boolean needDialog){
		if(needDialog){
			LoadingDialog.getInstance().show(context, "正加载中，请稍候");
		}
		loading = true;
		// Each row is a name and value pair handed to buildParams.
		String [][] keys  = new String[4][2];
		keys[0][0] = "userId";
		keys[0][1] = UserSession.getInstance().getUserId();
		keys[1][0] = "bannerWidth";
		keys[1][1] = DeviceUtils.getScreenInfo(context).get("screenWidth").toString();
		keys[2][0] = "appVersion";
		keys[2][1] = getAppVersion();
		keys[3][0] = "chkValue";
		// The check value covers only userId and the screen width plus ApiConfig.SIGN_KEY, hashed
		// by digest and upper-cased; appVersion is sent but not part of it, so changing either
		// included value or their order changes the check value.
		keys[3][1] = digest(keys[0][1] + keys[1][1]+ApiConfig.SIGN_KEY).toUpperCase();
		// Tag 3 is what onExchange matches to route the response to handleHomeData.
		sendRequest("home/page", ApiConfig.BASE_URL,buildParams(keys), "post", null, 3,20000, context);
	}
	
	/**
	 * Created in initViews on the main thread, so its messages run there; this lets BannerTicker,
	 * which runs on the scheduler thread, move the pager through message 20.
	 */
	@SuppressLint("HandlerLeak")
	class HomeHandler extends Handler {
		
		/**
		 * A weak reference lets the fragment be collected while messages are still queued;
		 * handleMessage drops any message once it is gone.
		 */
		private WeakReference<HomeFragment> frag;

		public HomeHandler(HomeFragment fragment) {
			frag = new WeakReference<HomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			if (frag.get() == null) {
				return;
			}

			// Message 0 shows msg.obj as a toast; message 20 moves the pager to currentBanner,
			// already advanced by BannerTicker; other codes are ignored.
			switch (msg.what) {
			case 0:
				showToast(context, ""+msg.obj,2000);
				break;
			case 20:
				bannerPager.setCurrentItem(currentBanner);
				break;
			}
		}

	}
	
	/**
	 * Rebuilds advList, bannerViews and the dots from bannerList; a null or empty array yields one
	 * placeholder page backed by an empty AdvInfo.
	 */
	private void showBanners(JSONArray jsonArray) {
		try {
			ArrayList<AdvBean> beans =new ArrayList<>();
					
			if (jsonArray != null && jsonArray.length() > 0) {
				Gson gson = new Gson();
		        beans = gson.fromJson(jsonArray.toString(),new TypeToken<List<AdvBean>>(){}.getType());    	
			}
			
			// All three lists and the dot container are cleared together so their indexes stay
			// aligned with the new banner set.
			advList.clear();
			bannerViews.clear();
			dotViews.clear();
			dotContainer.removeAllViews();
			
			if(beans.size() == 0) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setBackgroundResource(R.drawable.img_load_big);
				// 保存图片信息
				bannerViews.add(imageView);
				// 设置小圆点imageview的参数
				ImageView view = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				params.rightMargin = 10;
				dotContainer.addView(view, params);
				dotViews.add(view);
				
				// The empty AdvInfo keeps advList, which sets the page count, the same length as
				// bannerViews.
				AdvInfo advInfo = new AdvInfo();
				advList.add(advInfo);
				bannerAdapter.notifyDataSetChanged();
			}else {
				try {
					if (beans != null && beans.size() > 0) {
						for (int i = 0; i < beans.size(); i++) {
							AdvBean advBean = beans.get(i);
							AdvInfo advInfo = new AdvInfo();
							advInfo.setAdv_url(advBean.getIcon());
							advInfo.setClick_url(advBean.getUrl());
							advInfo.setTitle(advBean.getMemo());
							advList.add(advInfo);
						}
						for (int i = 0; i < advList.size(); i++) {
							ImageView imageView = new ImageView(context);
							// Each image loads asynchronously with imageOptions, which shows
							// img_load_big while loading and when the URL is empty or the load
							// fails.
							imageLoader.displayImage(advList.get(i).getAdv_url(),imageView,imageOptions);
							// 设置图片拉伸类型
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// 保存图片信息
							bannerViews.add(imageView);
							// 设置小圆点imageview的参数
							ImageView view = new ImageView(context);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = 10;
							params.rightMargin = 10;
							dotContainer.addView(view, params);
							dotViews.add(view);
						}
					}else {
						ImageView imageView = new ImageView(context);
						imageView.setImageResource(R.drawable.img_load_big);
						bannerViews.add(imageView);
						// 设置小圆点imageview的参数
						ImageView view = new ImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = 10;
						params.rightMargin = 10;
						dotContainer.addView(view, params);
						dotViews.add(view);
						
						AdvInfo advInfo = new AdvInfo();
						advList.add(advInfo);
					}
					bannerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					ImageView imageView = new ImageView(context);
					imageView.setImageResource(R.drawable.img_load_big);
					bannerViews.add(imageView);
					// 设置小圆点imageview的参数
					ImageView view = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 10;
					params.rightMargin = 10;
					dotContainer.addView(view, params);
					dotViews.add(view);
					
					AdvInfo advInfo = new AdvInfo();
					advList.add(advInfo);
					bannerAdapter.notifyDataSetChanged();
				}
				
				// A single dot is hidden, since one page needs no indicator; otherwise dot 0 is
				// highlighted and the rest are off, so three banners give on, off, off.
				for (int i = 0; i < dotViews.size(); i++) {
					if (dotViews.size()==1) {
						dotViews.get(0).setVisibility(View.GONE);
					}else {
						if (i == 0) {
							dotViews.get(0).setBackgroundResource(R.drawable.icon_circle_focus_on);
						} else {
							dotViews.get(i).setBackgroundResource(R.drawable.icon_circle_focus_off);
						}
					}
				}
			}

			// Reset so the pager, the next tick and the dot highlight start from the first banner of
			// the new set.
			currentBanner = 0;
			// notifyDataSetChanged, with getItemPosition returning POSITION_NONE, makes the pager
			// rebuild every page from the new bannerViews.
			bannerAdapter.notifyDataSetChanged();
			bannerPager.setCurrentItem(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void onExchange( HashMap<String, String> map,
			int type) {
		// Dispatches responses by the tag each request passed to sendRequest: 3 home, 4 goods
		// list, 63 group list; other tags are ignored.
		if (type == 3) {
			handleHomeData(map);
		}else if(type ==4){
			handleGoodsList(map);
		}else if(type == 63){
			handleCmpsList(map);
		}
	}

	private void requestGoodsList() {
		LoadingDialog.getInstance().show(context, "加载中，请稍候");
		String [][] keys  = new String[3][2];
		keys[0][0] = "userId";
		keys[0][1] = UserSession.getInstance().getUserId();
		keys[1][0] = "type";
		keys[1][1] = mealType;
		keys[2][0] = "chkValue";
		// The check value hashes userId, mealType and SIGN_KEY, so it changes with the selected
		// goods type.
		keys[2][1] = digest(keys[0][1] + keys[1][1]+ApiConfig.SIGN_KEY).toUpperCase();
		sendRequest("goodsInfo/dateList",ApiConfig.BASE_URL, buildParams(keys), "post", null,4,20000, context);
	}
	
	private void handleGoodsList(HashMap<String, String> result) {
		LoadingDialog.getInstance().dismiss();
		// Only a code of "200" counts as success; any other code, or none, shows the server
		// message in a dialog.
		if (result.containsKey("code") &&"200".equals(result.get("code"))) {
			try {
				String topdataStr = ""+result.get("data");
				if (!TextUtils.isEmpty(topdataStr)) {
					JSONArray jsonArray = new JSONArray(topdataStr);
					
					Gson gson = new Gson();
					ArrayList<GoodTopdataBean> list = gson.fromJson(jsonArray.toString(),new TypeToken<List<GoodTopdataBean>>(){}.getType());
					Intent intent;
					// An empty list opens nothing; the loading dialog is already closed above, so
					// the tap simply ends.
					if (list.size()>0) {
						if (mealType.equals("1")) {
						    intent = new Intent();
							intent.setClass(context, HallMealActivity.class);
							intent.putParcelableArrayListExtra("topdatalist", list);
							intent.putExtra("title", title);
							startActivity(intent);
						} else if (mealType.equals("2")) {
							
							intent = new Intent();
							intent.setClass(context, OptionalMealActivity.class);
							// priceLimit is parsed as a double here, so the default "0.0" passes
							// 0.0; a non-numeric value would throw and be caught below, opening
							// nothing.
							intent.putExtra("priceLimit", Double.valueOf(priceLimit));
							intent.putExtra("title", title);
							intent.putExtra("mealType", mealType);
							intent.putParcelableArrayListExtra("topdatalist", list);
							startActivity(intent);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			showDialog(context, ""+result.get("message"),"提示", 100,"确认");
		}
	}
	
	private void requestCmpsList() {
		LoadingDialog.getInstance().show(context, "加载中，请稍候");
		String [][] keys  = new String[2][2];
		keys[0][0] = "userId";
		keys[0][1] = UserSession.getInstance().getUserId();
		keys[1][0] = "chkValue";
		// Here the check value covers only userId and SIGN_KEY; tag 63 sends the response to
		// handleCmpsList.
		keys[1][1] = digest(keys[0][1]+ApiConfig.SIGN_KEY).toUpperCase();
		sendRequest("tgGoods/cmpsList",ApiConfig.BASE_URL, buildParams(keys), "post", null,63,20000,context);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent;
		// position is taken as an index into iconList, the list handed to the grid's adapter.
		// title is kept in a field because the goods and group screens open later, from the
		// response handlers.
		String type = iconList.get(position).getType();
		title = iconList.get(position).getTitle();
		// Icon types not matched by any branch below do nothing.
		if (type.equals("1")|| type.equals("5")) {
			// Icon type "1" sets mealType "2" (OptionalMealActivity) and type "5" sets "1"
			// (HallMealActivity); the screen opens only after requestGoodsList's response.
			mealType =type.equals("1")?"2":"1";
			requestGoodsList();
		}else if (type.equals("2")) {
			intent = new Intent();
			intent.putExtra("title", title);
			intent.setClass(context, MothCardActivity.class);
			startActivity(intent);
		}else if (type.equals("3")) {
			intent = new Intent();
			intent.putExtra("title", title);
			intent.setClass(context, NutritionActivity.class);
			startActivity(intent);
		}else if (type.equals("4")) {
			requestCmpsList();
		}else if (type.equals("6")) {
			// Type 6 opens the activity link only when the last home response set activetyFlg to
			// "1"; otherwise it shows EmptyActivity.
			if (!activityFlag.equals("1")) {
				intent = new Intent();
				intent.putExtra("title", title);
				intent.setClass(context, EmptyActivity.class);
				startActivity(intent);
			}else{
				String lotteryUrl = activityUrl;
				// A URL ending in ExternalJump=true is handed to the system with ACTION_VIEW; any
				// other opens in LotteryActivity. The hotline and banner links follow the same
				// suffix rule.
				if(lotteryUrl.endsWith("ExternalJump=true")){
					 Uri uri = Uri.parse(lotteryUrl);
					 intent = new Intent(Intent.ACTION_VIEW,uri);
				}else{
					intent = new Intent();
					intent.putExtra("url", lotteryUrl);
					intent.setClass(context, LotteryActivity.class);
				}
				startActivity(intent);
			}
		}else if (type.equals("7")) {
			if(hotline.endsWith("ExternalJump=true")){
				 Uri uri = Uri.parse(hotline);
				 intent = new Intent(Intent.ACTION_VIEW,uri);
				 startActivity(intent);
			}else{
				intent = new Intent();
				intent.putExtra("url", ""+hotline);
				intent.setClass(context, ServiceWebViewActivity.class);
				startActivity(intent);
			}
		}else if (type.equals("11")) {
			intent = new Intent();
			intent.putExtra("title", title);
			intent.setClass(context, OnLineActivity.class);
			startActivity(intent);
		}
	}

	private void initViews(View view) {
		dotContainer = (LinearLayout) view.findViewById(R.id.jinducircelLinear);
		bannerPager= (ViewPager) view.findViewById(R.id.vp); 

		// The handler and the pager must exist before initPager, which sets the pager's adapter
		// and starts the banner timer whose ticks post to this handler.
		handler = new HomeHandler(this);
		
		initPager();
		
		// prefs is created here and read by onResume and the marquee and red package logic, so
		// initViews must run before them.
		prefs = new SharedPrefs(context, "login_user_id");

		view.findViewById(R.id.iv_redpackage).setOnClickListener(this);
		view.findViewById(R.id.iv_closeredpackage).setOnClickListener(this);
		view.findViewById(R.id.home_test1).setOnClickListener(this);
		view.findViewById(R.id.home_test3).setOnClickListener(this);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A swipe refresh skips the loading dialog and handleHomeData stops the spinner
				// when the response arrives; without a network the spinner is stopped here at
				// once.
				if (NetworkUtils.isNetworkConnected(context)) {
					requestHome(false);
				} else {
					refreshLayout.setRefreshing(false);
					showToast(context, "网络未连接", 2000);
				}
			}
		});
		// 设置刷新进度条颜色
        refreshLayout.setColorSchemeResources(R.color.nav_bg);
        marqueeLayout = (RelativeLayout) view.findViewById(R.id.rl_marque);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        marqueeText = (TextView) view.findViewById(R.id.tv_marqeetxt);
        view.findViewById(R.id.iv_marque).setOnClickListener(this);
        messageBadge =  (ImageView) view.findViewById(R.id.message_num);
        redPackageLayout = (LinearLayout) view.findViewById(R.id.ll_redpackage);
        view.findViewById(R.id.rl_message).setOnClickListener(this);
        view.findViewById(R.id.ll_takemeals).setOnClickListener(this);
        view.findViewById(R.id.ll_coupon).setOnClickListener(this);
        mealGrid = (MyGridView) view.findViewById(R.id.mygridview);
        // The adapter is built on iconList, which handleHomeData clears and refills before calling
        // notifyDataSetChanged.
        iconAdapter = new IconAdapter(context, iconList);
        mealGrid.setAdapter(iconAdapter);
        mealGrid.setOnItemClickListener(this);
        nameText.setOnClickListener(this);
        includeTestLayout =(LinearLayout) view.findViewById(R.id.include_test);
        driverCouponLayout  = (LinearLayout) view.findViewById(R.id.ll_drivercoupon);

	}

	// 首页数据
	private void handleHomeData(final HashMap<String, String> map){
		LoadingDialog.getInstance().dismiss();
		refreshLayout.setRefreshing(false);
		
		// Any JSONException, such as a missing required key read with getString or getInt, jumps
		// to the catch and skips all later steps, including the banner refresh; the optString and
		// optJSONArray reads fall back instead of throwing.
		if (map.containsKey("code") &&"200".equals(map.get("code"))) {
			try {
				JSONObject object = new JSONObject(map.get("data"));
				
				UserSession session = UserSession.getInstance();
				session.setStockShow(""+object.getString("stockShow"));
				session.setSaledShow(""+object.getString("saledShow"));
				session.setTgStockShow(""+object.getString("tgstockShow"));
				session.setTgSaledShow(""+object.getString("tgsaledShow"));

				scanable = object.getString("scanable");
				// scanMessage is the response's message, shown as a toast when the scan button is
				// pressed while scanable is not "1".
				scanMessage = ""+map.get("message");
				hotline = object.getString("hotline");
				activityFlag = object.getString("activetyFlg");
				activityUrl = object.getString("activetyUrl");
				UserSession.getInstance().setRechargeShow(object.optString("rechargeShow", ""));
				
				int cardPaying = object.getInt("cardPaying");

				// The red package shows once per user. Showing it stores isFirstTime plus the user
				// id and firstTime as false, so neither a refresh nor onResume shows it again.
				if (activityFlag.equals("1")&&firstTime)
				{
					prefs.putBoolean("isFirstTime"+session.getUserId(), false);
					firstTime = false;
					redPackageLayout.setVisibility(View.VISIBLE);
				}else
					redPackageLayout.setVisibility(View.GONE);

				// unReadMessNum must parse as an integer; the badge shows for any count above 0.
				if (Integer.valueOf(object.getString("unReadMessNum"))>0)
					messageBadge.setVisibility(View.VISIBLE);
				else
					messageBadge.setVisibility(View.GONE);
				
				// marqueeList is required, since getJSONArray throws when it is missing; if Gson
				// fails to parse it, the previous marquee list is kept.
				JSONArray jsonArray = object.getJSONArray("marqueeList");
				if (jsonArray != null) {
					Gson gson = new Gson();
					try {
						List<MarqueeListBean> beans = gson.fromJson(jsonArray.toString(),new TypeToken<List<MarqueeListBean>>(){}.getType());
						marqueeList.clear();
						marqueeList.addAll(beans);
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only the first marquee entry is shown; when the list is empty the marquee layout
				// keeps whatever visibility it had.
				if (marqueeList.size() > 0) {
					marqueeId = marqueeList.get(0).getId();
					// closeMsgId holds the ids closed through iv_marque, joined with commas. The
					// first marquee stays hidden while its id is one of those ids.
					String closedIds = ""+prefs.getString("closeMsgId");
					// Wrapping both sides in commas matches whole ids only: with closedIds
					// ",12,30" the text ",,12,30," contains ",30," so id 30 stays hidden, while id
					// 3 looks for ",3," and is shown.
					if (marqueeList.size() > 0&&!(","+closedIds+",").contains(","+marqueeId+","))
					{
						marqueeText.setText(marqueeList.get(0).getContent());
						marqueeLayout.setVisibility(View.VISIBLE);
					}else {
						marqueeLayout.setVisibility(View.GONE);
					}
				}

				// A missing or empty iconList still clears the grid, because iconList is emptied
				// and refilled from an empty list.
				JSONArray iconArray  = object.optJSONArray("iconList");
				ArrayList<MainIconBean> iconBeans  = new ArrayList<>();
				if (iconArray != null&&iconArray.length()>0) {
					
					Gson gson = new Gson();
					iconBeans =gson.fromJson(iconArray.toString(),new TypeToken<List<MainIconBean>>(){}.getType());					
				}
				iconList.clear();
				iconList.addAll(iconBeans);
				// cardPaying from the response is passed to the adapter before the redraw.
				iconAdapter.setStatus(cardPaying);
				iconAdapter.notifyDataSetChanged();
				
				canteenShowValue = object.optString("canteenShow", "");
				
				// Banners are rebuilt last, so a failure in any earlier step leaves the old
				// banners in place.
				showBanners(object.optJSONArray("bannerList"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showDialog(context, ""+map.get("message"),"提示", 100,"确认");
		}
	}
	
	private void handleCmpsList(HashMap<String, String> map) {
		LoadingDialog.getInstance().dismiss();
		if (map.containsKey("code") &&"200".equals(map.get("code"))) {
			try {
				String cmpsListStr = ""+map.get("data");
				// Any non-empty data string opens GroupZSActivity, even when the parsed array is
				// empty; data that is not a JSON array throws and is caught, opening nothing.
				if (!TextUtils.isEmpty(cmpsListStr)) {
					JSONArray cmpsListJson = new JSONArray(cmpsListStr);
					
					Gson gson = new Gson();
					ArrayList<MyCmpsBean> cmpsList = gson.fromJson(cmpsListJson.toString(),new TypeToken<List<MyCmpsBean>>(){}.getType());
					
					Intent intent = new Intent();
					intent.setClass(context, GroupZSActivity.class);
					intent.putParcelableArrayListExtra("cmpsList", cmpsList);
					intent.putExtra("title", title);
					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showDialog(context, ""+map.get("message"),"提示", 100,"确认");
		}
	}
	
	/**
	 * 初始化轮播广告
	 */
	private void initPager() {
		// The image loader is configured before ImageLoader.getInstance is used below and before
		// showBanners calls displayImage.
		initImageLoader();
		
		dotViews = new ArrayList<View>();
		// The banner options below use RGB_565, two bytes per pixel, and cache images in memory
		// and on disk.
		imageLoader = ImageLoader.getInstance();
		
		// 初始化广告图片的默认配置
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load_big)
				.showImageForEmptyUri(R.drawable.img_load_big)
				.showImageOnFail(R.drawable.img_load_big)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		// The adapter reads advList and bannerViews, which stay empty until showBanners runs, so
		// the pager starts with no pages.
		bannerAdapter = new BannerPagerAdapter();
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(new PageChangeListener());
		
		// The timer starts before any banner arrives; BannerTicker skips its ticks while
		// bannerViews is empty.
		startBannerTimer();
	}

	private void initImageLoader(){
		
		// Disk cache files go to the app's own cache directory under the cacheDir path.
		File cacheFile = StorageUtils.getOwnCacheDirectory(context, cacheDir);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		// Three loader threads take queued tasks last in, first out, so the most recently
		// requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new LruMemoryCache(12582912))
		.memoryCacheSize(12582912)
		.diskCacheSize(33554432)
		.diskCacheFileCount(100)
		.diskCache(new UnlimitedDiskCache(cacheFile))
		.threadPoolSize(3)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 开始图片轮播的定时器任务
	 */
	private void startBannerTimer(){
		
		// Starts at most one scheduler per fragment view; onDestroyView stops it. The first tick
		// comes 5 seconds after start, then one every 5 seconds.
		if(bannerScheduler == null){
			bannerScheduler = Executors.newSingleThreadScheduledExecutor();
			bannerScheduler.scheduleAtFixedRate(new BannerTicker(), 5, 5, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * ViewPager的监听方法
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		int selectedPosition = 0;
		
		@Override
		public void onPageSelected(int position) {
			// Keeping currentBanner in step with swipes makes the next tick continue from the page
			// the user chose: after a swipe to page 2 of 4, the tick moves to page 3.
			currentBanner = position;
			selectedPosition = position;
			
			for (int i = 0; i < dotViews.size(); i++) {
				if (dotViews.size() == 1) {
					// With a single dot, position can only be 0, so that dot is hidden.
					dotViews.get(position).setVisibility(View.GONE);
				} else {
					if (i == position) {
						dotViews.get(position).setBackgroundResource(R.drawable.icon_circle_focus_on);
					} else {
						dotViews.get(i).setBackgroundResource(R.drawable.icon_circle_focus_off);
					}
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag that ends in a settle passes SETTLING, which sets autoPlay back to true, so
			// IDLE keeps the page; a drag that goes straight to IDLE without settling leaves
			// autoPlay false and the pager jumps back to page 0.
			switch(state){
				case ViewPager.SCROLL_STATE_SETTLING:
					autoPlay = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					autoPlay = false;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if(!autoPlay){
						bannerPager.setCurrentItem(0);
					}
					autoPlay = true;
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * BannerPagerAdpter 轮播广告的adapter
	 */
	private class BannerPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// advList sets the page count; bannerViews must hold at least as many views for
			// instantiateItem to index.
			return advList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 返回 -2，数据刷新后重新创建页面
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			ImageView view = bannerViews.get(position);
			
			// A view kept in bannerViews may still be attached from an earlier page; it is
			// detached first because a view cannot be added to a second parent.
			if(view != null && view.getParent() != null){
				ViewPager parent = (ViewPager) view.getParent();
				parent.removeView(view);
			}
			
			((ViewPager) container).addView(view);
			// The AdvInfo is captured per page so each click uses its own link.
			final AdvInfo advInfo = advList.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only links that start with "http" after trimming react to a click; an
					// ExternalJump=true suffix opens them outside the app, any other in
					// WebviewActivity1.
					if(advInfo != null && advInfo.getClick_url()!= null && advInfo.getClick_url().trim().startsWith("http")){
						String clickUrl = advInfo.getClick_url().trim();
					    Intent	intent =new Intent();
						if (clickUrl.endsWith("ExternalJump=true")) {
							 Uri uri = Uri.parse(clickUrl);  
							 intent = new Intent(Intent.ACTION_VIEW,uri);
						} else {
							intent.setClass(context,WebviewActivity1.class);
							intent.putExtra("url", clickUrl);
						}
						HomeFragment.this.startActivity(intent);
					}
				}
			});
			
			return view;
		}
	}
	
	
	/**
	 * 定时轮播图片，通过Handler切换到主线程翻页
	 */
	private class BannerTicker implements Runnable {
		@Override
		public void run() {

			// Runs on the scheduler thread every 5 seconds: with 3 banners and currentBanner 2, (2
			// + 1) % 3 gives 0 and wraps to the first page; message 20 then moves the pager on the
			// main thread.
			synchronized (bannerPager) {
				// 广告尚未加载时跳过，避免除零异常终止定时任务
				if (bannerViews.size() > 0) {
					currentBanner = (currentBanner + 1) % bannerViews.size();
					handler.sendEmptyMessage(20);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
			case R.id.iv_redpackage:
				// The red package opens the same activity link as icon type 6, hiding itself
				// first.
				redPackageLayout.setVisibility(View.GONE);
				String lotteryUrl = activityUrl;
				if(lotteryUrl.endsWith("ExternalJump=true")){
					 Uri uri = Uri.parse(lotteryUrl);
					 intent = new Intent(Intent.ACTION_VIEW,uri);
				}else{
					intent = new Intent();
					intent.putExtra("url", lotteryUrl);
					intent.setClass(context, LotteryActivity.class);
				}
				startActivity(intent);
				
				break;
			case R.id.iv_marque:
				// Appends the shown marquee's id to closeMsgId, so ",12" becomes ",12,30" after
				// closing id 30; handleHomeData then keeps that marquee hidden.
				String closedIds = ""+prefs.getString("closeMsgId");
				closedIds += ","+marqueeId;
				prefs.putString("closeMsgId", closedIds);
				marqueeLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_closeredpackage:
				redPackageLayout.setVisibility(View.GONE);
				break;
			case R.id.tv_name:
				intent = new Intent();
				intent.setClass(context, ChangeLoginNumAct.class);
				startActivity(intent);
				break;
			case R.id.home_test1:
				// The test layout's first button always asks for goods type "2", which opens
				// OptionalMealActivity.
				mealType = "2";
				requestGoodsList();
				break;
			case R.id.home_test3:

				// Same hotline rule as icon type 7: the ExternalJump=true suffix opens outside the
				// app, any other value in ServiceWebViewActivity.
				if(hotline.endsWith("ExternalJump=true")){
					 Uri uri = Uri.parse(hotline);
					 intent = new Intent(Intent.ACTION_VIEW,uri);
					 startActivity(intent);
				}else{
					intent = new Intent();
					intent.putExtra("url", ""+hotline);
					intent.setClass(context, ServiceWebViewActivity.class);
					startActivity(intent);
				}
				
				break;
			case R.id.rl_message:
				intent = new Intent(context, MessageActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_takemeals:
				intent = new Intent();
				intent.setClass(context, TakeMealsActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_coupon:
				// Scanning needs scanable "1" from the last home response and the camera
				// permission; without the permission, requestCameraPermission asks for it and
				// opens the scanner once granted.
				if (scanable.equals("1")) {
					if (com.hjq.permissions.XXPermissions.isHasPermission(context, Manifest.permission.CAMERA)) {
						intent = new Intent(context, CaptureActivity1.class);
						intent.putExtra("canteenShow", canteenShowValue);
						startActivity(intent);
						
					} else {
						requestCameraPermission();
					}
				}else {
					showToast(context, ""+scanMessage, Toast.LENGTH_LONG);
				}
				break;
		}
	}
	
	/**
	 * Asks for the camera permission and opens CaptureActivity1 with canteenShowValue when the
	 * callback reports it granted; a denial only shows a toast.
	 */
	public void requestCameraPermission() {
		com.hjq.permissions.XXPermissions.with(getActivity())
		                     .permission(Manifest.permission.CAMERA)
		                     .request(new com.hjq.permissions.OnPermission() {
			@Override
			public void hasPermission(List<String> grantedPermission, boolean isAll) {
				//用户授权了相机权限
				Intent intent = new Intent(context, CaptureActivity1.class);
				intent.putExtra("canteenShow", canteenShowValue);
				HomeFragment.this.startActivity(intent);	
			}
			@Override
			public void noPermission(List<String> deniedPermissions, boolean quick) {
				if (quick) {
					//用户拒绝了相机权限，并且选择了不再提示
					showToast(context, "被永久拒绝授权，请手动授予权限",Toast.LENGTH_LONG);
				} else {
					showToast(context, "获取权限失败",Toast.LENGTH_LONG);
				}
			}
		});

	}

}
