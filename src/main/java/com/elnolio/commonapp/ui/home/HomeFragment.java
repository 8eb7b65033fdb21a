/*
 * Tab container built on IndicatorFragment that uses fragment_home as its layout. supplyTabs
 * builds the tabs from the "taglist" extra of the host activity's intent. Each map in that list
 * gives an id, a name and a template_app code, and the code chooses the fragment class for the
 * tab. If the list is absent or empty, a fixed set of four tabs is used instead.
 */
package com.elnolio.commonapp.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.ui.IndicatorFragment;
import com.elnolio.commonapp.ui.other.OtherFragment;
import com.elnolio.commonapp.ui.user.UserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends IndicatorFragment {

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
        return R.layout.fragment_home;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Unchecked cast of the "taglist" extra to a list of maps.
        ArrayList<HashMap<String, Object>> taglist = (ArrayList)getActivity().getIntent().getExtras().get("taglist");

        if (taglist != null && taglist.size() > 0) {
            // These are declared outside the loop, so a map that lacks a key reuses the value from
            // the previous entry. For example, a second tag with no "name" takes the first tag's
            // title.
            int type = -2;//未知
            String tag_title = null;
            int tag_id = 0;
            for (int i = 0; i < taglist.size(); i++) {
                 if (taglist.get(i).get("id") != null) {
                     // Integer.valueOf needs the value's text to be an integer, such as "3".
                     tag_id = Integer.valueOf(taglist.get(i).get("id").toString());
                 }

                 if (taglist.get(i).get("template_app") != null) {
                     type = Integer.valueOf(taglist.get(i).get("template_app").toString());
                 }

                 if (taglist.get(i).get("name") != null) {
                     tag_title = taglist.get(i).get("name").toString();
                 }

                 // Only template_app 2 gives OtherFragment; -1, 1, the initial -2 and any other
                 // code all give LaunchSectionCommonFragment.
                 if (type == -1) {
                     tabs.add(new TabInfo(tag_id, tag_title, LaunchSectionCommonFragment.class));
                 } else {
                     switch (type) {
                         case 1://文章列表
                             tabs.add(new TabInfo(tag_id, tag_title, LaunchSectionCommonFragment.class));
                             break;
                         case 2://其他
                             tabs.add(new TabInfo(tag_id, tag_title, OtherFragment.class));
                             break;
                         default:
                             tabs.add(new TabInfo(tag_id, tag_title, LaunchSectionCommonFragment.class));
                             break;
                     }//end type
                 }

            }//end for
        } else {
            // Fallback tabs with ids 0 to 3; the third and fourth tabs share the app_original
            // title.
            tabs.add(new TabInfo(0, getResources().getString(R.string.app_news), LaunchSectionCommonFragment.class));
            tabs.add(new TabInfo(1, getResources().getString(R.string.app_columns), LaunchSectionCommonFragment.class));
            tabs.add(new TabInfo(2, getResources().getString(R.string.app_original), OtherFragment.class));
            tabs.add(new TabInfo(3, getResources().getString(R.string.app_original), UserFragment.class));
        }

        return 0;
    }

}
