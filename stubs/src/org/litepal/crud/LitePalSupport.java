/*
 * Stand-in for LitePal's LitePalSupport, written for this app (LitePal is not served by any
 * registry). Entities extend it; save() inserts the object as one row of its class's table.
 * It holds no fields, so Gson sees nothing of it.
 */
package org.litepal.crud;

import android.database.SQLException;

import org.litepal.LitePal;

import java.util.Collections;

public class LitePalSupport {

    /** Returns false when the row could not be stored. */
    public boolean save() {
        try {
            LitePal.saveAll(Collections.singletonList(this));
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
