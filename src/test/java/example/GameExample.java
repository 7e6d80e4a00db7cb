/*
 * Plays one scripted game session as a JUnit test and prints what each step returns instead of
 * asserting. GameActivity hands the BELSANO SDK its lifecycle. run then calls the entry points in
 * order (init through the activity, login, role submit, pay, share, phone bind, startMM, logout),
 * printing each result with show, and afterwards drives the registration and login screens by view
 * id. The screen field holds the activity opened last, and view, tap and text read it. server,
 * sdk, recorder and the wait helpers are inherited from SdkTestBase.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;
import com.belsano.main.ConstNB;
import com.belsano.main.SdkTestBase;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.tianxie_ui.activity.AccountScreenActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.OneKeyRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The example: plays the game's part against the stand-in server and prints what comes back.
 * Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample extends SdkTestBase {
    /** A game's activity: it inits the SDK, reporting to listener, and forwards its lifecycle. */
    public static class GameActivity extends Activity {
        /**
         * Static because Robolectric builds the activity itself; run must set it before opening
         * the activity, since onCreate passes it to init.
         */
        static NBResult listener;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BELSANO.getInstance().init(this, listener);
        }

        @Override
        protected void onStart() {
            super.onStart();
            BELSANO.getInstance().onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            BELSANO.getInstance().onResume();
        }

        /**
         * Pause and stop notify the SDK before calling the superclass, mirroring start and resume,
         * which notify it after.
         */
        @Override
        protected void onPause() {
            BELSANO.getInstance().onPause();
            super.onPause();
        }

        @Override
        protected void onStop() {
            BELSANO.getInstance().onStop();
            super.onStop();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    private Activity screen;

    /**
     * Prints the code together with whatever waitFor returns for it, so each call also blocks
     * until that result arrives.
     */
    private void show(int code) throws InterruptedException {
        System.out.println("result " + code + " " + waitFor(code));
    }

    /**
     * The id is resolved against screen's resources but searched under the given root, so the same
     * helper reaches into dialog windows.
     */
    private View view(View root, String id) {
        return root.findViewById(NBResFinder.getId(screen, "id", id));
    }

    private void tap(String id) {
        view(screen.getWindow().getDecorView(), id).performClick();
        idle();
    }

    private String text(String id) {
        return ((EditText) view(screen.getWindow().getDecorView(), id)).getText().toString();
    }

    private void open(Class<? extends Activity> cls) {
        screen = Robolectric.buildActivity(cls).setup().get();
        System.out.println("screen " + cls.getSimpleName());
    }

    @Test
    public void run() throws Exception {
        // The game is added to the server before the activity inits the SDK.
        server.addGame(ConstNB.GAME_ID, "pf-demo", "demo-kefu-key", "");
        ObserverManager.getInstance().addObserver(message -> System.out.println("event " + message.getName()));
        // Must come before open, because onCreate reads listener.
        GameActivity.listener = recorder;
        open(GameActivity.class);
        show(100);
        sdk.login();
        show(200);

        Map<String, String> role = new HashMap<>();
        role.put("serverId", "1");
        role.put("serverName", "S1");
        role.put("roleId", "r1");
        role.put("roleName", "hero");
        role.put("roleLevel", "1");
        // Seconds since the epoch: milliseconds divided by 1000.
        role.put("roleCreateTime", String.valueOf(System.currentTimeMillis() / 1000));
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, role);
        // Prints only the uploadUserData lines logged under the ChannelInterface tag during the
        // role submit.
        for (String msg : logs("ChannelInterface")) {
            if (msg.startsWith("uploadUserData")) {
                System.out.println("channel " + msg);
            }
        }

        sdk.pay(new NBPayInfo("cp-1", "gems60", "60 gems", "60 gems", 600));
        show(301);

        sdk.setQQShare("demo-qq");
        sdk.setWeiboShare("demo-weibo");
        // share opens a dialog, and each platform button's visibility is printed before the first
        // child of layout_qq is clicked.
        sdk.share(1, "", "", "title", "summary", "https://example.invalid/share");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String plat : new String[]{"weixin", "pyq", "weibo", "qq", "qzone"}) {
            System.out.println("share button " + plat + " shown: " + (view(root, "layout_" + plat).getVisibility() == View.VISIBLE));
        }
        ((LinearLayout) view(root, "layout_qq")).getChildAt(0).performClick();
        show(420);

        sdk.bindPhone();
        show(605);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) view(bind.getWindow().getDecorView(), "nb_et_phone")).setText("13800000000");
        view(bind.getWindow().getDecorView(), "nb_btn_get_code").performClick();
        show(600);
        ((EditText) view(bind.getWindow().getDecorView(), "nb_et_code")).setText(smsCode("13800000000"));
        view(bind.getWindow().getDecorView(), "nb_btn_bind").performClick();
        show(602);

        sdk.startMM();
        sdk.startMM();
        // Reads the application's latest popup after the second startMM call.
        System.out.println("popup shown: " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        sdk.logout();
        show(400);

        // After logout the UI screens are driven directly: quick register, then one-key
        // registration, which must finish with a result.
        open(LoginActivity.class);
        tap("brareto_tv_quick_register");
        open(AccountScreenActivity.class);
        tap("brareto_btn_one_key_register");
        open(OneKeyRegisterActivity.class);
        // Kept so the last line can name the account that the next login screen is expected to
        // prefill and log in with.
        String account = text("brareto_etx_account");
        System.out.println("register screen shows account " + account + " password " + text("brareto_etx_password"));
        tap("brareto_btn_register");
        waitUntil("register", screen::isFinishing);
        System.out.println("registered and logged in: " + shadowOf(screen).getResultIntent().getExtras());

        open(LoginActivity.class);
        System.out.println("login screen shows account " + text("brareto_etx_account") + " password " + text("brareto_etx_password"));
        tap("brareto_btn_enter_game");
        waitUntil("login", screen::isFinishing);
        System.out.println("login screen logged in " + account + ": " + shadowOf(screen).getResultIntent().getExtras());
    }
}
