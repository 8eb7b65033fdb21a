/*
 * Serves one ImageDetailFragment per PictureBean in a ViewPager. Each fragment gets either the
 * local path or a url, decided per item in getItem.
 */
package com.elnolio.commonapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnolio.commonapp.bean.PictureBean;
import com.elnolio.commonapp.ui.ImageDetailFragment;

import java.util.ArrayList;

public class ImageDetailPagerAdapter extends FragmentStatePagerAdapter{
	public ArrayList<PictureBean> list ;
	boolean isLocal;
	public ArrayList<PictureBean> getList() {
		return list;
	}

	public void setList(ArrayList<PictureBean> list) {
		this.list = list;
	}

	public ImageDetailPagerAdapter(FragmentManager fm, boolean islocal) {
		super(fm);
		this.isLocal = islocal;
	}

	@Override
	public int getCount() {
		// A list that has not been set yet counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Fragment getItem(int position) {
		  // isModify items are shown by url even in a local adapter; the other items keep its setting.
		  boolean isLocal = this.isLocal;
		  if(list.get(position).isModify()){
			  isLocal =false;
		  }
		  String url = null ;
		  // big_url is preferred over url; if both are null the url passed on is null.
		  if (list.get(position).getBig_url()!=null) {
			  url= list.get(position).getBig_url();
		}else if(list.get(position).getUrl()!=null){
			  url= list.get(position).getUrl();
		} 
		return   ImageDetailFragment.newInstance(isLocal?list.get(position).getPath():url,isLocal);
	}

}
