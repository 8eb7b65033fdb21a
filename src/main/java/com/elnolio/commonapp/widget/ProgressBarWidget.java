/*
 * Wraps one ProgressDialog built in the constructor; show and dismiss check isShowing first, so a
 * second show or dismiss in a row does nothing.
 */
package com.elnolio.commonapp.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog with a spinner and the message given, e.g. "提交中...".
 */
public class ProgressBarWidget {

    private final ProgressDialog mDialog;

    public ProgressBarWidget(Context context, String message) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setIndeterminate(true);
        // The back key cannot close it, so it stays until dismiss is called.
        mDialog.setCancelable(false);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
