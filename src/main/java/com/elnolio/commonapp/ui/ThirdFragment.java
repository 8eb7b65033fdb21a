/*
 * Tabbed screen built on IndicatorFragment. Its tabs come from CategaryTabBean rows stored through
 * LitePal, with one LaunchDangjianListFragment page per row. When no rows exist, a single
 * placeholder tab is shown instead. The first tab is always selected.
 */
package com.elnolio.commonapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CategaryTabBean;
import com.elnolio.commonapp.ui.listfragment.LaunchDangjianListFragment;

import java.util.List;

import org.litepal.LitePal;

public class ThirdFragment extends IndicatorFragment {
List<CategaryTabBean> taglist;
@Override
protected int supplyTabs(List<TabInfo> tabs) {
	taglist = LitePal.findAll(CategaryTabBean.class);
	if (taglist != null && taglist.size() > 0)
		for (int i = 0; i < taglist.size(); i++) {
			System.out.println("dwydlog--taglist---" + taglist.get(i).getName());
			// id_type becomes the tab id, so it is also the "id" argument the page fragment gets
			// and the key that navigate matches.
			int tag_id = taglist.get(i).getId_type();
			String tagName = taglist.get(i).getName();
			tabs.add(new TabInfo(tag_id, tagName, LaunchDangjianListFragment.class));
		}
	else {
		// Placeholder tab with id 0, so the pager always has at least one page.
		tabs.add(new TabInfo(0, "无数据", LaunchDangjianListFragment.class));
	}
	// Always starts on the first tab.
	return 0;
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return super.onCreateView(inflater, container, savedInstanceState);
}

@Override
public void onStart() {
	super.onStart();
}
@Override
	protected int getMainViewResId() {
		// This layout must contain the pager and pagerindicator views that IndicatorFragment looks
		// up.
		return R.layout.fragment_list;
	}
	
}
