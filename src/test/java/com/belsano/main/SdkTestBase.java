/*
 * Test base whose recorder keeps every SDK result in arrival order. waitFor runs the main looper
 * and polls until a result with a given code appears, then takes it out. logs and smsCode read
 * lines from Robolectric's ShadowLog. Reflection helpers set and read private static fields to
 * reset state.
 */
package com.belsano.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsano.helper.NBResult;
import com.brareto.core.db.UserDao;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.tianxie_ui.present.LoginPresent;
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
import java.util.function.BooleanSupplier;

import server.StubServer;
import ui.anew.com.myfloatview.HuChiFloatingManager;

/**
 * Starts the stand-in server, points the settings at it, and puts the SDK's singletons back to new
 * before each test, since Robolectric keeps static state from one test to the next.
 */
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity game;
    protected BELSANO sdk;
    protected final List<Object[]> results = new ArrayList<>();
    /**
     * Stores a copy of each map, so later changes made by the SDK do not alter what tests compare.
     */
    protected final NBResult recorder = (code, result) -> results.add(new Object[]{code, new HashMap<>(result)});

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        ConstNB.BASE_URL = server.getUrl();
        // Both base URLs point at the StubServer before any SDK object is fetched.
        LoginPresent.SERVER_URL = server.getUrl() + "user/";
        for (Class<?> c : new Class<?>[]{BELSANO.class, NB.class, HuChiFloatingManager.class, UserDao.class,
                ObserverManager.class}) {
            // Clears each singleton, so getInstance starts from nothing in every test.
            setStatic(c, "sInstance", null);
        }
        setStatic(BELSANO.class, "sShareConfigs", new HashMap<>());
        setStatic(Unicorn.class, "sAppKey", null);
        ((List<?>) getStatic(Unicorn.class, "sListeners")).clear();
        ChannelInterface.paid = false;
        // Default channel exit values; tests that need others set them after this runs.
        ChannelInterface.exitCode = 26;
        ChannelInterface.exitContent = null;
        sdk = BELSANO.getInstance();
        // setup takes the activity through its start-up lifecycle, so its content frame exists.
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
     * Runs the main looper until the condition holds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep, about five seconds plus looper time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("waited in vain for " + what);
    }

    /**
     * Runs the main looper until the SDK has reported that code, and gives its map.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, String> waitFor(int code) throws InterruptedException {
        // The failure message lists the codes received so far.
        waitUntil("result " + code + ", got " + codes(), () -> codes().contains(code));
        // Removes only the earliest result with that code, so two reports of one code need two
        // waits; other results stay in order.
        Object[] r = results.remove(codes().indexOf(code));
        return (Map<String, String>) r[1];
    }

    /**
     * Rebuilt on each call, so it always reflects the current results.
     */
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
        // The last matching line wins; the result is null if the phone never got one.
        String code = null;
        for (String msg : logs("StubServer")) {
            if (msg.startsWith("SMS to " + phone + ": ")) {
                // The code is taken as the line's last six characters.
                code = msg.substring(msg.length() - 6);
            }
        }
        return code;
    }
}
