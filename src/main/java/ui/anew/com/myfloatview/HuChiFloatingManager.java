/*
 * Process-wide singleton that keeps one floating button. attach adds it to an activity's content
 * frame at the left edge, vertically centred. detach removes it only from that activity, and
 * remove discards it so the next attach builds a fresh one.
 */
package ui.anew.com.myfloatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts the floating button over an activity's content and takes it off again.
 */
public class HuChiFloatingManager {
    private static HuChiFloatingManager sInstance;
    private HuChiFloatView mFloatView;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized HuChiFloatingManager getInstance() {
        if (sInstance == null) {
            sInstance = new HuChiFloatingManager();
        }
        return sInstance;
    }

    public void attach(Activity activity) {
        // The same view is moved between activities instead of being rebuilt.
        if (mFloatView == null) {
            mFloatView = new HuChiFloatView(activity);
        }
        // A view can have only one parent, and Android throws when adding one that still has a
        // parent. It is therefore taken out of any earlier activity first.
        detachFromParent();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mFloatView, params);
    }

    public void detach(Activity activity) {
        // Compares with this activity's content, so a late stop of an earlier activity does not
        // pull the button off the one that now shows it.
        if (mFloatView != null && mFloatView.getParent() == activity.findViewById(android.R.id.content)) {
            detachFromParent();
        }
    }

    /**
     * After this, attach builds a new view, which also becomes HuChiFloatView's static instance.
     */
    public void remove() {
        if (mFloatView != null) {
            detachFromParent();
            mFloatView = null;
        }
    }

    private void detachFromParent() {
        if (mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
    }
}
