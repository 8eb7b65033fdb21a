/*
 * Hosts four bottom-navigation fragments in one frame and a right-side sliding menu, and routes
 * push extras to detail screens. onCreate reads tag lists from the launching intent's extras and
 * creates the fragments and the menu. It starts MyService, registers with EventBus (undone in
 * onDestroy) and requests splash data. The menu lives in the application-wide static
 * DwydApplcation.menu, so it is reused if already present and cleared on destroy. Tabs switch by
 * hiding and showing fragments, and lastfragment records which one is visible. Back must be
 * pressed twice within one second to finish.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.LevelFirstAdapter;
import com.elnolio.commonapp.adapter.LevelSecondAdapter;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.service.MyService;
import com.elnolio.commonapp.ui.SecondFragment;
import com.elnolio.commonapp.ui.ThirdFragment;
import com.elnolio.commonapp.ui.home.FirstFragment;
import com.elnolio.commonapp.ui.user.UserFragment;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.StatusBarUtil;
import com.elnolio.commonapp.widget.GridViewNoDoubleClickListener;
import com.elnolio.commonapp.widget.LineGridView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View view;
	private ListView mLevelFirstListView;
	private LineGridView mLevelSecondListView;
	private LevelFirstAdapter mFirstAdapter;
	private LevelSecondAdapter mSecondAdapter;
	private ArrayList<HashMap<String, Object>> mSecondListData;

	private FirstFragment homeFragment;
	private SecondFragment serviceFragment;
	private ThirdFragment areaFragment;
	private UserFragment userFragment;
	private Fragment[] fragments;
	public int lastfragment = 0;
	private FrameLayout mainFrame;

	/**
	 * Last push target id and type, overwritten by getPush and onNewIntent before each routing
	 * decision.
	 */
	String id, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.code_text_color));

		setContentView(R.layout.activity_main);
		EventBus.getDefault().register(this);

		Intent msgIntent = new Intent(this, MyService.class);
		startService(msgIntent);

		// Must run before initSlideMenu, because initData fills the menu lists from allTagList
		// read here.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			taglist = (ArrayList<HashMap<String, String>>) bundle.get("taglist");
			allTagList = (ArrayList<HashMap<String, Object>>) bundle.get("allTagList");
			videoTagList = (ArrayList<HashMap<String, Object>>) bundle.get("videoTagList");
		}

		homeFragment = new FirstFragment();
		serviceFragment = new SecondFragment();
		areaFragment = new ThirdFragment();
		userFragment = new UserFragment();
		// Array order defines the tab indices used by switchFragment and lastfragment: 0 home, 1
		// service, 2 area, 3 user.
		fragments = new Fragment[]{homeFragment, serviceFragment, areaFragment, userFragment};

		mainFrame = findViewById(R.id.ll_frameLayout);
		// Home is added here, so lastfragment starting at 0 matches the visible fragment and later
		// switches find it already added.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_frameLayout, homeFragment)
				.show(homeFragment)
				.commit();
		BottomNavigationView navView = findViewById(R.id.nav_view);

		navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		List<View> viewList = new ArrayList<>();
		viewList.add(findViewById(R.id.itemhome));
		viewList.add(findViewById(R.id.itemservice));
		viewList.add(findViewById(R.id.itemarea));
		viewList.add(findViewById(R.id.itemuser));
		clearToast(viewList);
		initSlideMenu();
		CommonRequest.getSplashImagesData(this, Constant.User.ApnToken);

		//是否开启悼念模式
		if (Constant.IS_BLACK_WHITE) {
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 maps every color to gray; painting the decor view through a hardware
			// layer with this filter turns the whole window black and white.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}
		// Handles push extras from the launching intent, once: a recreated activity already opened
		// them. Intents delivered later to this running instance go through onNewIntent instead.
		if (savedInstanceState == null) {
			getPush();
		}

	}

/**
 * 移除底部导航栏的长点击事件 防止系统原生toast提示问题
 * @param vList
 */
public static void clearToast(List<View> vList) {

	// Each view gets a listener that consumes the long click by returning true, so the default
	// long-press handling never runs.
	for(int i=0;i<vList.size();i++){

		vList.get(i).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {


				return true;
			}
		});
	}
	

}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Pushes arriving while this instance runs are routed here. Type "1" opens repair details,
		// "2" opens community management, and any other type or null opens nothing.
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		System.out.println("dwydlogpush--onNewIntent-" + id);

		Intent send_intent = null;
		if (type != null && "1".equals(type)) {
			send_intent = new Intent(this, RepairDetailInfoActivity.class);
		} else if (type != null && "2".equals(type)) {
			send_intent = new Intent(this, ManageCommunityActivity.class);
		}
		if (send_intent != null) {
			send_intent.putExtra("id", id);
			send_intent.putExtra("type", type);
			// The target activity receives isFromReceiver=true alongside the id and type; NEW_TASK
			// is added to the launch flags.
			send_intent.putExtra("isFromReceiver", true);
			send_intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(send_intent);
		}

	}

	private void getPush() {
		// Same routing as onNewIntent, but reads the extras of the intent that created this
		// activity.
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		Log.e("", "fyk---id-MainActivity---" + id + "----type----=" + type);

		Intent send_intent = null;
		if (type != null && "1".equals(type)) {
			send_intent = new Intent(this, RepairDetailInfoActivity.class);
		} else if (type != null && "2".equals(type)) {
			send_intent = new Intent(this, ManageCommunityActivity.class);
		}
		if (send_intent != null) {
			send_intent.putExtra("id", id);
			send_intent.putExtra("type", type);
			send_intent.putExtra("isFromReceiver", true);
			send_intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(send_intent);
		}

	}


	/**
	 * Switches fragments based on the item selected in the Bottom Navigation View. Selecting the home
	 * item also refreshes the home fragment's data.
	 */
	private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {


		@Override
		public boolean onNavigationItemSelected(MenuItem item) {


			// Home calls changeData on every selection, even when home is already shown. The other
			// tabs only switch when they are not already current. Returning true marks the item as
			// selected.
			switch (item.getItemId()) {
				case R.id.itemhome:
					homeFragment.changeData();
					if (lastfragment != 0) {
						switchFragment(lastfragment, 0);
					}

					return true;
				case R.id.itemservice:

					if (lastfragment != 1) {
						switchFragment(lastfragment, 1);
					}
					return true;
				case R.id.itemarea:

					if (lastfragment != 2) {
						switchFragment(lastfragment, 2);
					}

					return true;
				case R.id.itemuser:

					if (lastfragment != 3) {
						switchFragment(lastfragment, 3);
					}

					return true;
				default:
					return false;
			}


		}

	};

	public void switchFragment(int lastfragment, int index) {
		// Home and user tabs use the code_text_color status bar, while service and area use white;
		// e.g. index 2 gives white.
		if (index == 0 || index == 3) {
			StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.code_text_color));
		} else {
			StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The fragment hidden is the one recorded in the field this.lastfragment.
		transaction.hide(fragments[this.lastfragment]);
		// Fragments other than home are added lazily on first selection; later selections only
		// show them again.
		if (!fragments[index].isAdded()) {

			transaction.add(R.id.ll_frameLayout, fragments[index]);

		}
		// commitAllowingStateLoss avoids an exception if the switch happens after state was saved,
		// at the cost of that transaction possibly not being restored.
		transaction.show(fragments[index]).commitAllowingStateLoss();

		// Recorded after the commit, so the next switch hides this fragment. Example: switching 0
		// to 2 hides home, adds area if needed, shows it and stores 2.
		this.lastfragment = index;
	}

	public void gotoSearchActivity(View view) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	public void showSlideMenu(View view) {

		// The menu is null after onDestroy, so a call then does nothing.
		if (DwydApplcation.menu != null) {
			DwydApplcation.menu.showMenu(true);
		}
	}

	/**
	 * 快速查找弹窗功能
	 */
	private void initSlideMenu() {

		// Reuses a menu left in the static field; onDestroy clears it, so normally each new
		// MainActivity builds its own.
		if (DwydApplcation.menu == null)
			DwydApplcation.menu = new SlidingMenu(
					getApplicationContext());

		DwydApplcation.menu.setMode(SlidingMenu.RIGHT);

		// With no touch mode above, the menu cannot be swiped open from the content and opens only
		// through showSlideMenu. The fullscreen behind mode lets a swipe anywhere on the open menu
		// close it.
		DwydApplcation.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		DwydApplcation.menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
		DwydApplcation.menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		DwydApplcation.menu.setFadeDegree(0.35f);

		// Inflating against the menu with attachToRoot false gives the view the menu's layout
		// params without adding it; setMenu adds it below.
		view = LayoutInflater.from(this).inflate(R.layout.leftmenu, DwydApplcation.menu,
				false);

		// a.设置自定义的布局文件
		mLevelFirstListView = view.findViewById(R.id.list1);
		mLevelSecondListView = view.findViewById(R.id.list2);
		btnClose = view.findViewById(R.id.title_right);

		btnClose.setOnClickListener(this);

		DwydApplcation.menu.setMenu(view);

		// 2.初始化SlidingMenu的设置，把SlidingMenu和当前的activity关联
		// 参数1：SlidingMenu的对象
		// 参数2：设置SlidingMenu悬浮在当前界面的上面
		DwydApplcation.menu.attachToActivity(MainActivity.this,
				SlidingMenu.SLIDING_WINDOW);
		// Runs after the list views are looked up, since initData sets their adapters and click
		// listeners.
		initData();

	}

	private void initData() {

		// With no tag list, the menu lists stay empty and no click listeners are set.
		if (allTagList != null && allTagList.size() > 0) {
			if (allTagList.get(0).get("name") != null)
				title = allTagList.get(0).get("name").toString();

			mFirstAdapter = new LevelFirstAdapter(this, allTagList);
			mLevelFirstListView.setAdapter(mFirstAdapter);

			// Each first-level entry carries its second-level items under "lv2"; the menu opens on
			// entry 0.
			mSecondListData = (ArrayList<HashMap<String, Object>>) allTagList.get(0).get("lv2");
			if (mSecondListData != null && mSecondListData.size() > 0) {
				mSecondAdapter = new LevelSecondAdapter(this, mSecondListData);
				mLevelSecondListView.setAdapter(mSecondAdapter);

			}

			mLevelFirstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Highlights the tapped first-level row, then shows that entry's "lv2" items
					// and takes its name as title. Example: tapping row 2 whose "lv2" has 5 items
					// hands those 5 to the grid adapter.
					mFirstAdapter.setCurrentItem(position);
					mFirstAdapter.notifyDataSetChanged();

					mSecondListData = (ArrayList<HashMap<String, Object>>) allTagList.get(position).get("lv2");
					if (allTagList.get(position).get("name") != null)
						title = allTagList.get(position).get("name").toString();

					// If the tapped entry has no "lv2" items, the grid keeps showing the previous
					// entry's items.
					if (mSecondListData != null && mSecondListData.size() > 0) {

						if (mSecondAdapter != null)
							mSecondAdapter.setmList(mSecondListData);
						else {
							mSecondAdapter = new LevelSecondAdapter(MainActivity.this, mSecondListData);
							mLevelSecondListView.setAdapter(mSecondAdapter);
						}
					}

				}
			});

			//二级菜单点击
			mLevelSecondListView.setOnItemClickListener(new GridViewNoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});

		}

	}

	private
	ImageView btnClose;

	String title = null;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.title_right: //关闭

				if (DwydApplcation.menu != null) {
					// The close button in the menu header toggles the menu, which closes it while
					// it is open.
					DwydApplcation.menu.toggle();
				}

				break;

		}
	}

	private ArrayList<HashMap<String, String>> taglist;

	private ArrayList<HashMap<String, Object>> allTagList;
	private ArrayList<HashMap<String, Object>> videoTagList;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (DwydApplcation.menu != null) {
			// Drops the static reference so the next onCreate builds a fresh menu instead of
			// reusing one attached to this finished activity.
			DwydApplcation.menu = null;
		}
	}

	/**
	 * EventBus 2 delivers String events to this onEventMainThread method on the main thread; they
	 * are ignored.
	 */
	public void onEventMainThread(String event) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下键盘上返回按钮

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	long exitTime = 0;

	private void exitApp() {

		// 判断2次点击事件时间

		if ((System.currentTimeMillis() - exitTime) > 1000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			overridePendingTransition(0, R.anim.slide_out_right);

		}
	}
}
