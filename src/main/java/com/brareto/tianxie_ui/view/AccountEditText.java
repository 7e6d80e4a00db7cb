/*
 * Binds the account field of the login and one-key-register screens to the list of saved accounts.
 * initVariable looks up the views by resource name and loads the stored UserInfo records; initView
 * and initListener then depend on those views and that list. The dropdown arrow toggles a popup
 * built from the shared userInfos list. Tapping a row hands that account to the reset listener,
 * while a row's delete action opens a confirm dialog that removes the account from the database
 * and the list and moves the stored "cur" entry. A TextWatcher shows or hides the clear button and
 * reports when the field becomes empty.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.DimensionUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BaseActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.OneKeyRegisterActivity;
import com.brareto.tianxie_ui.present.LoginPresent;

import java.util.List;

public class AccountEditText extends IComponentEditText implements TextWatcher, View.OnClickListener {

    /**
     * Every view lookup, resource id, popup and dialog in this component is resolved through this
     * activity.
     */
    private Activity mActivity;
    public AccountEditText(Activity activity) {
        this.mActivity = activity;
    }
    private LinearLayout mLlytAccount;
    private EditText mEtxAccount;
    private ImageView mIvClearAccount;
    private ImageView mIvShowAccount;
    /**
     * True from the moment the popup is shown until it is dismissed; showRecentlyList reads it to
     * choose between hiding and showing.
     */
    private Boolean isPopupWindowShow = false;
    private PopupWindow popupWindow;
    private OnAccountChangeListener onAccountChange;
    private AccountAdapter accountAdapter;

    private OnResetAccountInfoListener onResetAccountInfoListener;
    /**
     * Receives the deleted account when a deletion leaves no account to refill the typed field
     * with, or when the deleted account was not the one typed.
     */
    private OnResetAccountInfoListener onClearAccountInfoListener;

    /**
     * Loaded once in initVariable, in the order findAllByTimeOrder returns. The same list backs
     * the popup adapter, shrinks on each deletion and is returned by getUserInfos. Index 0 is the
     * fallback account after a delete.
     */
    private List<UserInfo> userInfos;
    @Override
    protected void initVariable() {
        // Ids are resolved by name at runtime through getIdentifier, so the host activity's layout
        // must contain views with these names.
        mLlytAccount = (LinearLayout) mActivity.findViewById(
                mActivity.getResources().getIdentifier("brareto_llyt_account", "id", mActivity.getPackageName()));
        mEtxAccount = (EditText) mActivity.findViewById(
                mActivity.getResources().getIdentifier("brareto_etx_account", "id", mActivity.getPackageName()));
        mIvClearAccount = (ImageView) mActivity.findViewById(
                mActivity.getResources().getIdentifier("brareto_iv_clear_account", "id", mActivity.getPackageName()));
        mIvShowAccount = (ImageView) mActivity.findViewById(
                mActivity.getResources().getIdentifier("brareto_iv_show_account", "id", mActivity.getPackageName()));

        userInfos = UserDao.getInstance(mActivity).findAllByTimeOrder();

        // This dropdown tag is the default; the LoginActivity branch below replaces it on
        // non-first visits.
        mIvShowAccount.setTag("sdk_second_accountlogin_account_dropdown");
        if (mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName())){
            mIvClearAccount.setTag("sdk_first_accountregister_account_delete");
            //获得账号其中只能包含英文字母、数字！
            mEtxAccount.setKeyListener(new NumberKeyListener() {  //设置可输入的字符
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT;
                }
            });
        }else if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())){
            // getBaseActivity casts the host, so this branch requires the host to be a
            // BaseActivity.
            if (!getBaseActivity().isFirstIn()){
                mIvClearAccount.setTag("sdk_second_accountlogin_account_delete");
                mIvShowAccount.setTag("sdk_second_accountlogin_account_list_delete");
            }
        }
    }

    @Override
    protected void initView() {
        // The arrow is made visible only on a non-first visit to LoginActivity with at least one
        // saved account; otherwise its visibility stays as the layout defines it.
        if (!LoginPresent.isFirstIn(mActivity)){
            if (mActivity instanceof LoginActivity){
                if (userInfos!=null && userInfos.size()>0){
                    mIvShowAccount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        mIvClearAccount.setOnClickListener(this);
        mIvShowAccount.setOnClickListener(this);

        mEtxAccount.addTextChangedListener(this);

    }

    @Override
    public EditText getEditText() {
        return mEtxAccount;
    }

    @Override
    public void setViewVisibility(@IdRes int id, int visibility) {
        mActivity.findViewById(id).setVisibility(visibility);
    }

    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Every tapped view goes to UiUtil.onClick before the branch on its id.
        UiUtil.onClick(mActivity, v);
        int id = v.getId();
        if (id == mIvClearAccount.getId()) {//清除
            // Clearing the text also triggers afterTextChanged, which reports the now-empty
            // account to the change listener.
            mEtxAccount.setText("");
            mIvClearAccount.setVisibility(View.GONE);
        } else if (id == mIvShowAccount.getId()) {//弹出账号列表

            showRecentlyList();
        }
    }

    /**
     * 显示或隐藏历史账号列表
     */
    private void showRecentlyList() {
        //如果正在显示则先隐藏列表


        if (popupWindow != null && isPopupWindowShow) {
            // A second tap while the list is open clears the flag and dismisses the popup; the
            // dismiss listener then resets the arrow.
            isPopupWindowShow = false;
            popupWindow.dismiss();
        } else {
            // Otherwise a new view, adapter and popup are built on every opening, and the arrow is
            // switched to point up.
            mIvShowAccount.setImageResource(mActivity.getResources().getIdentifier("brareto_arrow_up", "drawable", mActivity.getPackageName()));
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View view = inflater.inflate(mActivity.getResources().getIdentifier(
                    "brareto_lv_account", "layout", mActivity.getPackageName()), null);
            ListView accountLv = (ListView) view.findViewById(
                    mActivity.getResources().getIdentifier("brareto_lv_account", "id", mActivity.getPackageName()));
            accountLv.setVerticalScrollBarEnabled(false);
            accountAdapter = new AccountAdapter(mActivity, userInfos);
            accountLv.setAdapter(accountAdapter);

            // The adapter's item callback is the delete action, which opens the confirm dialog for
            // that row's position.
            accountAdapter.setOnItemClickListener((position) -> {
                onDeleteAccountRequested(position);
            });
            accountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onResetAccountInfoListener != null) {
                        // Selecting a row passes its UserInfo to the reset listener, if one is
                        // set, and then closes the popup.
                        onResetAccountInfoListener.onResetAccountInfo(userInfos.get(position));
                    }
                    popupWindow.dismiss();
                }
            });
            // The height fits up to three full rows, or 3.5 rows once there are four or more
            // accounts, so part of a fourth row shows. Example: 2 accounts give dip2px(45)*2 + 4;
            // 6 accounts give dip2px(45)*3.5 + 7, truncated to int.
            double rowCount = 0;
            if (userInfos.size() < 4) {
                rowCount = userInfos.size();
            } else {
                rowCount = 3.5;
            }
            popupWindow = new PopupWindow(view, DimensionUtil.dip2px(304, mActivity) , (int) (DimensionUtil.dip2px(45, mActivity) * rowCount + 2*rowCount ));
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);


            int[] location = new int[2];
            // The popup is placed from the account row's on-screen position, dip2px(5) below its
            // measured bottom edge.
            mLlytAccount.getLocationOnScreen(location);
            popupWindow.showAtLocation(mLlytAccount, Gravity.TOP | Gravity.RIGHT,
                    location[0], location[1] + mLlytAccount.getMeasuredHeight() + DimensionUtil.dip2px(5, mActivity));
            isPopupWindowShow = true;


            // This puts the arrow back to pointing down and clears the flag whenever the popup
            // closes, whether from a row click, an outside touch or a deletion.
            popupWindow.setOnDismissListener(() -> {
                isPopupWindowShow = false;
                mIvShowAccount.setImageResource(mActivity.getResources().getIdentifier("brareto_arrow_down", "drawable", mActivity.getPackageName()));

            });
        }

    }

    final void onDeleteAccountRequested(int position) {
        showSureDialog(position);
    }

    /**
     * The dialog is built from resource names and is not cancelable, so only its two buttons close
     * it. The prompt names the account at position in userInfos.
     */
    private void showSureDialog(final int position) {
        UserDao userDao = UserDao.getInstance(mActivity);
        Dialog dialog = new Dialog(mActivity, mActivity.getResources().getIdentifier("sure_dialog", "style", mActivity.getPackageName())
        );
        dialog.setContentView(mActivity.getResources().getIdentifier(
                "brareto_sure_dialog", "layout", mActivity.getPackageName()));
        dialog.setCancelable(false);
        RelativeLayout rlSureRoot = (RelativeLayout) dialog.findViewById(mActivity.getResources().getIdentifier("drakhorse_sure_root", "id", mActivity.getPackageName()));
        TextView tvSure = (TextView) dialog.findViewById(mActivity.getResources().getIdentifier("drakhorse_tv_sure", "id", mActivity.getPackageName()));
        TextView tvCancel = (TextView) dialog.findViewById(mActivity.getResources().getIdentifier("drakhorse_tv_cancle", "id", mActivity.getPackageName()));
        TextView tvContent = (TextView) dialog.findViewById(mActivity.getResources().getIdentifier("drakhorse_content", "id", mActivity.getPackageName()));
        tvContent.setText("确定要删除帐号" + userInfos.get(position).getUserAccount());

        // In portrait the dialog root is fixed at dip2px(265) wide; in landscape the layout's own
        // width is kept.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = rlSureRoot.getLayoutParams();
            params.width = DimensionUtil.dip2px(265, mActivity);
            rlSureRoot.setLayoutParams(params);
        }
        // Confirm deletes the account from the database first, while position still indexes it in
        // userInfos. If it was the only account, the arrow is hidden and the popup closed.
        tvSure.setOnClickListener(v -> {
            dialog.dismiss();

            userDao.delete(userInfos.get(position).getUserAccount());
            if (userInfos.size() == 1) {
                mIvShowAccount.setVisibility(View.GONE);
                popupWindow.dismiss();
            }

            // The typed account and the stored "cur" value are both read before any list removal
            // or "cur" update, so the later check compares against the value that was current
            // before this deletion.
            String inputAccount = mEtxAccount.getText().toString().trim();
            String curAccount = userDao.findPassword("cur");

            UserInfo deleteUserInfo = userInfos.get(position);
            // If the typed account is deleted, the reset listener refills the field from the new
            // first entry, or the clear listener is told when none remain. If another account is
            // deleted, the clear listener is told and "cur" is rewritten to the first remaining
            // account, or left empty. Example: list [a,b,c], typed a, delete b at position 1; the
            // list becomes [a,c] and "cur" becomes a.
            if (deleteUserInfo.getUserAccount().equals(inputAccount)) {
                popupWindow.dismiss();
                userInfos.remove(position);
                if (userInfos.size() > 0) {
                    if (onResetAccountInfoListener != null) {
                        onResetAccountInfoListener.onResetAccountInfo(userInfos.get(0));
                    }
                } else {
                    if (onClearAccountInfoListener != null) {
                        onClearAccountInfoListener.onResetAccountInfo(deleteUserInfo);
                    }
                }
            } else {
                userInfos.remove(position);
                userDao.update("cur", "");
                if (userInfos.size() > 0) {
                    userDao.update("cur", userInfos.get(0).getUserAccount());
                }
                if (onClearAccountInfoListener != null) {
                    onClearAccountInfoListener.onResetAccountInfo(deleteUserInfo);
                }
            }
            // If the deleted account was the stored current one, "cur" moves to the new first
            // entry, or is emptied when the list is now empty.
            if (deleteUserInfo.getUserAccount().equals(curAccount)){
                userDao.update("cur", "");
                if (userInfos.size() > 0) {
                    userDao.update("cur", userInfos.get(0).getUserAccount());
                }
            }
            // The adapter holds the same userInfos list, so this refresh shows the removal.
            accountAdapter.notifyDataSetChanged();

            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_yes",mActivity));
            // While the popup is still open with one to three accounts, it is resized with the
            // same formula as showRecentlyList. With four or more accounts the 3.5-row height
            // stays.
            if (userInfos.size() < 4 && userInfos.size() > 0 && (popupWindow != null && popupWindow.isShowing())) {
                double rowCount = 0;
                if (userInfos.size() < 4) {
                    rowCount = userInfos.size();
                } else {
                    rowCount = 3.5;
                }
                popupWindow.update(DimensionUtil.dip2px(304, mActivity), (int) (DimensionUtil.dip2px(45, mActivity) * rowCount +2*rowCount));
            }
        });
        tvCancel.setOnClickListener(v -> {
            // Cancel only posts the decline event and closes the dialog; nothing is removed.
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_no",mActivity));
            dialog.dismiss();
        });
        dialog.show();
    }


    /* ---------------------------------TextWatcher---------------------------------*/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The clear button appears when text is about to be inserted into an empty field; after is
        // the length of the incoming text.
        if (TextUtils.isEmpty(s) && after != 0) {
            //显示允许删除账号
            mIvClearAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //如果输入框为空，则隐藏清空按钮
        if (TextUtils.isEmpty(s)) {
            // Hiding and reporting happen only when the field ends up empty. setOnAccountChange
            // must have been called before the field can become empty, since the listener is
            // invoked directly.
            mIvClearAccount.setVisibility(View.GONE);
            //通知账号已变化
            onAccountChange.onAccountChange(mEtxAccount.getText().toString());
        }
    }

    /**
     * Also used for the clear callback, which receives the deleted account.
     */
    public interface OnResetAccountInfoListener {
        void onResetAccountInfo(UserInfo userInfo);
    }

    public void setOnResetAccountInfoListener(OnResetAccountInfoListener onResetAccountInfoListener) {
        this.onResetAccountInfoListener = onResetAccountInfoListener;
    }

    public void setOnClearAccountInfoListener(OnResetAccountInfoListener onClearAccountInfoListener) {
        this.onClearAccountInfoListener = onClearAccountInfoListener;
    }

    public interface OnAccountChangeListener{
        void onAccountChange(String account);
    }
    public void setOnAccountChange(OnAccountChangeListener onAccountChange){
        this.onAccountChange = onAccountChange;
    }
    /**
     * Returns the live list, which deletions in the confirm dialog modify.
     */
    public List<UserInfo> getUserInfos(){
        return userInfos;
    }
    private BaseActivity getBaseActivity(){
        return (BaseActivity) mActivity;
    }

    /**
     * 横竖屏切换是需要重新显示出新布局的宽度
     */
    public void onConfigurationChanged(Configuration newConfig){
        // On rotation an open popup is closed and rebuilt 300 ms later through showRecentlyList,
        // so its size and position are recomputed for the new layout. The flag is cleared first so
        // that call takes the show branch.
        if (popupWindow != null && popupWindow.isShowing() && mEtxAccount != null){
            popupWindow.dismiss();
            isPopupWindowShow = false;
            mEtxAccount.postDelayed(()-> showRecentlyList(),300);
        }

    }
}
