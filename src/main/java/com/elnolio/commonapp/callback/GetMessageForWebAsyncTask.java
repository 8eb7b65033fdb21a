/*
 * Runs one GET request off the main thread, reads the JSON answer into an untyped Map with
 * Jackson, and copies its fields into a single BaseResponseData that it then hands back. The
 * isDynamicRequest flag picks which BuildConfig builder turns the execute parameters into a URL.
 * onPreExecute shows a progress widget unless hideProgressBar cleared it first, and onPostExecute
 * dismisses the widget. onPostExecute then routes the outcome to the DataLoader given through
 * setDataLoader: a null result goes to noNetwork with a toast, a result of "F" goes to noUpdate,
 * and anything else goes to updateView.
 */
package com.elnolio.commonapp.callback;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.BaseResponseData;
import com.elnolio.commonapp.http.MyHttpUtils;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.widget.ProgressBarWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 用于WEB服务器端的数据提取，返回BaseResponseData
 */
public class GetMessageForWebAsyncTask extends AsyncTask<String, Void, BaseResponseData> {
    /**
     * Created once per task, filled in place by doInBackground, and passed to the loader as the
     * result.
     */
    private final BaseResponseData mBaseData;
    private final Context mContext;
    private final boolean isDynamicRequest;
    ObjectMapper mObjectMapper = new ObjectMapper();
    private DataLoader<BaseResponseData> mDataLoader;
    /**
     * Null once hideProgressBar has run, which turns off both the show in onPreExecute and the
     * dismiss in onPostExecute.
     */
    private ProgressBarWidget mProgressBarWidget;


    public GetMessageForWebAsyncTask(Context context, boolean isDynamicRequest) {
        this.mContext = context;
        this.isDynamicRequest = isDynamicRequest;
        mBaseData = new BaseResponseData();
        mProgressBarWidget = new ProgressBarWidget(context, "请稍后...");
    }

    /**
     * Call this before execute. It drops the widget reference rather than dismissing a widget that
     * is already showing.
     */
    public void hideProgressBar() {
        mProgressBarWidget = null;
    }

    public void setDataLoader(DataLoader<BaseResponseData> dataLoader) {
        this.mDataLoader = dataLoader;
    }

    @Override
    protected BaseResponseData doInBackground(String... params) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            String resultData = "";
            Map resultMap;
            // The two branches differ only in how the URL is built. Parsing is the same in both.
            if (isDynamicRequest) {
                resultData = MyHttpUtils.getByHttpUrlConnection(mContext, BuildConfig.getDynimicRequestUrls(params));
                resultMap = mObjectMapper.readValue(resultData, Map.class);
            } else {
                resultData = MyHttpUtils.getByHttpUrlConnection(mContext, BuildConfig.getRequestUrls(params));
                resultMap = mObjectMapper.readValue(resultData, Map.class);
            }

            // Jackson returns null when the body is the JSON literal null. That case is also
            // reported as no network.
            if (resultMap == null) {
                return null;
            } else {
                // A failed answer copies only result, msg and code, and code becomes "0" when it
                // is absent. None of the data keys are read in this branch.
                if (resultMap.get("result").toString().equals("F")) {
                    mBaseData.setResult(resultMap.get("result").toString());
                    mBaseData.setMsg(resultMap.get("msg").toString());
                    mBaseData.setCode(resultMap.get("code") != null ? resultMap.get("code").toString() : "0");
                    return mBaseData;
                } else {
                    mBaseData.setResult(resultMap.get("result").toString());
                    mBaseData.setMsg(resultMap.get("msg").toString());
                    if (resultMap.get("logout_time") != null) {
                        mBaseData.setLogout_time(resultMap.get("logout_time").toString());
                    }

                    // data_rotate and data both go through setDataList, and data is checked later.
                    // When both are arrays, the list from data replaces the list from data_rotate.
                    if (resultMap.get("data_rotate") instanceof ArrayList<?>) {
                        Log.i("GetMessageForWebAsyncTask", "datatype - data_rotate");
                        mBaseData.setDataList((ArrayList<Map<String, Object>>) resultMap.get("data_rotate"));
                    }
                    if (resultMap.get("data_headlines") instanceof ArrayList<?>) {
                        Log.i("GetMessageForWebAsyncTask", "datatype - data_headlines");
                        mBaseData.setDataHeadLines((ArrayList<Map<String, Object>>) resultMap.get("data_headlines"));
                    }
                    if (resultMap.get("index_banner") instanceof ArrayList<?>) {
                        Log.i("GetMessageForWebAsyncTask", "datatype - index_banner");
                        mBaseData.setDataIndexBanner((ArrayList<Map<String, Object>>) resultMap.get("index_banner"));
                    }
                    // The JSON type of data picks the setter: an array becomes a list, an object
                    // becomes a map, and anything else is stored as text. An absent or null data
                    // throws on toString, so the task returns null.
                    if (resultMap.get("data") instanceof ArrayList<?>) {
                        Log.i("GetMessageForWebAsyncTask", "datatype-list");
                        mBaseData.setDataList((ArrayList<Map<String, Object>>) resultMap.get("data"));
                    } else if (resultMap.get("data") instanceof Map<?, ?>) {
                        Log.i("GetMessageForWebAsyncTask", "datatype-Map");
                        mBaseData.setDataMap((Map<String, Object>) resultMap.get("data"));
                    } else {
                        Log.i("GetMessageForWebAsyncTask", "datatype-data");
                        mBaseData.setData(resultMap.get("data").toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mBaseData;
    }

    /**
     * Returns true only when str parses as a decimal int. Null, empty text, or values outside the
     * int range return false.
     */
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(BaseResponseData result) {
        super.onPostExecute(result);

        if (mProgressBarWidget != null) {
            mProgressBarWidget.dismiss();
        }

        // A null result also covers parse failures, not only a lost connection. The toast appears
        // even when no loader is set.
        if (result == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            if (mDataLoader != null) {
                mDataLoader.noNetwork();
            }

        } else {
            // Only the exact string "F" counts as no update. Any other result value reaches
            // updateView.
            if (result.getResult().equals("F")) {
                if (mDataLoader != null) {
                    mDataLoader.noUpdate(result);
                }

            } else {
                if (mDataLoader != null) {
                    mDataLoader.updateView(result);
                }

            }
        }

    }

    @Override
    protected void onPreExecute() {

        if (mProgressBarWidget != null) {
            mProgressBarWidget.show();
        }
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

    }
}
