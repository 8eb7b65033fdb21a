/*
 * Callback for a server request's outcome: updated data, no update, no network, or failure.
 */
package com.elnolio.commonapp.callback;

/**
 * 此接口用于处理服务器端返回的数据内容
 */
public interface DataLoader<T> {

    void updateView(T bean);

    void noUpdate(T bean);

    void noNetwork();

    void onFail(T bean);
}
