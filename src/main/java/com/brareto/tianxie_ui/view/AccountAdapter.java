/*
 * Adapter that lists stored accounts. Each row shows the account name from the shared list. Its
 * delete icon passes the row's position to an optional listener, which decides what deleting does.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsano.helper.NBResFinder;
import com.brareto.core.common.bean.UserInfo;

import java.util.List;

/**
 * One row per stored account: its name, and a delete icon that reports the row's position.
 */
public class AccountAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<UserInfo> mUserInfos;
    /**
     * May stay null; taps on the delete icon are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public AccountAdapter(Activity activity, List<UserInfo> userInfos) {
        mActivity = activity;
        mUserInfos = userInfos;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a row is inflated only when none is given.
        View row = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(
                NBResFinder.getId(mActivity, "layout", "brareto_item_account"), parent, false);
        ((TextView) row.findViewById(NBResFinder.getId(mActivity, "id", "brareto_tv_item_account")))
                .setText(mUserInfos.get(position).getUserAccount());
        // The listener is reset on every bind, so a recycled row reports its current position and
        // not the one it was first built for.
        row.findViewById(NBResFinder.getId(mActivity, "id", "brareto_iv_item_delete")).setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still receives the tap.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        return row;
    }
}
