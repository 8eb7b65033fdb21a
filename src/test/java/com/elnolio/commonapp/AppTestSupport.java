package com.elnolio.commonapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** Starts the backend stand-in, waits on the app's background answers and records its EventBus events. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestSupport {
    protected Context app;
    protected final List<EventBean> events = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** EventBus calls this on the posting thread. */
    public void onEvent(EventBean bean) {
        synchronized (events) {
            events.add(bean);
        }
    }

    protected void listen() {
        EventBus.getDefault().register(this);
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
}
