/*
 * Builds the tabs of a list screen from the launching activity's intent. When the "index" extra is
 * 3 the categories come from every stored CategaryTabBean record, otherwise from the "taglist"
 * extra. Each category becomes a tab keyed by its id_type, and its template_app value picks the
 * list fragment shown in that tab.
 */
package com.elnolio.commonapp.ui.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CategaryTabBean;
import com.elnolio.commonapp.ui.IndicatorFragment;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class LaunchParentFragment extends IndicatorFragment {

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.fragment_list;
	}

	@Override
	protected int supplyTabs(List<TabInfo> infoList) {
		// The launching intent must carry an integer "index" extra, or the cast and unboxing
		// throw.
		int index = (Integer) getActivity().getIntent().getExtras().get("index");
		
		System.out.println("dwydlog---index----" + index);
		
		
		List<CategaryTabBean> list;
		if(index == 3){
			list = LitePal.findAll(CategaryTabBean.class);
		}else{
			list = (ArrayList<CategaryTabBean>) getActivity().getIntent()
					.getExtras().get("taglist");
		}
		// A null or empty category list still yields one placeholder tab with id 0 backed by the
		// repair list.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int id_type = list.get(i).getId_type();
				int template_app = list.get(i).getTemplate_app();
				 String name = list.get(i).getName();
					// For example, a bean with template_app 1 and id_type 5 becomes tab 5 showing
					// repair orders, template_app 2 adds no tab, and 7 gives a Dangjian list tab.
					// The method returns 0 in every case.
					switch (template_app) {
					case 1:
						infoList.add(new TabInfo(id_type, name,
								LaunchRepairListFragment.class));
						break;
					case 2:
						break;
					default:
						infoList.add(new TabInfo(id_type, name,
								LaunchDangjianListFragment.class));
						break;
					}
				
			}
		} else {
			infoList.add(new TabInfo(0, "无数据", LaunchRepairListFragment.class));
		}
		return 0;
	}


}
