/*
 * Abstract base for a tabbed screen. A subclass gives the layout id and fills a TabInfo list, and
 * this class wires a ViewPager, a FragmentPagerAdapter and a PagerSlidingTabStrip around that
 * list. onCreateView inflates the layout, and onActivityCreated calls initViews, which asks
 * supplyTabs for the tabs and the starting index and builds the pager only if at least one tab
 * came back. The adapter keeps the same list object as mTabs, so tabs added later show up after
 * notifyDataSetChanged. Each TabInfo creates its page fragment lazily by reflection and caches it.
 */
package com.elnolio.commonapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.HLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class IndicatorFragment extends Fragment implements ViewPager.OnPageChangeListener {
	public static final String EXTRA_TAB = "tab";
	public static final String EXTRA_QUIT = "extra.quit";
	
	HLog log = new HLog(this.getClass().getSimpleName());
	protected PagerSlidingTabStrip mIndicator;
	protected ViewPager mPager;
	protected int mCurrentTab = 0;
	/**
	 * Stays -1 until initViews or addTabInfos builds the pager. After that it is updated only when
	 * scrolling settles.
	 */
	protected int mLastTab = -1;

	/**
	 * MyAdapter is given this same list object, not a copy.
	 */
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected MyAdapter myAdapter = null;
	private DisplayMetrics dm;
	
	/**
	 * Set in onCreateView. initViews and addTabInfos look up the pager and indicator inside it, so
	 * they need it to be inflated first.
	 */
	View root;

	/**
	 * Holds one tab's data and its cached page fragment. Only id, name, icon, notifyChange and
	 * periodsItem go through a Parcel; link_id, pic, type, hasTips, fragment and fragmentClass do
	 * not.
	 */
	public static class TabInfo implements Parcelable {
		private String name = null;
		private int id;
		private int icon;
		private String type;
		private int link_id;
		private String pic;
		private ArrayList<Map<String, Object>> periodsItem;

		public boolean hasTips = false;
		public Fragment fragment = null;
		public boolean notifyChange = false;
        public Class fragmentClass = null;
		
		public TabInfo(int id, String name, int icon, Class clazz) {
			this.name = name;
			this.id = id;
			this.icon = icon;
			this.fragmentClass = clazz;
		}
		
		public TabInfo(int id, String name,  int link_id,String pic,String type, Class clazz) {
			this.name = name;
			this.id = id;
			this.link_id = link_id;
			this.pic = pic;
			this.type = type;
			this.fragmentClass = clazz;
		}

		public TabInfo(int id, String name, Class clazz) {
			// Delegates with icon 0.
			this(id, name, 0, clazz);
		}
		
		public TabInfo(int id, String name, boolean hasTips, Class clazz) {
			this(id, name, 0, clazz);
			this.hasTips = hasTips;
		}
		
		public TabInfo(int id, String name, ArrayList<Map<String, Object>> periodsItem, Class clazz) {
			this(id, name, 0, clazz);
			this.periodsItem = periodsItem;
		}
		
		

		public ArrayList<Map<String, Object>> getPeriodsItem() {
			return periodsItem;
		}

		public void setPeriodsItem(ArrayList<Map<String, Object>> periodsItem) {
			this.periodsItem = periodsItem;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public int getLink_id() {
			return link_id;
		}

		public void setLink_id(int link_id) {
			this.link_id = link_id;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getIcon() {
			return icon;
		}

		

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * fragmentClass needs a public no-argument constructor. If reflection throws, fragment
		 * stays null, null is returned, and the next call tries again. The tab's fields become
		 * arguments, and icon is passed under the key "special_id".
		 */
		public Fragment createFragment() {
			if (fragment == null) {
				try {
					fragment = (Fragment) (fragmentClass.getConstructor().newInstance());
					Bundle bundle = new Bundle();
					bundle.putString("name", getName());
					bundle.putString("pic", getPic());
					bundle.putString("type", getType());
					bundle.putInt("link_id", getLink_id());
					bundle.putInt("id", getId());
	        		bundle.putInt("special_id", getIcon());
					bundle.putSerializable("items", getPeriodsItem());
					fragment.setArguments(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				return fragment;
		}
		
		/**
		 * Reads in exactly the order writeToParcel writes: id, name, icon, notifyChange as 1/0,
		 * then periodsItem. Changing one side without the other misaligns every later field.
		 */
		public TabInfo(Parcel p) {
			id = p.readInt();
			name = p.readString();
			icon = p.readInt();
			notifyChange = p.readInt() == 1;
			periodsItem = (ArrayList<Map<String, Object>>) p.readSerializable();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
			dest.writeInt(icon);
			dest.writeInt(notifyChange ? 1 : 0);
			dest.writeSerializable(periodsItem);
		}

		public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
			@Override
			public TabInfo createFromParcel(Parcel source) {
				return new TabInfo(source);
			}

			@Override
			public TabInfo[] newArray(int size) {
				return new TabInfo[size];
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(getMainViewResId(), container, false);
		return root;
	}
	
	
	public MyAdapter getMyAdapter() {
		return myAdapter;
	}

	public void setMyAdapter(MyAdapter myAdapter) {
		this.myAdapter = myAdapter;
	}

	public PagerSlidingTabStrip getIndicator() {
		return mIndicator;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	/**
	 * Tears down the adapter and pager only when tabs exist. When none were ever supplied, only
	 * super.onDestroy runs.
	 */
	@Override
	public void onDestroy() {
		if (mTabs != null && mTabs.size() > 0) {
			mTabs.clear();
			mTabs = null;
			myAdapter.notifyDataSetChanged();
			myAdapter = null;
			mPager.setAdapter(null);
			mPager = null;
			mIndicator = null;
		}
		super.onDestroy();
	}
	
	protected abstract int getMainViewResId();
	
	/**
	 * Fills the given list and returns the index of the tab to select first.
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);
	
	private final void initViews() {
	
		// A view built again (e.g. back from the back stack) supplies its tabs afresh, not twice.
		mTabs.clear();
		// The returned index is used as is. It must be less than the number of tabs added, or
		// setCurrentItem clamps it.
		mCurrentTab = supplyTabs(mTabs);
		System.out.println("fyk-------tab-----"+mCurrentTab);
		if (mTabs != null && mTabs.size() > 0) {
			myAdapter = new MyAdapter(getChildFragmentManager(), mTabs);
			mPager = root.findViewById(R.id.pager);
			mPager.setAdapter(myAdapter);
			mPager.setOnPageChangeListener(this);
			// The limit equals the tab count, so the pager keeps every page alive. With 5 tabs, up
			// to 5 pages on each side of the current one stay created.
			mPager.setOffscreenPageLimit(mTabs.size());
			mIndicator = root.findViewById(R.id.pagerindicator);
			mIndicator.setViewPager(mPager);
			setTabsValue();
			// 设置当前选中项
			mPager.setCurrentItem(mCurrentTab);
			mLastTab = mCurrentTab;
		}
	}

	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		mIndicator.setShouldExpand(true);
		// 设置Tab的分割线颜色
		mIndicator.setDividerColor(Color.GRAY);
		// 设置Tab底部线的高度
		mIndicator.setUnderlineHeight(1);
		// 设置Tab Indicator的高度
		mIndicator.setIndicatorHeight(4);
		// 设置Tab标题文字的大小
		mIndicator.setTextSize(40);
		// 设置Tab Indicator的颜色
		mIndicator.setIndicatorColor(Color.parseColor("#f10000"));
		// 设置选中Tab文字的颜色
		mIndicator.setSelectedTextColor(Color.parseColor("#f10000"));
		mIndicator.setTabBackground(0);
		// Applied last, after the colours and sizes above.
		mIndicator.setTabPaddingLeftRight(18);
	}

	/**
	 * Does nothing before the indicator exists, that is, before initViews found at least one tab.
	 */
	public void setShouldExpand(Boolean bool) {
		if (mIndicator != null)
			mIndicator.setShouldExpand(bool);
	}
	
	
	
	/**
	 * Needs myAdapter to exist already, so call it only after the pager was built. Use addTabInfos
	 * when the initial tab list may have been empty.
	 */
	public void addTabInfo(TabInfo info){
		mTabs.add(info);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * The new tabs are added first. If supplyTabs gave none, so no adapter exists yet, this builds
	 * the pager around the now non-empty list, just as initViews does.
	 */
	public void addTabInfos(ArrayList<TabInfo> arrs) {
		mTabs.addAll(arrs);
		if (myAdapter == null) {
			if (mTabs != null && mTabs.size() > 0) {
				myAdapter = new MyAdapter(getChildFragmentManager(), mTabs);
				mPager = root.findViewById(R.id.pager);
				mPager.setAdapter(myAdapter);
				mPager.setOnPageChangeListener(this);
				mPager.setOffscreenPageLimit(mTabs.size());
				mIndicator = root.findViewById(R.id.pagerindicator);
				mIndicator.setViewPager(mPager);
				setTabsValue();
				// 设置当前选中项
				mPager.setCurrentItem(mCurrentTab);
				mLastTab = mCurrentTab;
			}
		}
		myAdapter.notifyDataSetChanged();
	}
	
	private void setOverflowShowingAlways() {
	}

	/**
	 * Reads the fragment's tab list directly. Any change to mTabs must be followed by
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		ArrayList<TabInfo> tabs = null;

		public MyAdapter(FragmentManager fm, ArrayList<TabInfo> tabs) {
			super(fm);
			this.tabs = tabs;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).getName();
		}

		@Override
		public Fragment getItem(int position) {
			if (tabs != null && position < tabs.size()) {
				TabInfo info = tabs.get(position);
				if (info == null) {
					return null;
				}
				return  info.createFragment();
			}
			return null;
		}

		@Override
		public int getCount() {
			return (tabs != null && tabs.size() > 0) ? tabs.size() : 0;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter first reuses a fragment already in the FragmentManager for this
			// position and calls getItem only when none exists. Storing the result makes the tab
			// cache the fragment actually shown, including one restored after recreation.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
			tabs.get(position).fragment = fragment;
			return fragment;
		}
		
		/**
		 * Reporting every page as gone makes each notifyDataSetChanged re-instantiate all pages,
		 * so renamed or added tabs are picked up.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		// getItem returns the tab's cached fragment through createFragment, so the hint goes to
		// the shown page rather than to a new instance.
		myAdapter.getItem(position).setUserVisibleHint(true);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mLastTab = mCurrentTab;
		}
	}
	
	/**
	 * Linear scan that returns the first tab with a matching id, or null.
	 */
	protected TabInfo getTabById(int id) {
		if(mTabs==null)return null;
		int size = mTabs.size();
		for(int i=0;i<size;i++) {
			TabInfo info = mTabs.get(i);
			if(info.getId()==id) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Every tab whose id matches moves the pager, so the last match wins. With no match, the
	 * current page stays.
	 */
	public void navigate(int section) {
		int size = mTabs.size();
		for(int i=0;i<size;i++) {
			if(mTabs.get(i).getId()==section) {
				mPager.setCurrentItem(i);
			}
		}
	}
}
