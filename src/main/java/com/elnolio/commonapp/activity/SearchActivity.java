/*
 * Runs a search screen. It shows stored hot keywords and search history and pages through search
 * results fetched by GetMessageForWebAsyncTask. Every new search, whether from the title button,
 * the keyboard, a keyword tap or a pull-down, resets page to 1 and clears isMore before calling
 * ExcSeacheFun. ExcSeacheFun records the keyword, signs the request and starts the task with this
 * activity as its DataLoader. The loader callbacks update the shared state (itemList, page,
 * maxPage, failTag) and post codes to MHandler, which changes the views. A pull-up raises page and
 * sets isMore so the next page is merged into the list, and the failure callbacks roll page back.
 */
package com.elnolio.commonapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.HistoryKeyAdapter;
import com.elnolio.commonapp.adapter.HotAdapter;
import com.elnolio.commonapp.adapter.NewListAdapter;
import com.elnolio.commonapp.bean.BaseResponseData;
import com.elnolio.commonapp.callback.DataLoader;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HLog;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, DataLoader<BaseResponseData> {

    private PullToRefreshListView mListView;
    private GetMessageForWebAsyncTask myTask;
    /**
     * Message codes handled by MHandler; NOMORE_TAG and FAIL_TAG below belong to the same set, so
     * the four values must stay distinct.
     */
    private static final int GET_COLUMNS_DATA = 1;
    protected static final int GET_COLUMNS_UPDATE_DATA = 2;
    /**
     * Last keyword searched or typed; the text watcher keeps it in step with the edit box, and the
     * pull-to-refresh handlers search it again.
     */
    private String result;
    private RelativeLayout mLayoutHotWord;
    private RelativeLayout layout_history;
    private RelativeLayout mLayoutHotResult;
    private GridView pull_refresh_grid_hotkey;
    private GridView pull_refresh_grid_history;
    protected static final int NOMORE_TAG = 0;
    private EditText edit_search;
    private TextView searchNull;
    private Button titleLeftButton;
    private Button titleRightButton;
    /**
     * Message from the last failed or empty response, shown as a toast by the FAIL_TAG handling.
     */
    private String failTag;
    private static final int FAIL_TAG = 4;
    /**
     * Results shown in the list; updateView replaces it for a new search and merges into it for a
     * further page.
     */
    private ArrayList<HashMap<String, Object>> itemList;
    /**
     * Last page count reported by the server; it starts at 0, so a pull-up before any response
     * counts as "no more".
     */
    public int maxPage;
    /**
     * True only while a pull-up page load is pending; it decides whether results are merged and
     * whether failures roll page back.
     */
    private boolean isMore;
    private TextView tvMore;
    private NewListAdapter mSearchResultAdapter;

    HLog log = new HLog(this.getClass().getSimpleName());
    /**
     * Hot keyword entries; each map needs a "name" value, which the grid click reads.
     */
    private ArrayList<HashMap<String, Object>> mKeyList;
    private HotAdapter mHotAdapter;
    /**
     * Newest-first keyword history, kept in step with the stored "history" JSON; it starts empty
     * so searches can add to it before anything is stored.
     */
    private ArrayList<String> mHistoryList = new ArrayList<String>();
    private HistoryKeyAdapter mHistoryKeyAdapter;
    private static final int GET_HOTKEY_DATA = 5;
    /**
     * Reads and writes the history list as JSON.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Created on the activity's thread, so its messages are handled there even when posted from
     * the loader callbacks.
     */
    public MHandler mHandler = new MHandler(this);
    /**
     * 1-based page requested by the next ExcSeacheFun call; it is part of the signed parameters.
     */
    private int page=1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_search);

        // initView must run first, because the calls below use the grids, layouts and tvMore it
        // looks up.
        initView();
        // 获取热门关键词
        initHotKeyData();
        initListener();
        // 取得本地存入的历史纪录
        setHistoryAdapter();
    }

    /**
     * 绑定热门关键词Adapter
     */
    protected void setHotAdapter() {

        // The first call creates and attaches the adapter; later calls swap its data and redraw.
        if (mHotAdapter == null) {
            mHotAdapter = new HotAdapter(this);
            mHotAdapter.setNews(mKeyList);
            pull_refresh_grid_hotkey.setAdapter(mHotAdapter);

        } else {
            mHotAdapter.setNews(mKeyList);
            mHotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定历史纪录
     */
    protected void setHistoryAdapter() {

        // A missing value hides the history block; a value that fails to parse leaves the earlier
        // list in place.
        String history_str = SharedPreferencesUtil.getStringValue(this, "history");
        if (history_str!=null) {
            try {
                mHistoryList = mapper.readValue(history_str,ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mHistoryKeyAdapter == null&&mHistoryList!=null) {
                mHistoryKeyAdapter = new HistoryKeyAdapter(this);
                // The compact view shows at most 4 keywords, e.g. 6 stored gives the first 4 with
                // tvMore still visible, while 3 stored shows all 3 and hides tvMore.
                if (mHistoryList.size()>4) {
                    mHistoryKeyAdapter.setNews(mHistoryList.subList(0,4));
                }else{
                    mHistoryKeyAdapter.setNews(mHistoryList);
                    tvMore.setVisibility(View.GONE);
                }
                pull_refresh_grid_history.setAdapter(mHistoryKeyAdapter);
            } else if(mHistoryList!=null){
                if (mHistoryList.size()>4) {
                    mHistoryKeyAdapter.setNews(mHistoryList.subList(0,4));
                }else{
                    mHistoryKeyAdapter.setNews(mHistoryList);
                    tvMore.setVisibility(View.GONE);
                }
                mHistoryKeyAdapter.notifyDataSetChanged();
            }
        }else{
            layout_history.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the hot keywords that were stored as a JSON array; the TypeToken keeps the generic
     * element type so each entry is a map.
     */
    private void initHotKeyData() {

        Gson gson = new Gson();
        String hotKeys = SharedPreferencesUtil.getStringValue(this, "hot_keys");
        if (hotKeys!=null) {
            mKeyList = gson.fromJson(hotKeys,new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
            setHotAdapter();
        }
    }

    private void initListener() {
        edit_search.setOnEditorActionListener(this);
        edit_search.addTextChangedListener(mTextWatcher);
        // 使用Gridview展现热门关键词
        pull_refresh_grid_hotkey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Ignores a second tap that comes too quickly, so one tap cannot start two
                // searches.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                
                // Keyword taps search exactly like typed input: they fill the box, reset paging
                // and search.
                result = mKeyList.get(position).get("name").toString();
                // 填充EditText
                edit_search.setText(result);
                page = 1;
                isMore = false;
                ExcSeacheFun(result);
            }
        });
        pull_refresh_grid_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }

                result = mHistoryList.get(position);
                // 填充EditText
                edit_search.setText(result);
                page = 1;
                isMore = false;
                ExcSeacheFun(result);
            }
        });

        // 点击listview的每一项可以查看详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }

                Log.e("", "position-->" + position);
                // The pull-to-refresh list counts its header row, so the first result arrives as
                // position 1 and is item 0.
                int pos = position - 1;
                // "id_type" and "id" must be present; "special_template" and "url" are optional
                // and default to empty strings.
                String idType = itemList.get(pos).get("id_type").toString();
                String id = itemList.get(pos).get("id").toString();
                String specialTemplate = "";
                if (itemList.get(pos).get("special_template")!=null) {
                    specialTemplate = itemList.get(pos).get("special_template").toString();
                }
                String url = "";
                if (itemList.get(pos).get("url")!=null) {
                    url = itemList.get(pos).get("url").toString();
                }
                
                CommonUtil.goTo(SearchActivity.this,idType, id, specialTemplate, url);
            }
        });

        mListView.setOnRefreshListener(new MyOnRefreshListener(mListView));

    }

    private void initView() {
        titleRightButton = findViewById(R.id.btn_title_right);
        titleLeftButton = findViewById(R.id.btn_title_left);
        mListView = findViewById(R.id.listview_search_result);
        pull_refresh_grid_hotkey = findViewById(R.id.pull_refresh_grid);
        pull_refresh_grid_history = findViewById(R.id.pull_refresh_grid_history);
        searchNull = findViewById(R.id.result_null);
        tvMore = findViewById(R.id.tvMore);
        mLayoutHotWord = findViewById(R.id.layout_hotword);
        layout_history = findViewById(R.id.layout_history);
        mLayoutHotResult = findViewById(R.id.layout_hotresult);
        edit_search = findViewById(R.id.edit_search);
        // The results block stays hidden until ControlViewHide(true) shows it after the first
        // response.
        mLayoutHotResult.setVisibility(View.INVISIBLE);
        /** 绑定监听按钮 */
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                result = edit_search.getText().toString();
                // A new search, like the keyboard's, starts at page 1 and replaces the list.
                page = 1;
                isMore = false;
                ExcSeacheFun(result);
            }
        });
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the slide-out animation instead of the default exit transition.
                overridePendingTransition(0,R.anim.slide_out_right);
            }
        });

    }

    /**
     * Clears the list in place so it stays non-null and later searches can still add to it; the
     * stored value is reset too.
     */
    public void btnDeleteHistory(View v) {

        if (mHistoryList!=null) {
            mHistoryList.clear();
            SharedPreferencesUtil.setValue(this,"history", null);
        }
        layout_history.setVisibility(View.GONE);
    }

    /**
     * Expands the history grid to at most 10 entries, e.g. 12 stored shows the first 10; with 4 or
     * fewer there is nothing more, so it only shows a toast.
     */
    public void btnMoreHistory(View v) {
        if (mHistoryList!=null&&mHistoryList.size()>4) {
            tvMore.setVisibility(View.GONE);
            if (mHistoryKeyAdapter == null) {
                mHistoryKeyAdapter = new HistoryKeyAdapter(this);
                if (mHistoryList.size()>10) {
                    mHistoryKeyAdapter.setNews(mHistoryList.subList(0,10));
                }else{
                    mHistoryKeyAdapter.setNews(mHistoryList);
                }
                pull_refresh_grid_history.setAdapter(mHistoryKeyAdapter);
            } else {
                if (mHistoryList.size()>10) {
                    mHistoryKeyAdapter.setNews(mHistoryList.subList(0,10));
                }else{
                    mHistoryKeyAdapter.setNews(mHistoryList);
                }
                mHistoryKeyAdapter.notifyDataSetChanged();
            }
        }else{
            Toast.makeText(this, "没有更多历史纪录", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 显示搜索结果数据信息 */
    private void showSearchResult(ArrayList<HashMap<String, Object>> list) {

        // An empty result shows the "no result" view and ends the refresh spinner without changing
        // the adapter's current data.
        if (list == null || list.size() == 0) {
            mListView.setEmptyView(searchNull);
            mListView.onRefreshComplete();
            return;
        }

        searchNull.setVisibility(View.GONE);
        // The adapter is created once and then only has its data replaced; the search flag is set
        // each time.
        if (mSearchResultAdapter == null) {
            mSearchResultAdapter = new NewListAdapter(this);
            mSearchResultAdapter.setNews(list);
            mSearchResultAdapter.setIsSearch(true);
            mListView.setAdapter(mSearchResultAdapter);
        } else {
            mSearchResultAdapter.setNews(list);
            mSearchResultAdapter.setIsSearch(true);
            mSearchResultAdapter.notifyDataSetChanged();
        }
        mListView.onRefreshComplete();
    }

    /**
     * True if at least one character lies in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     */
    private boolean isContainsChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    private void ExcSeacheFun(String strKey) {
        try {
            // An empty or all-space keyword shows a prompt instead of searching.
            if (!strKey.trim().equals("") && strKey.trim() != null) {
                // The 20-character limit applies to the keyword as given, so surrounding or inner
                // spaces count toward it.
                if (strKey.length() > 20) {
                    Toast.makeText(this,
                            R.string.search_tolong, Toast.LENGTH_SHORT).show();
                } else {

                    /** 执行搜索 */
                    String time = String.valueOf(new Constant().TIME);
                    // Spaces are removed before the keyword goes into history, the sign and the
                    // request, so "a b" is saved and searched as "ab".
                    strKey = strKey.replaceAll(" ", "");
                    // New keywords go to the front and repeats are not added twice; the whole list
                    // is saved on each change.
                    if (mHistoryList!=null && !mHistoryList.contains(strKey)) {
                        mHistoryList.add(0,strKey);
                        SharedPreferencesUtil.setValue(this,"history", mapper.writeValueAsString(mHistoryList));
                    }
                    // The sign covers the keyword after spaces are stripped but before
                    // URL-encoding, so the encoding step must stay after this call. Every field
                    // here must match the request parameters below, including the page number.
                    String sign = BuildConfig.getSign(
                            "version=20",
                            "api=search",
                            "aid=" + Constant.User.AID,
                            "sid=" + Constant.User.SID,
                            "facility_id=" + Constant.User.FACILITY_ID,
                            "facility_type=" + Constant.User.FACILITY_TYPE,
                            "ip=" + Constant.User.IP,
                            "time=" + time,
                            "keyword=" + strKey,
                            "duration=0",
                            "page=" + page);
                    // Only keywords with Chinese characters are URL-encoded; the one-argument
                    // encode uses the platform default charset.
                    if (isContainsChinese(strKey)) {
                        strKey = URLEncoder.encode(strKey);
                    }
                    // A new task is created for every search; results come back through the
                    // DataLoader methods of this class.
                    myTask = new GetMessageForWebAsyncTask(this, true);

                    myTask.executeOnExecutor(
                            Constant.LIMITED_TASK_EXECUTOR,
                            new String[] { "search",
                                    "keyword", strKey,
                                    "ip", Constant.User.IP,
                                    "aid", Constant.User.AID,
                                    "sid", Constant.User.SID,
                                    "facility_id", Constant.User.FACILITY_ID,
                                    "facility_type", Constant.User.FACILITY_TYPE,
                                    "page", String.valueOf(page),
                                    "sign", sign,
                                    "time", time,
                                    "duration", "0"
                            }
                    );

                    myTask.setDataLoader(this);
                }
            } else {
                Toast.makeText(this, R.string.search_edit_word, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception, e.g. while writing the history JSON, ends the search attempt without
            // a message.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Keeps result equal to the trimmed box text, so a pull-down searches what is typed even if
     * search was never pressed.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            result = edit_search.getText().toString().trim();
        }
    };

    /**
     * true shows the results and hides the hot-keyword and history blocks; false does the reverse.
     */
    private void ControlViewHide(boolean flag) {

        if (flag) {
            mLayoutHotWord.setVisibility(View.GONE);
            layout_history.setVisibility(View.GONE);
            mLayoutHotResult.setVisibility(View.VISIBLE);
        } else {
            mLayoutHotWord.setVisibility(View.VISIBLE);
            layout_history.setVisibility(View.VISIBLE);
            mLayoutHotResult.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity weakly, so delayed messages do not keep a closed screen alive; messages
     * arriving after it is gone are dropped.
     */
    static class MHandler extends Handler {

        MHandler(Object activity) {
            mReference = new WeakReference<Object>(activity);
        }

        WeakReference<Object> mReference;

        @Override
        public void handleMessage(Message msg) {

            SearchActivity activity = (SearchActivity) mReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {


            // By this point updateView has already replaced or merged itemList.
            case GET_COLUMNS_DATA:
                activity.showSearchResult(activity.itemList);
                activity.ControlViewHide(true);
                break;

            case GET_HOTKEY_DATA:
                activity.setHotAdapter();
                break;

            // Keeps the current results and ends the pull-up spinner after the "no more data"
            // toast.
            case NOMORE_TAG:
                Toast.makeText(activity, R.string.not_more_data, Toast.LENGTH_SHORT).show();
                activity.ControlViewHide(true);
                activity.mListView.onRefreshComplete();
                break;

            // Shows the server message; unless it contains the checked phrase, the old results are
            // also cleared, so a failed new search does not leave stale rows.
            case FAIL_TAG:
                activity.ControlViewHide(true);
                activity.mListView.setEmptyView(activity.searchNull);
                if (activity.failTag!=null&&!activity.failTag.equals("")) {
                    Toast.makeText(activity, activity.failTag, Toast.LENGTH_SHORT).show();
                    if (!activity.failTag.contains("搜索频率太高")&&activity.mSearchResultAdapter!=null) {
                        activity.mSearchResultAdapter.clearToList();
                        activity.mSearchResultAdapter.notifyDataSetChanged();
                    }
                }
                activity.mListView.onRefreshComplete();
                break;
            default:
                break;
            }
        }
    }

    /** 监听软键盘里的搜索按钮 */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the key event unconsumed, so the editor's default handling still
        // runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            result = v.getText().toString().trim();
            page = 1;
            isMore = false;
            ExcSeacheFun(result);
        }
        return false;
    }

    /**
     * Pull-down repeats the current search from page 1; pull-up asks for the next page until
     * maxPage is reached.
     */
    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        public MyOnRefreshListener(PullToRefreshListView refreshableView) {

        }

        /**
         * Pull on pull down to Refresh
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            /** 设置最后更新的时间 */
            String label = DateUtils.formatDateTime(SearchActivity.this, new Constant().TIME * 1000,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // Constant.TIME is multiplied by 1000 above because formatDateTime takes milliseconds.
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            /** 下拉刷新加载数据 */
            page = 1;
            isMore = false;
            ExcSeacheFun(result);

        }

        /**
         * Pull on pull up to Refresh
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            // E.g. with maxPage 3, page 3 posts "no more" after 800 ms, while page 2 moves to page
            // 3 with isMore set.
            if (page>=maxPage) {
                mHandler.sendEmptyMessageDelayed(NOMORE_TAG,800);
            }else{
                /** 滑起刷新加载数据 */
                page++;
                isMore = true;
                ExcSeacheFun(result);
            }
        }
    }



    @Override
    public void updateView(BaseResponseData responseData) {
        // max_page is parsed from its string form whenever the response carries it.
        if (responseData.getDataMap()!=null&&responseData.getDataMap().get("max_page")!=null) {
            maxPage = Integer.valueOf(responseData.getDataMap().get("max_page").toString());
        }
        // A further page is merged into the current list; a new search clears the list and takes
        // the response items as they are.
        if (isMore) {

            ArrayList<HashMap<String, Object>> newItems = responseData.getDataMap()!=null&&responseData.getDataMap().get("items")!=null?
                                                           (ArrayList<HashMap<String, Object>>)responseData.getDataMap().get("items"):null;
            if (responseData.getDataMap()!=null&&responseData.getDataMap().get("items")!=null&&newItems!=null) {
                itemList = CommonUtil.compareTwoListData(itemList, newItems);
            }
        }else{
            if(itemList!=null){
                // If a new search returns no items, itemList is left empty and showSearchResult
                // shows the empty view.
                itemList.clear();
            }
            if (responseData.getDataMap()!=null&&responseData.getDataMap().get("items")!=null) {
                itemList = responseData.getDataMap().get("items")!=null?
                           (ArrayList<HashMap<String, Object>>)responseData.getDataMap().get("items"):null;
            }
        }


        // The UI is updated through the handler rather than directly from this callback.
        mHandler.sendEmptyMessage(GET_COLUMNS_DATA);
    }

    @Override
    public void onFail(BaseResponseData data) {
        failTag = data.getMsg();
        // Undoes the page increment from a failed pull-up so the next pull-up asks for the same
        // page again, e.g. a failed move from 2 to 3 leaves page at 2.
        if (isMore) {
            if (page>1) {
                page--;
            }
        }
        mHandler.sendEmptyMessageDelayed(FAIL_TAG,800);
    }

    @Override
    public void noUpdate(BaseResponseData responseData) {
        failTag = responseData.getMsg();
        if (isMore) {
            if (page>1) {
                page--;
            }
        }
        
        // An empty further page ends with "no more data"; an empty new search takes the failure
        // path and shows the server message.
        if (isMore) {
            mHandler.sendEmptyMessageDelayed(NOMORE_TAG,800);
        }else{
            mHandler.sendEmptyMessageDelayed(FAIL_TAG,800);
        }

        
    }

    /**
     * failTag is not updated here, so the FAIL_TAG handling shows whatever message the last
     * failure stored, or nothing if there was none.
     */
    @Override
    public void noNetwork() {
        if (isMore) {
            if (page>1) {
                page--;
            }
        }
        mHandler.sendEmptyMessageDelayed(FAIL_TAG,800);
    }

}
