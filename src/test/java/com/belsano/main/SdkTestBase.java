package com.belsano.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsano.helper.NBResult;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;
import ui.anew.com.myfloatview.HuChiFloatingManager;

/**
 * Starts the stand-in server, points the settings at it, and puts the SDK's singletons back to new
 * before each test, since Robolectric keeps static state from one test to the next.
 */
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity game;
    protected final List<Object[]> results = new ArrayList<>();
    protected final NBResult recorder = (code, result) -> results.add(new Object[]{code, new HashMap<>(result)});

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        ConstNB.BASE_URL = server.getUrl();
        for (Class<?> c : new Class<?>[]{BELSANO.class, NB.class, HuChiFloatingManager.class}) {
            setStatic(c, "sInstance", null);
        }
        setStatic(BELSANO.class, "sShareConfigs", new HashMap<>());
        setStatic(Unicorn.class, "sAppKey", null);
        ((List<?>) getStatic(Unicorn.class, "sListeners")).clear();
        ChannelInterface.paid = false;
        ChannelInterface.exitCode = 26;
        ChannelInterface.exitContent = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        return field(c, name).get(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the SDK has reported that code, and gives its map.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, String> waitFor(int code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (Object[] r : results) {
                if ((int) r[0] == code) {
                    results.remove(r);
                    return (Map<String, String>) r[1];
                }
            }
            Thread.sleep(10);
        }
        fail("no result " + code + ", got " + codes());
        return null;
    }

    protected List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (Object[] r : results) {
            codes.add((Integer) r[0]);
        }
        return codes;
    }

    protected static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * The code of the last SMS the stand-in server would have sent to that phone.
     */
    protected static String smsCode(String phone) {
        String code = null;
        for (String msg : logs("StubServer")) {
            if (msg.startsWith("SMS to " + phone + ": ")) {
                code = msg.substring(msg.length() - 6);
            }
        }
        return code;
    }
}
