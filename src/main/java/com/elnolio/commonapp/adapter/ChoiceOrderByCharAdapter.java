/*
 * An adapter for city or community lists sorted by letter, showing a letter header above the first
 * item of each letter group. getView asks getSectionForPosition for the upper-cased first
 * character of the item's sort letters. It then asks getPositionForSection for the first index
 * that has the same character, and shows the header only when that index is the current row. The
 * element type is decided from the first list element, and headers come out right only if items
 * with the same letter sit next to each other.
 */
package com.elnolio.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;

import java.util.List;

public class ChoiceOrderByCharAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * A raw list holding CityBean or CommunityBean items.
	 */
	private final List list;
	private final LayoutInflater mInflater;
	private final Context mContext;

	public ChoiceOrderByCharAdapter(Context context, List list) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}
	 
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_item_choicebychar, null);
			holder.tvName = convertView.findViewById(R.id.tvname); 
			// tvLetter is the catalog header view shown above a group's first row.
			holder.tvLetter = convertView.findViewById(R.id.catalog); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The section is the upper-cased first character's code of the item's sort letters, as
		// getPositionForSection compares it. -9 means the item is null or of another type.
		int section = getSectionForPosition(position);
		
		if (getItem(position) instanceof CityBean) {
			CityBean bean = (CityBean)getItem(position);
			holder.tvName.setText(bean.getName_city());
		}else if (getItem(position) instanceof CommunityBean) {
			CommunityBean bean = (CommunityBean)getItem(position);
			holder.tvName.setText(bean.getName());
		}
		
		// For the sort letters A, A, B, position 1 gets section 65, whose first index is 0, so it
		// has no header. Position 2 gets 66, which first appears at 2, so it shows "B".
		if(section != -9 && position == getPositionForSection(section)){
			holder.tvLetter.setVisibility(View.VISIBLE);
			 if (getItem(position) instanceof CityBean) {
					// The header shows the full sort-letters string, not just its first character.
					holder.tvLetter.setText(((CityBean)getItem(position)).getSortLetters());
				}else if (getItem(position) instanceof CommunityBean) {
					holder.tvLetter.setText(((CommunityBean)getItem(position)).getSortLetters());
				}
			
		}else{
			// Recycled rows that once carried a header hide it again.
			holder.tvLetter.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvLetter;
	} 


	/**
	 * No section array is supplied.
	 */
	public Object[] getSections() {
		return null;
		}

		@SuppressWarnings("unchecked")
		public int getPositionForSection(int section) {
		// The type check looks only at element 0, and every element is then cast to that type. The
		// scan is linear from the start, the first match wins, and -1 means no item has that
		// letter.
		if(list.get(0) != null && list.get(0) instanceof CityBean){
			for (int i = 0; i < getCount(); i++) {
				CityBean city = (CityBean) list.get(i);
				if (city != null) {
					String sortStr = city.getSortLetters();
					if (sortStr != null) {
						// Upper-casing lets "a" and "A" fall in the same group, and the char is
						// compared with the int section by its code.
						char firstChar = sortStr.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					}
				}
			}
		}else if(list.get(0) != null && list.get(0) instanceof CommunityBean){
			for (int i = 0; i < getCount(); i++) {
				CommunityBean community = (CommunityBean) list.get(i);
				if (community != null) {
					String sortStr = community.getSortLetters();
					if (sortStr != null) {
						char firstChar = sortStr.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					}
				}
			}
		}
		
	
		return -1;
		}
		@Override
		public int getSectionForPosition(int position) {
			// Returns the code of the upper-cased first sort character, such as 65 for "a…". -9 is
			// returned for null items or items of other types.
			if(list.get(position) != null){
				if (list.get(position) instanceof CityBean ) {
					return ((CityBean)list.get(position)).getSortLetters().toUpperCase().charAt(0);
				}else if (list.get(position) instanceof CommunityBean ) {
					return ((CommunityBean)list.get(position)).getSortLetters().toUpperCase().charAt(0);
				}
			}
		
		return -9;
		}

 
}
