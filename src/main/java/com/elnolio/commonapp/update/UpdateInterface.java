/*
 * Callbacks Update uses to report no update, user cancel or failure.
 */
package com.elnolio.commonapp.update;

public interface UpdateInterface {
    void noUpdate();
    void cancel();
    void failed();
}
