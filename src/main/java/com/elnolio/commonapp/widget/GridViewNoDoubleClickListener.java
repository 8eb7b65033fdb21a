package com.elnolio.commonapp.widget;

import android.view.View;
import android.widget.AdapterView;

import com.elnolio.commonapp.utils.CommonUtil;

/**
 * Item click listener that passes a click on to onNoDoubleClick unless it follows another click
 * too quickly (CommonUtil.isFastDoubleClick).
 */
public abstract class GridViewNoDoubleClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CommonUtil.isFastDoubleClick()) {
            onNoDoubleClick(parent, view, position, id);
        }
    }

    protected abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
}
