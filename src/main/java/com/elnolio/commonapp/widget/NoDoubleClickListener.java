package com.elnolio.commonapp.widget;

import android.view.View;

import com.elnolio.commonapp.utils.CommonUtil;

/**
 * Click listener that passes a click on to onNoDoubleClick unless it follows another click too
 * quickly (CommonUtil.isFastDoubleClick).
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!CommonUtil.isFastDoubleClick()) {
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
