/*
 * Drives the login screens of the UI module under Robolectric, one JUnit test per flow: clearing
 * the fields, checking input and a special account pair, server login with a wrong and then a
 * right password, picking and deleting stored accounts from a popup, quick registration across
 * three screens, phone-code login and opening the agreement. Each test opens a screen with open,
 * which also stores it in screen, so view, field, click, started and loginSucceeds all act on the
 * activity opened last. Accounts are prepared either on the server through registerOnServer or
 * directly in UserDao. Answers that arrive later are awaited with the inherited waitUntil.
 */
package com.brareto.tianxie_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBUtils;
import com.belsano.main.SdkTestBase;
import com.brareto.core.db.UserDao;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.tianxie_ui.activity.AccountScreenActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.OneKeyRegisterActivity;
import com.brareto.tianxie_ui.activity.ProtocolActivity;
import com.brareto.tianxie_ui.activity.SmsLoginActivity;
import com.brareto.tianxie_ui.present.LoginPresent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LoginUiTest extends SdkTestBase {
    /**
     * The activity built last by open; every lookup and click helper reads it, so calling open
     * again retargets all of them.
     */
    private Activity screen;

    /**
     * setup takes the activity through create, start and resume, so the returned instance is
     * already resumed when a test touches its views.
     */
    private <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        screen = activity;
        return activity;
    }

    /**
     * Resolves the id by its name through NBResFinder against screen's resources rather than an R
     * constant, then searches screen's view tree; findViewById returns null when no such view is
     * in that tree.
     */
    private View view(String id) {
        return screen.findViewById(NBResFinder.getId(screen, "id", id));
    }

    /**
     * The cast is unchecked, so naming a view that is not an EditText throws ClassCastException.
     */
    private EditText field(String id) {
        return (EditText) view(id);
    }

    /**
     * Robolectric tracks the popup shown last anywhere in the application, not one tied to screen,
     * so this must be read right after the click that opens it.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The inherited idle runs after every click so assertions follow it; steps that need a server
     * answer wait further with waitUntil.
     */
    private void click(String id) {
        view(id).performClick();
        idle();
    }

    /**
     * Registers the account straight on the server through NBUtils.post, without any screen, and
     * blocks until done turns true. optInt gives 0 when the answer has no code, so such an answer
     * also counts as success, while any non-zero code leaves done false.
     */
    private void registerOnServer(String account, String password) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        AtomicBoolean done = new AtomicBoolean();
        NBUtils.post(LoginPresent.SERVER_URL + "register", params, answer -> done.set(answer.optInt("code") == 0));
        waitUntil("register", done::get);
    }

    /**
     * Waits until screen starts finishing, then requires RESULT_OK and non-empty uid and token
     * extras on the result intent.
     */
    private void loginSucceeds() throws InterruptedException {
        waitUntil("login", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertFalse(result.getStringExtra("uid").isEmpty());
        assertFalse(result.getStringExtra("token").isEmpty());
    }

    /**
     * getNextStartedActivity removes the intent it returns from Robolectric's queue, so each call
     * consumes one started activity.
     */
    private Class<?> started() {
        return classOf(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * An unknown class name becomes an AssertionError, so the test fails on it instead of needing
     * to declare a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The password is filled before the account, and the clear icon is checked only once the
     * account holds text; one tap is expected to empty both fields and hide the icon again.
     */
    @Test
    public void typingShowsTheClearIconAndTappingItEmptiesAccountAndPassword() {
        open(LoginActivity.class);
        field("brareto_etx_password").setText("secret1");
        field("brareto_etx_account").setText("player1");
        assertEquals(View.VISIBLE, view("brareto_iv_clear_account").getVisibility());
        click("brareto_iv_clear_account");
        assertEquals("", field("brareto_etx_account").getText().toString());
        assertEquals("", field("brareto_etx_password").getText().toString());
        assertEquals(View.GONE, view("brareto_iv_clear_account").getVisibility());
    }

    /**
     * The refusals are checked in order: no account, then no password, then a three-character
     * password. Each gives its own toast, and none opens a dialog.
     */
    @Test
    public void debugPairShowsTheDebugDialogAndEmptyFieldsAreRefused() {
        open(LoginActivity.class);
        click("brareto_btn_enter_game");
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        field("brareto_etx_account").setText("player1");
        click("brareto_btn_enter_game");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        field("brareto_etx_password").setText("123");
        click("brareto_btn_enter_game");
        assertEquals("密码须为6-16位", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // This pair instead opens an alert whose message starts with "AppId = ". The screen stays
        // open, and nothing is expected to be stored under "cur".
        field("brareto_etx_account").setText("######");
        field("brareto_etx_password").setText("######");
        click("brareto_btn_enter_game");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("AppId = "));
        assertFalse(screen.isFinishing());
        assertEquals("", UserDao.getInstance(screen).findPassword("cur"));
    }

    /**
     * The account exists on the server before the screen opens, so the first attempt fails only on
     * its password and the second can succeed.
     */
    @Test
    public void registeredAccountLogsInAndBecomesCurrentAndAWrongPasswordIsRefused() throws Exception {
        registerOnServer("player1", "secret1");
        open(LoginActivity.class);
        field("brareto_etx_account").setText("player1");
        field("brareto_etx_password").setText("secret2");
        click("brareto_btn_enter_game");
        waitUntil("refusal", () -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login is expected to leave isFirstIn true.
        assertTrue(LoginPresent.isFirstIn(screen));

        field("brareto_etx_password").setText("secret1");
        click("brareto_btn_enter_game");
        loginSucceeds();
        // After a login, UserDao is expected to map "cur" to the account name and that name to its
        // password.
        UserDao userDao = UserDao.getInstance(screen);
        assertEquals("player1", userDao.findPassword("cur"));
        assertEquals("secret1", userDao.findPassword("player1"));
        assertFalse(LoginPresent.isFirstIn(screen));

        // A freshly opened login screen is expected to prefill the stored current account and its
        // password.
        open(LoginActivity.class);
        assertEquals("player1", field("brareto_etx_account").getText().toString());
        assertEquals("secret1", field("brareto_etx_password").getText().toString());
    }

    /**
     * Seeds two accounts, writing "newer" last and setting it as "cur", and marks first_in false,
     * so the screen opens with the stored-account list available.
     */
    @Test
    public void returnVisitListsStoredAccountsAndDeletesOnlyWhenConfirmed() {
        UserDao userDao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        userDao.update("older", "pw-older");
        userDao.update("newer", "pw-newer");
        userDao.update("cur", "newer");
        // commit writes the preference synchronously, so the value is in place before the activity
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("brareto_login", Context.MODE_PRIVATE).edit()
                .putBoolean("first_in", false).commit();
        open(LoginActivity.class);
        assertEquals(View.VISIBLE, view("brareto_iv_show_account").getVisibility());
        click("brareto_iv_show_account");
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is expected to hold "older", so the list shows "newer" first.
        list.performItemClick(null, 1, 1);
        assertEquals("older", field("brareto_etx_account").getText().toString());
        assertEquals("pw-older", field("brareto_etx_password").getText().toString());

        click("brareto_iv_show_account");
        popup = popup();
        assertTrue(popup.isShowing());
        list = (ListView) popup.getContentView();
        // Cancelling the confirm dialog must leave both accounts stored.
        deleteRow(list, 1, "drakhorse_tv_cancle");
        assertEquals(2, userDao.findAllByTimeOrder().size());
        // Confirming deletes "older", and the fields are then expected to fall back to the
        // remaining "newer" account.
        deleteRow(list, 1, "drakhorse_tv_sure");
        assertEquals("", userDao.findPassword("older"));
        assertEquals("newer", field("brareto_etx_account").getText().toString());
        assertEquals("pw-newer", field("brareto_etx_password").getText().toString());

        click("brareto_iv_show_account");
        list = (ListView) popup().getContentView();
        // Removing the last row empties the store. The list icon is then expected to be hidden and
        // both fields cleared.
        deleteRow(list, 0, "drakhorse_tv_sure");
        assertTrue(userDao.findAllByTimeOrder().isEmpty());
        assertEquals(View.GONE, view("brareto_iv_show_account").getVisibility());
        assertEquals("", field("brareto_etx_account").getText().toString());
        assertEquals("", field("brareto_etx_password").getText().toString());
    }

    /**
     * Builds the row straight from the adapter with a null convertView, so a fresh row is made
     * instead of a visible one being found. The method taps the row's delete icon, then the named
     * button in the dialog that opens, and requires that dialog to be showing before the tap and
     * dismissed after idle.
     */
    private void deleteRow(ListView list, int position, String button) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(NBResFinder.getId(screen, "id", "brareto_iv_item_delete")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(NBResFinder.getId(screen, "id", button)).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * The observer is added before any screen opens, so every event name is recorded. Each later
     * screen is opened directly with open rather than taken from the started intent.
     */
    @Test
    public void quickRegisterLeadsToAnAccountThatLogsIn() throws Exception {
        List<String> events = new ArrayList<>();
        ObserverManager.getInstance().addObserver(message -> events.add(message.getName()));
        open(LoginActivity.class);
        click("brareto_tv_quick_register");
        // Comparing with the list's string form demands exactly one event.
        assertEquals(events.toString(), "[sdk_accountlogin_quickstart]");
        assertTrue(screen.isFinishing());
        assertEquals(AccountScreenActivity.class, started());

        open(AccountScreenActivity.class);
        click("brareto_btn_one_key_register");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OneKeyRegisterActivity.class, classOf(next));
        // FLAG_ACTIVITY_FORWARD_RESULT hands the result target on, so the registration screen's
        // result reaches whoever started the account screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        open(OneKeyRegisterActivity.class);
        EditText account = field("brareto_etx_account");
        // The account is prefilled with exactly 10 lowercase letters or digits.
        assertTrue(account.getText().toString().matches("[a-z0-9]{10}"));
        account.setSelection(account.length());
        // Types x, minus, at-sign and 7 at the end of the text. Only x and 7 are expected to stay,
        // taking the length from 10 to 12, so the field drops the two symbols.
        for (int key : new int[]{KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_7}) {
            account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertTrue(account.getText().toString(), account.getText().toString().toLowerCase().endsWith("x7"));
        assertEquals(12, account.length());
        String made = account.getText().toString();
        click("brareto_btn_register");
        loginSucceeds();
        assertEquals(made, UserDao.getInstance(screen).findPassword("cur"));
    }

    @Test
    public void phoneLoginWithACodeFromTheServer() throws Exception {
        open(LoginActivity.class);
        click("brareto_tv_phone_login");
        assertEquals(SmsLoginActivity.class, started());

        open(SmsLoginActivity.class);
        field("brareto_etx_phone").setText("13800000002");
        click("brareto_btn_get_code");
        waitUntil("code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        field("brareto_etx_code").setText("12345");
        click("brareto_btn_enter_game");
        // A five-digit code is refused by a toast before any login; the code smsCode gives for the
        // number is then accepted.
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        field("brareto_etx_code").setText(smsCode("13800000002"));
        click("brareto_btn_enter_game");
        loginSucceeds();
        // Tapping this link on the phone screen is expected to start LoginActivity, the reverse of
        // the first step.
        click("brareto_tv_phone_login");
        assertEquals(LoginActivity.class, started());
    }

    /**
     * Unlike quick register, which finishes the login screen, opening the agreement keeps it
     * alive.
     */
    @Test
    public void agreementOpensTheProtocol() {
        open(LoginActivity.class);
        click("brareto_tv_agreement");
        assertEquals(ProtocolActivity.class, started());
        assertFalse(screen.isFinishing());
    }
}
