/*
 * Robolectric tests that drive BELSANO through init, login, role reports, pay, logout and
 * switching accounts, exit, share, phone binding, the popup and the floating button. They check
 * the result codes the recorder captures, along with toasts, dialogs, and log lines tagged
 * ChannelInterface, Tencent, Unicorn and StubServer. SdkTestBase gives each test a fresh server
 * and fresh singletons.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.anew.com.myfloatview.HuChiFloatView;

@RunWith(RobolectricTestRunner.class)
public class BELSANOTest extends SdkTestBase {

    /**
     * Registers the game with pfid "pf7" and an empty last argument, then expects init to report
     * 100 carrying that pfid.
     */
    private void init() throws InterruptedException {
        server.addGame(ConstNB.GAME_ID, "pf7", "kefu-key", "");
        sdk.init(game, recorder);
        assertEquals("pf7", waitFor(100).get("pfid"));
    }

    /**
     * Returns the map of the 200 result, whose pfUid and pfToken the tests compare.
     */
    private Map<String, String> login() throws InterruptedException {
        init();
        sdk.login();
        return waitFor(200);
    }

    /**
     * Only serverId varies; an empty one makes an incomplete role.
     */
    private Map<String, String> role(String serverId) {
        Map<String, String> info = new HashMap<>();
        info.put("serverId", serverId);
        info.put("serverName", "S1");
        info.put("roleId", "r1");
        info.put("roleName", "hero");
        info.put("roleLevel", "3");
        info.put("roleCreateTime", "1700000000");
        return info;
    }

    /**
     * Resolves a view id by name against the game activity.
     */
    private View view(View root, String id) {
        return root.findViewById(NBResFinder.getId(game, "id", id));
    }

    @Test
    public void initReportsPfidAgainOnSecondInit() throws Exception {
        init();
        // A second init reports 100 with the same pfid without registering the game again.
        sdk.init(game, recorder);
        assertEquals("pf7", waitFor(100).get("pfid"));
        assertTrue(Unicorn.isServiceAvailable());
    }

    @Test
    public void initFailsWhenTheServerDoesNotKnowTheGame() throws Exception {
        // No game is added, so init ends in 101 and a later login in 201.
        sdk.init(game, recorder);
        waitFor(101);
        sdk.login();
        waitFor(201);
    }

    @Test
    public void loginGivesUidAndTokenAndASecondLoginTheSame() throws Exception {
        Map<String, String> first = login();
        assertFalse(first.get("pfUid").isEmpty());
        assertFalse(first.get("pfToken").isEmpty());
        // The most recent ChannelInterface log line carries the uid as a JSON field.
        assertTrue(logs("ChannelInterface").get(logs("ChannelInterface").size() - 1)
                .contains("\"uid\":\"" + first.get("pfUid") + "\""));
        sdk.login();
        // A second login shows a toast and reports 200 again with an equal map.
        assertEquals("帐号已登录", ShadowToast.getTextOfLatestToast());
        assertEquals(first, waitFor(200));
    }

    @Test
    public void roleReportsReachTheChannelOnlyWhenComplete() throws Exception {
        login();
        // This report has an empty serverId, and no uploadUserData line may show it.
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, role(""));
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, role("7"));
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, role("7"));
        StringBuilder actions = new StringBuilder();
        for (String msg : logs("ChannelInterface")) {
            if (msg.startsWith("uploadUserData")) {
                assertTrue(msg, msg.contains("serverID=7"));
                actions.append(msg.replaceAll(".*action=(\\d).*", "$1"));
            }
        }
        // Each uploadUserData line becomes its action digit, and the digits must read 2, 1, 3 in
        // log order.
        assertEquals("213", actions.toString());
    }

    @Test
    public void payIsRefusedBeforeLoginThenGoesThroughChannelOrPlatform() throws Exception {
        init();
        sdk.pay(new NBPayInfo("cp1", "g1", "gems", "60 gems", 600));
        // Paying before login shows a toast and reports no result.
        assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
        sdk.login();
        waitFor(200);
        sdk.pay(new NBPayInfo("cp2", "g1", "gems", "60 gems", 600));
        // With ChannelInterface.paid false, order cp2 ends in 301.
        assertEquals("cp2", waitFor(301).get("cpOrderId"));
        // The channel now pays, so cp3 ends in 300 and the channel logs the price.
        ChannelInterface.paid = true;
        sdk.pay(new NBPayInfo("cp3", "g1", "gems", "60 gems", 600));
        assertEquals("cp3", waitFor(300).get("cpOrderId"));
        assertTrue(logs("ChannelInterface").get(logs("ChannelInterface").size() - 1).contains("price 600 paid"));
        ChannelInterface.paid = false;
        // With the channel flag cleared again, the server's settle flag makes cp4 end in 300.
        server.settle = true;
        sdk.pay(new NBPayInfo("cp4", "g1", "gems", "60 gems", 600));
        assertEquals("cp4", waitFor(300).get("cpOrderId"));
    }

    @Test
    public void payRefusedByTheServerOrUnreachableReports301() throws Exception {
        login();
        // An amount of 0 gives 301 and a toast.
        sdk.pay(new NBPayInfo("cp5", "g1", "gems", "", 0));
        waitFor(301);
        assertEquals("订单创建失败，请稍候再试.", ShadowToast.getTextOfLatestToast());
        sdk.pay(new NBPayInfo("cp6", "g1", "gems", "", 600));
        // A second pay while cp6 is running only shows a toast.
        sdk.pay(new NBPayInfo("cp6b", "g1", "gems", "", 600));
        assertEquals("支付正在进行", ShadowToast.getTextOfLatestToast());
        waitFor(301);
        // With the server stopped, cp7 still reports 301 with its cpOrderId.
        server.stop();
        sdk.pay(new NBPayInfo("cp7", "g1", "gems", "", 600));
        assertEquals("cp7", waitFor(301).get("cpOrderId"));
    }

    @Test
    public void logoutReports400AndSwitchAccountLogsInAfresh() throws Exception {
        Map<String, String> first = login();
        sdk.logout();
        // Logout reports 400 with the same map that login gave.
        assertEquals(first, waitFor(400));
        sdk.login();
        Map<String, String> second = waitFor(200);
        sdk.switchAccount();
        assertEquals(second, waitFor(400));
        // switchAccount reports 400 for the current login, then a new 200 whose token differs.
        assertNotEquals(second.get("pfToken"), waitFor(200).get("pfToken"));
    }

    @Test
    public void exitAsksAndContinueKeepsTheGame() throws Exception {
        init();
        sdk.exit();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
        // Pressing the positive button closes the dialog, leaves the game running and reports
        // nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void channelExitUiWithContent33KeepsTheGame() throws Exception {
        init();
        // Channel exit values differ from the base defaults of 26 and null; no dialog appears, and
        // the game keeps running.
        ChannelInterface.exitCode = 25;
        ChannelInterface.exitContent = 33;
        sdk.exit();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(game.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void shareShowsOnlyConfiguredPlatformsAndReportsTheTap() throws Exception {
        init();
        sdk.setQQShare("qq-id");
        sdk.setWeiboShare("wb-key");
        // Weixin gets an empty id; only QQ and Weibo are configured.
        sdk.setWeixinShare("");
        sdk.share(1, "", "", "title", "summary", "https://example.invalid/page");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(NBResFinder.getId(game, "id", "btn_cancel")).getRootView();
        assertEquals(View.GONE, view(root, "layout_weixin").getVisibility());
        assertEquals(View.GONE, view(root, "layout_pyq").getVisibility());
        // QZone stays hidden even though QQ has an id.
        assertEquals(View.GONE, view(root, "layout_qzone").getVisibility());
        assertEquals(View.VISIBLE, view(root, "layout_weibo").getVisibility());
        ((LinearLayout) view(root, "layout_qq")).getChildAt(0).performClick();
        // Tapping QQ's first child reports 420 with plat qq, closes the dialog and logs the QQ id
        // under Tencent.
        assertEquals("qq", waitFor(420).get("plat"));
        assertFalse(dialog.isShowing());
        assertTrue(logs("Tencent").get(0).contains("qq-id"));

        sdk.share(1, "", "", "title", "summary", "");
        root = ShadowDialog.getLatestDialog().findViewById(NBResFinder.getId(game, "id", "btn_cancel")).getRootView();
        ((LinearLayout) view(root, "layout_weibo")).getChildAt(0).performClick();
        // Tapping Weibo shows a toast and still reports 420 with plat weibo.
        assertEquals("分享失败，没有安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("weibo", waitFor(420).get("plat"));

        sdk.share(1, "", "", "title", "summary", "");
        // Cancel reports 421.
        ShadowDialog.getLatestDialog().findViewById(NBResFinder.getId(game, "id", "btn_cancel")).performClick();
        waitFor(421);
    }

    @Test
    public void bindPhoneGetsACodeAndBinds() throws Exception {
        login();
        sdk.bindPhone();
        // Before binding, bindPhone reports 605.
        waitFor(605);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(NBResFinder.getId(game, "id", "nb_btn_get_code")).performClick();
        // Asking for a code with an empty phone shows a toast only.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(NBResFinder.getId(game, "id", "nb_et_phone"))).setText("13800000001");
        ((EditText) dialog.findViewById(NBResFinder.getId(game, "id", "nb_et_code"))).setText("000000x");
        dialog.findViewById(NBResFinder.getId(game, "id", "nb_btn_get_code")).performClick();
        // With a phone entered, the code request reports 600.
        waitFor(600);
        dialog.findViewById(NBResFinder.getId(game, "id", "nb_btn_bind")).performClick();
        // The wrong code gives 603 and keeps the dialog open.
        waitFor(603);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(NBResFinder.getId(game, "id", "nb_et_code"))).setText(smsCode("13800000001"));
        dialog.findViewById(NBResFinder.getId(game, "id", "nb_btn_bind")).performClick();
        waitFor(602);
        assertFalse(dialog.isShowing());
        sdk.bindPhone();
        // A second bindPhone after binding reports 604.
        waitFor(604);
    }

    @Test
    public void startMMShowsThePopupOnItsSecondCallAndUnreadCountShowsRedDots() throws Exception {
        // The last argument here is a URL, and onStart then creates the left popup.
        server.addGame(ConstNB.GAME_ID, "pf7", "kefu-key", "https://example.invalid/pop");
        sdk.init(game, recorder);
        waitFor(100);
        sdk.onStart();
        LeftPopupWindows popup = NB.getInstance().getLeftPopupWindows();
        assertNotNull(popup);
        sdk.startMM();
        // The first startMM leaves the popup hidden.
        assertFalse(popup.isShowing());
        View floatRed = game.findViewById(NBResFinder.getId(game, "id", "huchi_float_red"));
        ((View) floatRed.getParent()).performClick();
        assertTrue(popup.isShowing());

        View kefuRed = view(popup.getContentView(), "nb_kefu_red");
        Unicorn.setUnreadCount(2);
        // An unread count of 2 shows the red dots on both the floating button and the popup.
        assertEquals(View.VISIBLE, floatRed.getVisibility());
        assertEquals(View.VISIBLE, kefuRed.getVisibility());
        Unicorn.setUnreadCount(0);
        assertEquals(View.GONE, floatRed.getVisibility());

        view(popup.getContentView(), "nb_kefu").performClick();
        List<String> kefu = logs("Unicorn");
        assertTrue(kefu.get(kefu.size() - 1).startsWith("openServiceActivity"));
    }

    @Test
    public void floatButtonIsAttachedOnStartAndGoneOnStop() throws Exception {
        init();
        ViewGroup content = game.findViewById(android.R.id.content);
        sdk.onStart();
        // onStart adds the button as the content frame's last child.
        View floatView = content.getChildAt(content.getChildCount() - 1);
        assertTrue(floatView instanceof HuChiFloatView);
        sdk.onStop();
        assertNull(floatView.getParent());
    }
}
