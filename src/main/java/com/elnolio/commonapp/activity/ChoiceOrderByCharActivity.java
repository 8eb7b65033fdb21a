/*
 * Shows a letter-sorted pick list of either cities or communities and reports the chosen one over
 * EventBus. The int extra "index" picks the mode: 1 loads every CityBean from LitePal, and 2 loads
 * the CommunityBeans whose id_city equals the "id" extra. Each item gets an uppercase first letter
 * of its CharacterParser spelling, or "#", then the list is sorted and handed to
 * ChoiceOrderByCharAdapter. Touching a SideBar letter scrolls to the position the adapter returns
 * for it. A tap posts a "cityid" or "communityid" EventBean with the item's id and name, then
 * closes the screen.
 */
package com.elnolio.commonapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.ChoiceOrderByCharAdapter;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.widget.sidebar.CharacterParser;
import com.elnolio.commonapp.widget.sidebar.ElasticListView;
import com.elnolio.commonapp.widget.sidebar.PinyinComparator;
import com.elnolio.commonapp.widget.sidebar.PinyinComparator2;
import com.elnolio.commonapp.widget.sidebar.SideBar;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/**
 * 城市选择页面
 * 
 */
public class ChoiceOrderByCharActivity extends BaseEventActivity implements
		AdapterView.OnItemClickListener, SectionIndexer {
	/**
	 * title, id and index are filled from intent extras in initview; id is used only as the city
	 * filter in community mode.
	 */
	private String title;
	private String id;
	private int index;
	private TextView titleCenterTextView;
	private Button titleLeftButton;
	// 列表
	private ElasticListView mListView;
	// 显示无数据
	private TextView result_null;

	/**
	 * 适配器
	 */
	private ChoiceOrderByCharAdapter newAdapter;

	/** 字符转换类 */
	private CharacterParser characterParser;
	/** 排序 */
	private PinyinComparator pinyinComparator;
	private PinyinComparator2 pinyinComparator2;
	/** 字母排列栏 */
	private SideBar sideBar;
	private TextView dialog;
	/** 城市数据集 */
	private List<CityBean> itemListCitys;
	/** 社区 */
	private List<CommunityBean> itemListCommunitys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initsidebar builds the parser and comparators and initview reads the extras and finds
		// the views; initData needs both, so it must run last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_choice_orderbychar);
		initsidebar();
		initview();
		initData();
	}

	/**
	 * Any index other than 1 or 2 runs no query, so both lists stay null and the layout's default
	 * visibility is kept.
	 */
	protected void initData() {
		if (index == 1) {// 城市选择
			itemListCitys = LitePal.findAll(CityBean.class);// 查询城市
			setCityData();
		} else if (index == 2) {// 社区选择
			itemListCommunitys = LitePal.where("id_city=?", id).find(
					CommunityBean.class);// 查询社区

			setCommunityData();
		}
	}
	
	/**
	 * A null or empty list hides the list and shows result_null. Otherwise the sort letter is the
	 * spelling's first char uppercased: a spelling "beijing" gives "B", and one starting with a
	 * digit gives "#". A city whose spelling is null keeps its existing sort letter.
	 */
	protected void setCityData() {
		if (itemListCitys == null || itemListCitys.isEmpty()) {
			mListView.setVisibility(View.GONE);
			result_null.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			result_null.setVisibility(View.GONE);
			for (int i = 0; i < itemListCitys.size(); i++) {
				String pinyin = characterParser.getSpelling(itemListCitys.get(i)
						.getName_city());
				if (pinyin != null) {
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						itemListCitys.get(i)
								.setSortLetters(sortString.toUpperCase());
					} else {
						itemListCitys.get(i).setSortLetters("#");
					}
				}
			}
			// A failed sort is only printed, and the list is still shown in whatever order it was
			// left.
			try {
				// 根据字母排序
				Collections.sort(itemListCitys, pinyinComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each call builds a new adapter over the same list object, replacing any earlier one.
			newAdapter = new ChoiceOrderByCharAdapter(ChoiceOrderByCharActivity.this,
					itemListCitys);
			mListView.setAdapter(newAdapter);// 设置新数据
		}
	}

	/**
	 * Same steps as setCityData, but the spelling comes from getName and the sort uses
	 * pinyinComparator2.
	 */
	protected void setCommunityData() {
		if (itemListCommunitys == null || itemListCommunitys.isEmpty()) {
			mListView.setVisibility(View.GONE);
			result_null.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			result_null.setVisibility(View.GONE);
			for (int i = 0; i < itemListCommunitys.size(); i++) {
				String pinyin = characterParser.getSpelling(itemListCommunitys
						.get(i).getName());
				if (pinyin != null) {
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						itemListCommunitys.get(i).setSortLetters(
								sortString.toUpperCase());
					} else {
						itemListCommunitys.get(i).setSortLetters("#");
					}
				}
			}
			try {
				// 根据a-z进行排序源数据
				Collections.sort(itemListCommunitys, pinyinComparator2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			newAdapter = new ChoiceOrderByCharAdapter(
					ChoiceOrderByCharActivity.this, itemListCommunitys);
			mListView.setAdapter(newAdapter);

		}
	}

	@Override
	public void onEventMainThread(EventBean eventbean) {

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The section number is the char code of the item's sort letter, read from itemListCitys; for
	 * example "B" gives 66.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return itemListCitys.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Linear scan returning the first index whose uppercased sort letter equals section, so
	 * section 66 finds the first "B" item; -1 when no item matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < itemListCitys.size(); i++) {
			String sortStr = itemListCitys.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Quick repeated taps are dropped before anything is posted or the screen closes.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		if (index == 1) {
			EventBus.getDefault().post(
					new EventBean("cityid", itemListCitys.get(position)
							.getId_city(),
							itemListCitys.get(position).getName_city()));

		} else if (index == 2) {
			EventBus.getDefault().post(
					new EventBean("communityid",
							itemListCommunitys.get(position).getId_community(),
							itemListCommunitys.get(position).getName()));
		}

		// The screen closes after any tap that passes the guard, even when index selected no mode
		// and nothing was posted.
		finish();
		ChoiceOrderByCharActivity.this.overridePendingTransition(0,
				R.anim.slide_out_right);
	}


	private void initsidebar() {
		pinyinComparator = new PinyinComparator();
		pinyinComparator2 = new PinyinComparator2();
		characterParser = CharacterParser.getInstance();
		sideBar = findViewById(R.id.sidrbar);
		dialog = findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// The touched letter's first char is passed to the adapter, and the list moves only when
		// the result is not -1. Any exception, such as newAdapter still being null because no data
		// was loaded, is caught and ignored.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						try {
							// 该字母首次出现的位置
							int position = newAdapter
									.getPositionForSection(s.charAt(0));
							if (position != -1) {
								mListView.setSelection(position);
							}
						} catch (Exception e) {

						}

					}
				});
	}

	private void initview() {
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		// A missing extra gives 0, which selects no mode in initData or onItemClick.
		index=getIntent().getIntExtra("index",0);
		mListView = findViewById(R.id.listview);
		titleLeftButton = findViewById(R.id.btn_title_left);
		titleCenterTextView = findViewById(R.id.title_center);
		result_null = findViewById(R.id.result_null);
		titleCenterTextView.setText(title);
		mListView.setOnItemClickListener(this);// 设置item监听

		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ChoiceOrderByCharActivity.this.overridePendingTransition(0,
						R.anim.slide_out_right);
			}
		});
	}
}
