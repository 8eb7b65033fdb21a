package com.elnolio.commonapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBeanForSqlLite;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.http.CustomHttpUrlConnection;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** Starts the backend stand-in, waits on the app's background answers and records its EventBus events. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestSupport {
    protected Context app;
    protected final List<EventBean> events = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // a new bus: the old one's main-thread poster may wait on a message the last test's looper dropped
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", -800L);
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /** EventBus calls this on the posting thread. */
    public void onEvent(EventBean bean) {
        synchronized (events) {
            events.add(bean);
        }
    }

    protected void listen() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, -1); // after the app's own: a counted answer is handled or queued
        }
    }

    /** Logs in on the SMS login screen with the code the stand-in sends; returns once data_init filled the tables. */
    protected void login(String phone) {
        listen();
        int before = count("updateUserCommunitys");
        ActivityController<UserLoginActivityNew> controller = Robolectric.buildActivity(UserLoginActivityNew.class).setup();
        UserLoginActivityNew screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_user)).setText(phone);
        tap(screen, R.id.bt_code);
        EditText code = screen.findViewById(R.id.et_code);
        await(() -> code.length() > 0);
        ((CheckBox) screen.findViewById(R.id.cbysxy)).setChecked(true);
        tap(screen, R.id.bt_load);
        await(() -> count("updateUserCommunitys") > before);
        controller.destroy(); // the system destroys the screen the login finished
    }

    /** Logs in and gives the user an approved default house (翠苑小区 1栋 101), with the tables refreshed. */
    protected void loginWithHouse(String phone) throws Exception {
        login(phone);
        CommonRequest.request(app, url("community_data_add", "id_community", "101", "id_build_config", "1001",
                "id_build", "50001", "username", "业主" + phone.substring(7), "mobile", phone, "type", "0"), "community_data_add");
        JSONObject house = (JSONObject) awaitEvent("community_data_add").getmObject();
        operator("bind", "id", house.optString("id"), "pass", "1");
        int before = count("updateUserCommunitys");
        CommonRequest.initSqlData(app);
        await(() -> count("updateUserCommunitys") > before);
    }

    /** A staff step on the stand-in (see BackendServer's operator calls); returns the record it answers. */
    protected static JSONObject operator(String op, String... pairs) throws Exception {
        StringBuilder u = new StringBuilder("https://interface.property-test.example/operator?op=").append(op);
        for (int i = 0; i < pairs.length; i += 2) {
            u.append('&').append(pairs[i]).append('=').append(java.net.URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        JSONObject answer = new JSONObject(CustomHttpUrlConnection.getFromWebByHttpUrlConnection(u.toString()));
        if (!"0".equals(answer.optString("code"))) {
            throw new AssertionError(op + ": " + answer.optString("msg"));
        }
        return answer.optJSONObject("data");
    }

    /** Lets the app's clock run on, e.g. past the 800 ms double-click rule. */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The data of a property-API call made as the logged-in user. */
    protected static JSONObject data(String api, String... pairs) throws Exception {
        return answered(api, CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url(api, pairs)));
    }

    /** The data of a property-API POST with this body (the forms' JSON), made as the logged-in user. */
    protected static JSONObject posted(String api, String body, String... pairs) throws Exception {
        return answered(api, CustomHttpUrlConnection.postByHttpURLConnection(url(api, pairs), body));
    }

    private static JSONObject answered(String api, String text) throws Exception {
        JSONObject answer = new JSONObject(text);
        if (!"0".equals(answer.optString("code"))) {
            throw new AssertionError(api + ": " + answer.optString("msg"));
        }
        return answer.optJSONObject("data");
    }

    /** The binding id of the logged-in user's default house, as the forms send it. */
    protected static String house() {
        return LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class).get(0).getSelfid();
    }

    /** A repair of the default house as the form sends it, with the photos' JSON and more fields; returns its id. */
    protected static String report(String phone, String text, String photos, String... more) throws Exception {
        String[] pairs = {"id_m_community", house(), "repairs_type", "1", "content", text, "username", "业主", "mobile", phone};
        return posted("repairs_data_add", photos, join(pairs, more)).getString("id");
    }

    /** The pairs followed by more. */
    protected static String[] join(String[] pairs, String... more) {
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return all;
    }

    /** The tab titles of the pager indicator under root. */
    protected static ViewGroup tabs(View root) {
        return (ViewGroup) ((ViewGroup) root.findViewById(R.id.pagerindicator)).getChildAt(0);
    }

    /** True once launch_init's start image and three guide images are stored (a late thread of a test before may add a copy). */
    protected static boolean launchImagesStored() {
        return java.util.stream.Stream.of("start_1.png", "guide_1.png", "guide_2.png", "guide_3.png")
                .allMatch(n -> !LitePal.where("name = ?", n).find(PictureBeanForSqlLite.class).isEmpty());
    }

    /** Clicks a view as a user does, after the 800 ms double-click rule. */
    protected static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    protected static void tap(View v) {
        pass(Duration.ofSeconds(1));
        v.performClick();
    }

    protected int count(String key) {
        synchronized (events) {
            return (int) events.stream().filter(e -> key.equals(e.getKey())).count();
        }
    }

    protected EventBean awaitEvent(String key) {
        EventBean[] found = new EventBean[1];
        await(() -> {
            synchronized (events) {
                for (EventBean e : events) {
                    if (key.equals(e.getKey())) {
                        found[0] = e;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A signed property-API URL, as the screens build it. */
    protected static String url(String api, String... pairs) {
        String time = String.valueOf(new Constant().TIME);
        String[] signed = new String[pairs.length / 2 + 2];
        signed[0] = "api=" + api;
        signed[1] = "time=" + time;
        String[] args = new String[pairs.length + 5];
        args[0] = api;
        args[3] = "time";
        args[4] = time;
        for (int i = 0; i < pairs.length; i += 2) {
            signed[i / 2 + 2] = pairs[i] + "=" + pairs[i + 1];
            args[i + 5] = pairs[i];
            args[i + 6] = pairs[i + 1];
        }
        args[1] = "sign";
        boolean token = SharedPreferencesUtil.getStringValue(DwydApplcation.context, "user") != null;
        args[2] = token ? BUildConfigNew.getSignForToken(signed) : BUildConfigNew.getSign(signed);
        return token ? BUildConfigNew.getDynimicRequestUrlsForToken(args) : BUildConfigNew.getDynimicRequestUrls(args);
    }

    /** Pulls the list down from its top. */
    protected static void pullDown(PullToRefreshListView list) {
        scrollTo(list, 0);
        drag(list, 5, 600);
    }

    /** Pulls the list up from its end. */
    protected static void pullUp(PullToRefreshListView list) {
        scrollTo(list, list.getRefreshableView().getCount() - 2); // the last row; the loading footer takes no selection
        drag(list, list.getHeight() - 5, -600);
    }

    /** Pulls the list up with the stand-in stopped, and waits until the error answer has ended the indicator. */
    protected void failedPullUp(PullToRefreshListView list, String errorKey) throws Exception {
        int failed = count(errorKey);
        BackendServer.stop();
        try {
            pullUp(list);
            await(() -> count(errorKey) > failed && !list.isRefreshing());
        } finally {
            BackendServer.start();
        }
    }

    private static void scrollTo(PullToRefreshListView list, int position) {
        ListView inner = list.getRefreshableView();
        inner.setSelection(position);
        inner.measure(View.MeasureSpec.makeMeasureSpec(inner.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(inner.getHeight(), View.MeasureSpec.EXACTLY));
        inner.layout(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
    }

    private static void drag(PullToRefreshListView list, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (float part : new float[]{0.05f, 0.1f, 0.2f, 1f}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy * part, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }
}
