/*
 * Connects a game to several SDKs behind the singleton BELSANO: a channel layer reached through
 * ChannelInterface, NB, TrackingIO analytics, the Unicorn customer-service SDK, and WeChat, Weibo
 * and QQ sharing. Init and login each run a chain of asynchronous callbacks (an NB pre-step, a
 * ChannelInterface step, then an NB post-step) and report one integer result code plus a string
 * map to the game's listener. Most methods read the same static Activity and listener that
 * registerListener stores, so init or registerListener has to run before calls that use them.
 * Activity lifecycle events are forwarded to NB and ChannelInterface, and also attach, detach and
 * animate the floating view and the left popup.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.reyun.sdk.TrackingIO;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ui.anew.com.myfloatview.HuChiFloatView;
import ui.anew.com.myfloatview.HuChiFloatingManager;

/**
 * 第三方SDK管理类
 */
public class BELSANO implements BELSANOInterface {
    private static final String TAG = "BELSANO";
    /**
     * Static and shared by every call; it is the Context for SDK calls, dialogs and toasts, so
     * login, pay, share and the lifecycle methods depend on it being set first.
     */
    private static Activity sContext = null;
    /**
     * The game's listener. Init, login, logout, exit and share outcomes all reach the game through
     * it.
     */
    private static NBResult sGameNBResult;

    /**
     * Set to true only in initPFSDK, when a TrackingIO key is configured. pay and exit check it,
     * so TrackingIO calls are skipped when that SDK was never started.
     */
    private static Boolean isTrackingIO = false;

    /**
     * Maps a platform key ('weixin', 'pyq', 'weibo', 'qq', 'qzone') to an app id or key. share
     * shows a button only for keys present here, and the share helpers read their ids from it.
     */
    private static Map<String, String> sShareConfigs = new HashMap<>();

    private static BELSANO sInstance=null;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance. onResume uses it for the delayed popup animation reset.
     */
    private Handler mHandler=new Handler();

    /**
     * Obtained lazily in startMM and null until then, so onPause, onResume and the unread listener
     * check it before use.
     */
    private LeftPopupWindows leftPopupWindows;

    private BELSANO(){
    }

    /**
     * Creates the single instance on the first call. Because the constructor is private, this is
     * the only way to get one.
     */
    public static synchronized BELSANO getInstance() {
        if (sInstance == null) {
            synchronized (BELSANO.class) {
                if (sInstance == null) {
                    sInstance = new BELSANO();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void registerListener(Context context, NBResult nbResult){
        // The context must be an Activity: the cast throws ClassCastException otherwise, and later
        // code calls Activity methods such as runOnUiThread, getIntent and getWindow on it.
        sContext = (Activity)context;
        sGameNBResult = nbResult;
    }

    /**
     * Init runs as three stages: NB.initBefore must answer 102, initPFSDK must get code 0 from
     * ChannelInterface.init, and NB.initAfter must answer 100. Only then does the game receive 100
     * with the pfid. Any other code at any stage becomes 101.
     */
    @Override
    public void init(Context context, NBResult nbResult) {
        NBUtils.log(TAG, "初始化");
        // A repeated call answers 100 through the listener passed now and does not register it, so
        // the stored listener stays unchanged.
        if (NB.getInstance().isInited()) {
            NBUtils.log(TAG, "!!!重复初始化!!!");
            Map<String, String> result = new HashMap<>();
            result.put("pfid", NB.getInstance().getPFid());
            nbResult.onResult(100, result);
            return;
        }
        // The context and listener are stored before the chain starts, because the asynchronous
        // callbacks below read the static fields, not these parameters.
        registerListener(context, nbResult);
        NB.getInstance().initBefore(sContext, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                switch (nbResultCode) {
                case 102:
                    initPFSDK();
                    break;
                default:
                    sGameNBResult.onResult(101, result);
                    break;
                }
            }
        });
    }


    /**
     * Second init stage, reached only on code 102. ChannelInterface gets onCreate before init, and
     * TrackingIO starts before ChannelInterface.init is called.
     */
    private void initPFSDK() {
        ChannelInterface.onCreate(sContext);

        // An empty TKIO_APPKEY leaves isTrackingIO false and skips TrackingIO entirely.
        if (!ConstSDK.TKIO_APPKEY.isEmpty()) {
            isTrackingIO = true;
            TrackingIO.initWithKeyAndChannelId(sContext, ConstSDK.TKIO_APPKEY, NBUtils.getCHID(sContext));
        }
        ChannelInterface.init(sContext, true, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                if (code == 0) {
                    initFinish();
                } else {
                    sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
                }
            }
        });
    }

    /**
     * Final init stage. The customer-service SDK is set up before the game hears 100, and only on
     * code 100 from NB.initAfter.
     */
    private void initFinish() {
        NB.getInstance().initAfter(new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                switch (nbResultCode) {
                case 100:
                    initKefu(sContext);
                    Map<String, String> initResult = new HashMap<>();
                    initResult.put("pfid", NB.getInstance().getPFid());
                    sGameNBResult.onResult(100, initResult);
                    break;
                default:
                    sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
                    break;
                }
            }
        });
    }

    /**
     * If an account is already logged in, the game gets 200 at once with the cached uid and token.
     * Otherwise login runs NB.loginBefore (which must answer 202), ChannelInterface.login (which
     * must answer 0) and NB.loginAfter (which must answer 200). A failure at any stage is reported
     * as 201.
     */
    @Override
    public void login() {
        NBUtils.log(TAG, "登录");
        if (NB.getInstance().isLogined()) {
            Toast.makeText(sContext, "帐号已登录", Toast.LENGTH_SHORT).show();
            Map<String, String> loginResult = new HashMap<>();
            loginResult.put("pfUid", NB.getInstance().getPFUid());
            loginResult.put("pfToken", NB.getInstance().getNBToken());
            sGameNBResult.onResult(200, loginResult);
            return;
        }
        NB.getInstance().loginBefore(new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                switch (nbResultCode) {
                    case 202:
                        loginPF();
                        break;
                    default:
                        sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                        break;
                }
            }
        });
    }

    /**
     * On code 0, the channel's game and session identifiers are copied into a map with
     * tx_-prefixed keys and passed to loginFinish. A missing session_id or uid becomes an empty
     * string, because optString is used.
     */
    private void loginPF() {
        ChannelInterface.login(sContext, new IDispatcherCb() {
            @Override
            public void onFinished(int code, final JSONObject jsonObject) {
                if (code == 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("tx_game_id", ChannelInterface.getGameId());
                    map.put("tx_channel_id", ChannelInterface.getChannelID());
                    map.put("tx_game_name", ChannelInterface.getGameName());
                    map.put("tx_game_ver", ChannelInterface.getGameVersion());
                    map.put("tx_game_channel_id", ChannelInterface.getGameChannelId());
                    map.put("tx_session_id", jsonObject.optString("session_id"));
                    map.put("tx_uid", jsonObject.optString("uid"));
                    loginFinish(map);
                } else {
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }
            }
        }, new ActionListenerAdapter() {
            // A logout raised by the channel itself is turned into switchAccount. The game
            // therefore receives 400 and then the result of a new login attempt.
            @Override
            public void onAccountLogout() {
                switchAccount();
            }
        });
    }

    /**
     * On 200, the game is told first. Next, ChannelInterface receives a response built from the
     * 'extra' field. Last, the Unicorn user id is set to the same uid.
     */
    private void loginFinish(Map<String, String> pf_params) {
        NB.getInstance().loginAfter(pf_params, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                switch (nbResultCode) {
                case 200:
                    Map<String, String> loginResult = new HashMap<>();
                    loginResult.put("pfUid", result.get("uid"));
                    loginResult.put("pfToken", result.get("token"));
                    sGameNBResult.onResult(200, loginResult);
                    String extra = result.get("extra");
                    // For example, an extra of {"access_token":"t","user_id":"7"} becomes
                    // {"code":0,"loginInfo":{"uid":"7","token":"t"}} for onLoginRsp. A
                    // JSONException is only printed, so the game keeps its 200 and the Unicorn
                    // user id is still set.
                    try {
                        JSONObject o = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        JSONObject json = new JSONObject(extra);
                        String acc_token = json.optString("access_token");
                        String uid = json.optString("user_id");
                        jsonObject.put("uid", uid);
                        jsonObject.put("token", acc_token);
                        o.put("code", 0);
                        o.put("loginInfo", jsonObject);
                        ChannelInterface.onLoginRsp(o.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    YSFUserInfo userInfo = new YSFUserInfo();
                    userInfo.userId = result.get("uid");
                    Unicorn.setUserInfo(userInfo);
                    break;
                default:
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                    break;
                }
            }
        });
    }

    @Override
    public void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info) {
        NBUtils.log(TAG, "submitServerAndRole:" + submitType + "," + info.toString());
        // Role data goes to NB first and is then read back from NB rather than from info, so the
        // upload carries whatever NB stored.
        NB.getInstance().submitServerAndRole(submitType, info);
        String serverId = NB.getInstance().getServerId();
        String serverName = NB.getInstance().getServerName();
        String roleId = NB.getInstance().getRoleId();
        String roleName = NB.getInstance().getRoleName();
        String roleLevel = NB.getInstance().getRoleLevel();
        String roleCreateTime = NB.getInstance().getRoleCreateTime();

        // Nothing is uploaded until server id, server name, role id, role name and role level are
        // all non-empty. The role creation time is not checked.
        if (serverId.equals("") || serverName.equals("") || roleName.equals("") || roleId.equals("")
                || roleLevel.equals(""))
            return;
        // The base payload uses action 1, with vip level and balance fixed at 0 and party name
        // 'unknown'. The switch below changes action for each submit type.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", 1);
        params.put("serverID", serverId);
        params.put("serverName", serverName);
        params.put("roleID", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("vipLevel", 0);
        params.put("balance", 0);
        params.put("partyName", "unknown");

        // SELECT_SERVER and CREATE_ROLE send one upload with action 2. ENTER_GAME and ROLE_LEVELUP
        // send two uploads from the same map: the first with action 1, the second after action is
        // changed to 3. Any other type uploads nothing.
        switch (submitType) {
            case SELECT_SERVER:
            case CREATE_ROLE:
                params.put("role_create_time", roleCreateTime);
                params.put("action", 2);
                Log.d(TAG, "uploadUserInfo params: " + params);
                ChannelInterface.uploadUserData(sContext, params);
                break;
            case ENTER_GAME:
            case ROLE_LEVELUP:
                params.put("role_update_time", roleCreateTime);
                Log.d(TAG, "uploadUserInfo params: " + params);
                ChannelInterface.uploadUserData(sContext, params);
                params.put("action", 3);
                Log.d(TAG, "uploadUserInfo params: " + params);
                ChannelInterface.uploadUserData(sContext, params);
                break;
            default:
                break;
        }

    }

    /**
     * Requires a logged-in account and no payment already running. The NB order result picks the
     * path: 302 opens the channel purchase, 304 counts as paid at once, and 303, 305, 306 or any
     * other code is reported as 301.
     */
    @Override
    public void pay(final NBPayInfo payInfo) {
        NBUtils.log(TAG, "支付:" + payInfo.toString());
        // Both guards return after a toast without calling the game listener, so a rejected
        // request produces neither 300 nor 301.
        if (!NB.getInstance().isLogined()) {
            Toast.makeText(sContext, "请先登录帐号", Toast.LENGTH_SHORT).show();
            NBUtils.log(TAG, "!!!支付:请先登录帐号!!!");
            return;
        }

        if (NB.getInstance().isPaying()) {
            Toast.makeText(sContext, "支付正在进行", Toast.LENGTH_SHORT).show();
            NBUtils.log(TAG, "!!!支付:支付正在进行!!!");
            return;
        }

        NB.getInstance().pay(payInfo, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                String sdkOrderId = result.get("sdkOrderId");
                String sdkGoodsId = result.get("sdkGoodsId");
                String sdkOrderAmount = result.get("sdkOrderAmount");

                // Built before the switch so that every answer, success or failure, carries only
                // the caller's cpOrderId.
                final Map<String, String> gamePayResult=new HashMap<>();
                gamePayResult.put("cpOrderId", payInfo.getCpOrderId());

                switch (nbResultCode) {
                case 302:
                    // sdkOrderAmount must be a decimal integer string, or Integer.parseInt throws
                    // inside this callback. When ConstNB.DEBUG is true, the price sent to the
                    // channel is 100 whatever the order amount.
                    int price = Integer.parseInt(sdkOrderAmount);
                    if (ConstNB.DEBUG) {
                        price = 100;
                    }
                    // The purchase uses quantity 1. Its callback maps code 0 to 300 and any other
                    // code to 301, so the game's answer comes only after the channel purchase
                    // finishes.
                    ChannelInterface.buy(sContext, sdkOrderId, NB.getInstance().getRoleId(),
                            NB.getInstance().getRoleName(), NB.getInstance().getRoleLevel(),
                            NB.getInstance().getServerId(), NB.getInstance().getServerName(),
                            payInfo.getGoodsName(), payInfo.getGoodsId(), payInfo.getGoodsDesc(), 1, price, ConstSDK.PAY_URL,
                            null,
                            new IDispatcherCb() {
                                @Override
                                public void onFinished(int code, JSONObject jsonObject) {
                                    if (code == 0) {
                                        NBUtils.log(TAG, "支付成功:"+ gamePayResult.get("cpOrderId"));
                                        sGameNBResult.onResult(300, gamePayResult);
                                    } else {
                                        sGameNBResult.onResult(301, gamePayResult);
                                    }
                                }
                            });
                    break;
                case 303:
                    Toast.makeText(sContext, "订单创建失败，请稍候再试.", Toast.LENGTH_SHORT).show();
                    sGameNBResult.onResult(301, gamePayResult);
                    break;
                case 304:
                    NBUtils.log(TAG, "支付成功:"+ gamePayResult.get("cpOrderId"));
                    sGameNBResult.onResult(300, gamePayResult);
                    // Only the 304 path reports to TrackingIO. The amount is divided by 100, so an
                    // sdkOrderAmount of "600" is sent as 6.0 CNY for both the payment-start and
                    // the payment event.
                    if (isTrackingIO) {
                        float totalAmount = Integer.parseInt(sdkOrderAmount)/100F;
                        TrackingIO.setPaymentStart(sdkOrderId,"NBPay","CNY",totalAmount);
                        TrackingIO.setPayment(sdkOrderId,"NBPay","CNY", totalAmount);
                    }
                    break;
                case 305:
                    sGameNBResult.onResult(301, gamePayResult);
                    break;
                case 306:
                default:
                    sGameNBResult.onResult(301, gamePayResult);
                    break;
                }
            }
        });
    }

    /**
     * The uid and token are read before NB.logout, so the 400 result describes the session being
     * ended. The floating view is then removed and Unicorn is logged out.
     */
    @Override
    public void logout() {
        NBUtils.log(TAG, "注销帐号");
        Map<String, String> logoutResult = new HashMap<>();
        logoutResult.put("pfUid", NB.getInstance().getPFUid());
        logoutResult.put("pfToken", NB.getInstance().getNBToken());

        NB.getInstance().logout();
        sGameNBResult.onResult(400, logoutResult);
        HuChiFloatingManager.getInstance().remove();
        Unicorn.logout();
    }

    /**
     * Runs logout then login in that order, so the game first receives 400 and then the outcome of
     * login.
     */
    @Override
    public void switchAccount() {
        NBUtils.log(TAG, "切换帐号");
        logout();
        login();
    }

    /**
     * ChannelInterface shows the exit step. Code 25 (logged as the channel having its own exit UI)
     * shuts the game down unless content is 33, which is also the value used when content is
     * absent. Code 26 shows this class's own confirm dialog. Other codes do nothing.
     */
    @Override
    public void exit() {
        NBUtils.log(TAG, "退出游戏");
        ChannelInterface.exit(sContext, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                switch (retCode) {
                case 25:
                    Log.d(TAG, "channel has exit ui");
                    int result = data.optInt("content", 33);
                    if (result != 33) {
                        // Shutdown order: NB exit, TrackingIO exit if it was started, 500 to the
                        // game, finish forwarded to NB, then System.exit(0), which ends the
                        // process so nothing after it runs.
                        NB.getInstance().exit();
                        if (isTrackingIO) {
                            TrackingIO.exitSdk();
                        }
                        sGameNBResult.onResult(500, NBResult.DEFAULT_RESULT);
                        finish();
                        System.exit(0);
                    }
                    break;
                case 26:
                    AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
                    builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same shutdown sequence as the code 25 branch, run only when the exit
                            // button is pressed. The other button only closes the dialog.
                            dialog.dismiss();
                            NB.getInstance().exit();
                            if (isTrackingIO) {
                                TrackingIO.exitSdk();
                            }
                            sGameNBResult.onResult(500, NBResult.DEFAULT_RESULT);
                            finish();
                            System.exit(0);
                        }
                    }).setMessage("确定要退出游戏吗?").create().show();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Each set*Share method registers one platform, and only for a non-empty id. A later call
     * replaces the stored id, and an empty string leaves any earlier value in place.
     */
    public void setWeixinShare(String APP_ID) {
        if (!APP_ID.isEmpty())
            sShareConfigs.put("weixin", APP_ID);
    }

    /**
     * Stored apart from 'weixin'. shareWeixinOrPyq still creates its API object with the weixin id
     * and uses this id only for registerApp on the timeline path.
     */
    public void setPyqShare(String APP_ID) {
        if (!APP_ID.isEmpty())
            sShareConfigs.put("pyq", APP_ID);
    }

    public void setWeiboShare(String APP_KEY) {
        if (!APP_KEY.isEmpty())
            sShareConfigs.put("weibo", APP_KEY);
    }

    public void setQQShare(String APP_ID) {
        if (!APP_ID.isEmpty())
            sShareConfigs.put("qq", APP_ID);
    }

    /**
     * Only controls whether the Qzone button appears; shareQzone takes its app id from the 'qq'
     * entry.
     */
    public void setQzoneShare(String APP_ID) {
        if (!APP_ID.isEmpty())
            sShareConfigs.put("qzone", APP_ID);
    }

    /**
     * Cached share thumbnail used by all share calls. Once set, it stays until setBitmapWB
     * replaces it, so a later share with a different imgUrl and an empty imgPath reuses the
     * earlier image.
     */
    private Bitmap bitmap;
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmapWB(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // 分享之前先获得网络图片
    public void shareInit(final String imgUrl) {
        // NBUtils.returnBitMap runs on the calling thread. A null return leaves the cache empty,
        // so the next share tries again.
        setBitmapWB(NBUtils.returnBitMap(imgUrl));
    }

    /**
     * Shows a bottom sheet with one button per configured platform. shareType 0 selects a local
     * image share and 1 a web page share. imgPath must be non-null even for web shares, because it
     * is compared with "".
     */
    public void share(final int shareType, final String imgPath, final String imgUrl, final String title, final String summary,
            final String targetUrl) {

        // The thumbnail is fetched before the dialog is built, and only when there is no local
        // path and nothing is cached.
        if (imgPath.equals("") && getBitmap() == null)
            shareInit(imgUrl);

        final Dialog dialog = new Dialog(sContext, NBResFinder.getId(sContext, "style", "dialog_trans"));
        View view = LayoutInflater.from(sContext).inflate(NBResFinder.getId(sContext, "layout", "share_dialog"), null);

        // Each configured key makes its own row visible and wires the row's first child as its
        // button, so HashMap order does not matter. Rows for keys absent from sShareConfigs are
        // left as the layout defines them.
        for (Map.Entry<String, String> entry : sShareConfigs.entrySet()) {
            String share_plat = entry.getKey();
            if (share_plat.equals("weixin")) {
                LinearLayout layout = (LinearLayout) view
                        .findViewById(NBResFinder.getId(sContext, "id", "layout_weixin"));
                layout.setVisibility(View.VISIBLE);
                // Each button starts the platform share, closes the dialog and reports 420 with
                // the platform key as soon as the share call returns, whatever the share's
                // outcome.
                layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shareWeixinOrPyq(shareType, 0, imgPath, imgUrl, targetUrl, title, summary);
                        dialog.dismiss();

                        Map<String, String> result = new HashMap<>();
                        result.put("plat", "weixin");
                        sGameNBResult.onResult(420, result);
                    }
                });
            } else if (share_plat.equals("pyq")) {
                LinearLayout layout = (LinearLayout) view.findViewById(NBResFinder.getId(sContext, "id", "layout_pyq"));
                layout.setVisibility(View.VISIBLE);
                layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shareWeixinOrPyq(shareType, 1, imgPath, imgUrl, targetUrl, title, summary);
                        dialog.dismiss();

                        Map<String, String> result = new HashMap<>();
                        result.put("plat", "pyq");
                        sGameNBResult.onResult(420, result);
                    }
                });
            } else if (share_plat.equals("weibo")) {
                LinearLayout layout = (LinearLayout) view.findViewById(NBResFinder.getId(sContext, "id", "layout_weibo"));
                layout.setVisibility(View.VISIBLE);
                layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shareWeibo(shareType, imgPath, imgUrl, title, summary, targetUrl);
                        dialog.dismiss();

                        Map<String, String> result = new HashMap<>();
                        result.put("plat", "weibo");
                        sGameNBResult.onResult(420, result);
                    }
                });
            } else if (share_plat.equals("qq")) {
                LinearLayout layout = (LinearLayout) view.findViewById(NBResFinder.getId(sContext, "id", "layout_qq"));
                layout.setVisibility(View.VISIBLE);
                layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shareQQ(shareType, imgPath, imgUrl, title, summary, targetUrl);
                        dialog.dismiss();

                        Map<String, String> result = new HashMap<>();
                        result.put("plat", "qq");
                        sGameNBResult.onResult(420, result);
                    }
                });
            } else if (share_plat.equals("qzone")) {
                LinearLayout layout = (LinearLayout) view.findViewById(NBResFinder.getId(sContext, "id", "layout_qzone"));
                layout.setVisibility(View.VISIBLE);
                layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shareQzone(shareType, imgPath, imgUrl, title, summary, targetUrl);
                        dialog.dismiss();

                        Map<String, String> result = new HashMap<>();
                        result.put("plat", "qzone");
                        sGameNBResult.onResult(420, result);
                    }
                });
            }
        }
        // Cancel reports 421. Closing the dialog any other way sends neither 420 nor 421.
        view.findViewById(NBResFinder.getId(sContext, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                sGameNBResult.onResult(421, NBResult.DEFAULT_RESULT);
            }
        });
        dialog.setContentView(view);
        dialog.show();

        // Attributes are applied after show: the window is stretched to full width, anchored to
        // the bottom, and the decor padding is removed so the sheet reaches the screen edges.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * flag 0 sends to a chat session and any other value to the timeline. The API object is always
     * created with the 'weixin' id; only registerApp uses the 'pyq' id, on the timeline path.
     */
    public void shareWeixinOrPyq(int shareType, int flag, String imgPath, String imgUrl, String targetUrl, String title,
            String summary) {
        IWXAPI api = WXAPIFactory.createWXAPI(sContext, sShareConfigs.get("weixin"), false);
        if (flag == 0)
            api.registerApp(sShareConfigs.get("weixin"));
        else
            api.registerApp(sShareConfigs.get("pyq"));

        // Web page share: on the timeline the title is replaced by summary, while chat shares keep
        // title. The 60x60 thumbnail comes from the cached bitmap and is left out if none could be
        // loaded.
        if (shareType == 1) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            if (flag != 0)
                msg.title = summary;
            msg.description = summary;
            if (imgPath.equals("") && getBitmap() == null)
                shareInit(imgUrl);
            if (getBitmap() != null) {
                Bitmap thumb = Bitmap.createScaledBitmap(getBitmap(), 60, 60, true);
                msg.setThumbImage(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            // Any shareType other than 1 shares the local file. If imgPath cannot be decoded,
            // including an empty path, nothing is sent and no message is shown.
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            if (bmp != null) {
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage(null);
                msg.mediaObject = imgObj;
                // The 60x60 thumbnail is scaled from bmp before bmp is recycled, and thumbData is
                // filled from that scaled copy.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
                bmp.recycle();
                msg.thumbData = NBUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }
    }

    /**
     * Requires the Weibo client; without it, only a toast is shown. The SDK is installed with the
     * stored weibo key on every call, before the share handler is registered.
     */
    public void shareWeibo(final int shareType, final String imgPath, final String imgUrl, final String title,
            final String summary, final String targetUrl) {
        if (!WbSdk.isWbInstall(sContext)) {
            Toast.makeText(sContext, "分享失败，没有安装微博客户端", Toast.LENGTH_LONG).show();
        } else {
            WbSdk.install(sContext, new AuthInfo(sContext, sShareConfigs.get("weibo"), "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write"));
            WbShareHandler shareHandler = new WbShareHandler(sContext);
            shareHandler.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            // Both the image/text objects and the web page object are built on every call, so
            // imgPath is decoded even for a web page share. decodeFile returns null for an empty
            // or unreadable path.
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath); // 分享本地图片
            imageObject.setImageObject(bitmap);

            TextObject textObject = new TextObject();
            textObject.text = summary;

            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = title;
            mediaObject.description = summary;
            mediaObject.actionUrl = targetUrl;
            // The web page thumbnail is the cached bitmap from shareInit, which may be null.
            mediaObject.setThumbImage(getBitmap());

            if (shareType == 0) { // 分享图片加文字
                weiboMessage.imageObject = imageObject;
                weiboMessage.textObject = textObject;
            } else {
                weiboMessage.mediaObject = mediaObject;
            }
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * shareType 0 sends the local file at imgPath. Other values send a link share: an empty title
     * or summary becomes a single space, targetUrl is added only when non-empty, and req_type is 1
     * or 6 depending on whether imgUrl is empty. The listener ignores every outcome.
     */
    public void shareQQ(int shareType, String imgPath, String imgUrl, String title, String summary, String targetUrl) {
        Tencent mTencent = Tencent.createInstance(sShareConfigs.get("qq"), sContext);
        final Bundle params = new Bundle();
        if (shareType == 0) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imgPath);
        } else {
            if (title.equals(""))
                title = " ";
            if (summary.equals(""))
                summary = " ";
            params.putString("imageUrl", imgUrl);
            params.putString("title", title);
            params.putString("summary", summary);
            if (!targetUrl.equals(""))
                params.putString("targetUrl", targetUrl);
            if (!imgUrl.equals(""))
                params.putInt("req_type", 1);
            else
                params.putInt("req_type", 6);
        }
        params.putInt("cflag", 2);
        mTencent.shareToQQ(sContext, params, new IUiListener() {
            @Override
            public void onComplete(Object arg0) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(UiError arg0) {
            }
        });
    }

    /**
     * Builds the same Bundle as shareQQ except that cflag is 1 instead of 2. It uses the same 'qq'
     * app id and shareToQQ call.
     */
    public void shareQzone(int shareType, String imgPath, String imgUrl, String title, String summary, String targetUrl) {
        Tencent mTencent = Tencent.createInstance(sShareConfigs.get("qq"), sContext);
        final Bundle params = new Bundle();
        if (shareType == 0) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imgPath);
        } else {
            if (title.equals(""))
                title = " ";
            if (summary.equals(""))
                summary = " ";
            params.putString("imageUrl", imgUrl);
            params.putString("title", title);
            params.putString("summary", summary);
            if (!targetUrl.equals(""))
                params.putString("targetUrl", targetUrl);
            if (!imgUrl.equals(""))
                params.putInt("req_type", 1);
            else
                params.putInt("req_type", 6);
        }
        params.putInt("cflag", 1);
        mTencent.shareToQQ(sContext, params, new IUiListener() {
            @Override
            public void onComplete(Object arg0) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(UiError arg0) {
            }
        });
    }

    /**
     * Always returns true; no state is read.
     */
    @Override
    public boolean isExitGame() {
        return true;
    }

    /**
     * Does nothing, and sends no callback, when no account is logged in. Otherwise the bind-phone
     * flow starts on the UI thread with the current uid, token and the game listener.
     */
    @Override
    public void bindPhone() {
        if (NB.getInstance().isLogined()) {
            sContext.runOnUiThread(new Runnable() {
                public void run() {
                    new NBBindPhone(sContext).start(NB.getInstance().getPFUid(), NB.getInstance().getNBToken(), sGameNBResult);
                }
            });
        }
    }

    /**
     * These three forward to NB with the stored game listener, so their results reach the game
     * through the listener given to init.
     */
    public void getAuthCode(String mobile, String uid) {
        NB.getInstance().getAuthCode(mobile, uid, sGameNBResult);
    }

    public void bindMobile(String mobile, String uid, String code) {
        NB.getInstance().bindMobile(mobile, uid, code, sGameNBResult);
    }

    public void bindMobileCheck(String uid, String token) {
        NB.getInstance().bindMobileCheck(uid, token, sGameNBResult);
    }

    /**
     * Only ChannelInterface is told about focus changes; NB is not.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        ChannelInterface.onWindowFocusChanged(sContext, hasFocus);
    }

    /**
     * The floating view is attached here and detached in onStop; logout and onDestory remove it.
     */
    @Override
    public void onStart() {
        NB.getInstance().onStart();
        ChannelInterface.onStart(sContext);
        HuChiFloatingManager.getInstance().attach(sContext);
    }

    @Override
    public void onRestart() {
        NB.getInstance().onRestart();
        ChannelInterface.onRestart(sContext);
    }

    /**
     * Turns off the popup animation while paused. onResume restores it after a 200 ms delay.
     */
    @Override
    public void onPause() {
        NB.getInstance().onPause();
        ChannelInterface.onPause(sContext);
        if (leftPopupWindows!=null) {
            leftPopupWindows.setAnimationStyle(0);
            leftPopupWindows.update();
        }
    }

    @Override
    public void onResume() {
        NB.getInstance().onResume();
        ChannelInterface.onResume(sContext);
        if (leftPopupWindows!=null) {
            // The runnable reads leftPopupWindows when it fires, 200 ms later, on mHandler's
            // Looper.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftPopupWindows.setAnimationStyle(NBResFinder.getId(sContext, "style", "AnimationLeftFade"));
                    leftPopupWindows.update();
                }
            }, 200);
        }
    }

    @Override
    public void onStop() {
        NB.getInstance().onStop();
        ChannelInterface.onStop(sContext);
        HuChiFloatingManager.getInstance().detach(sContext);
    }

    @Override
    public void onDestory() {
        NB.getInstance().onDestory();
        ChannelInterface.onDestroy(sContext);
        Unicorn.clearCache();
        HuChiFloatingManager.getInstance().remove();
    }

    /**
     * Forwards only to NB. Both exit paths call this just before System.exit.
     */
    @Override
    public void finish() {
        NB.getInstance().finish();
    }

    /**
     * setIntent must come before parseIntent, which reads getIntent to detect a Unicorn
     * notification extra on the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        NB.getInstance().onNewIntent(intent);
        ChannelInterface.onNewIntent(sContext, intent);
        sContext.setIntent(intent);
        parseIntent();
    }

    @Override
    public void onAttachedToWindow() {
        NB.getInstance().onAttachedToWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NB.getInstance().onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(sContext, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NB.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * The first call only obtains the popup, from NB or by creating one, and does not call
     * showAtLocation. Each later call shows it at the left edge of the window.
     */
    public void startMM(){
        if (leftPopupWindows==null) {
            leftPopupWindows = NB.getInstance().getLeftPopupWindows();
            if (leftPopupWindows == null) {
                leftPopupWindows = new LeftPopupWindows(sContext, null);
            }
        }else {
            leftPopupWindows.showAtLocation(sContext.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
        }
    }

    private void showRedDot(){
        HuChiFloatView.ImageViewVisible();
    }

    private void hideRedDot(){
        HuChiFloatView.ImageViewGone();
    }

    public String getPopUrl() {
        return NB.getInstance().getPopUrl();
    }

    /**
     * initKefu calls this with true. A positive unread count shows the floating view's red dot
     * and, if the popup exists, its kefu dot. A count of zero hides only the floating view's dot.
     */
    private void addUnreadCountChangeListener(boolean register) {
        Unicorn.addUnreadCountChangeListener(new UnreadCountChangeListener() {
            @Override
            public void onUnreadCountChange(int count) {
                if (count > 0) {
                    showRedDot();
                    if (leftPopupWindows!=null) {
                        leftPopupWindows.showKefuRed();
                    }
                } else {
                    hideRedDot();
                }
            }
        }, register);
    }
    
    /**
     * Runs only after init succeeds, and starts Unicorn only when NB supplies a non-empty app key.
     * The image loader returns null and loads nothing. After Unicorn.init, a pending notification
     * tap is handled and unread tracking begins.
     */
    private void initKefu(Context context) {
        String appkey = NB.getInstance().getKefuAppkey();
        if (!appkey.equals("") && appkey!=null) {
            Unicorn.init(context, appkey, options(), new UnicornImageLoader() {
                @Override
                public Bitmap loadImageSync(String uri, int width, int height) {
                    return null;
                }

                @Override
                public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
                }
            });

            parseIntent();
            addUnreadCountChangeListener(true);
        }
    }

    /**
     * When the intent carries the Unicorn notification extra, the service screen opens and the
     * intent is replaced with an empty one. A later call from initKefu or onNewIntent therefore
     * does not reopen it for the same notification.
     */
    private void parseIntent() {
        if (sContext.getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            consultService(sContext, null, null, null);
            sContext.setIntent(new Intent());
        }
    }

    /**
     * parseIntent passes null for url, title and productDetail, so the service screen opens
     * without a product card.
     */
    private static void consultService(Context context, String url, String title, ProductDetail productDetail) {
        ConsultSource source = new ConsultSource(url, title, null);
        source.productDetail = productDetail;
        Unicorn.openServiceActivity(context, "返回", source);
    }

    /**
     * Default options plus a new status bar notification config.
     */
    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        return options;
    }

    /**
     * Opens customer service with a product card. Its title is the app name followed directly by
     * the version, its description is "game_id:" plus ConstNB.GAME_ID, and its note is "uid:" plus
     * the current uid. Nothing opens when Unicorn reports the service unavailable.
     */
    protected void onQiYuClick() {
        ConsultSource s = new ConsultSource("", "", "");
        s.title = "";
        s.uri = "";
        ProductDetail.Builder builder = new ProductDetail.Builder();
        builder.setTitle(NBUtils.getAppName(sContext) + NBUtils.getVersion(sContext));
        builder.setDesc("game_id:" + ConstNB.GAME_ID);
        builder.setNote("uid:" + NB.getInstance().getPFUid());
        s.productDetail = builder.build();
        if (Unicorn.isServiceAvailable()) {
            Unicorn.openServiceActivity(sContext, "返回", s);
        }
    }

}
