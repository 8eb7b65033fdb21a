package com.elnolio.commonapp.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second-level menu: the "lv2" entries of the selected first-level item, shown by "name" in the
 * same cells as the hot search keys.
 */
public class LevelSecondAdapter extends HotAdapter {

    public LevelSecondAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(context);
        setNews(list);
    }

    /**
     * Replaces the entries and redraws.
     */
    public void setmList(ArrayList<HashMap<String, Object>> list) {
        setNews(list);
        notifyDataSetChanged();
    }
}
