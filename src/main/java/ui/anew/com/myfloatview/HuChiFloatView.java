/*
 * Floating button laid over the game. A tap calls BELSANO.startMM. Static methods show or hide its
 * red dot on the most recently built instance, so callers need no reference to it.
 */
package ui.anew.com.myfloatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belsano.helper.NBResFinder;
import com.belsano.main.BELSANO;

/**
 * The floating button over the game: a tap opens the left popup; its red dot tells of unread
 * customer-service messages.
 */
public class HuChiFloatView extends FrameLayout {
    /**
     * Holds the most recently constructed view; the static dot methods act on it.
     */
    private static HuChiFloatView sFloatView;
    private final View mRed;

    public HuChiFloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(NBResFinder.getId(context, "layout", "huchi_float_view"), this);
        mRed = findViewById(NBResFinder.getId(context, "id", "huchi_float_red"));
        setOnClickListener(v -> BELSANO.getInstance().startMM());
        // Each new instance replaces the earlier one here.
        sFloatView = this;
    }

    /**
     * Does nothing until a view has been built.
     */
    public static void ImageViewVisible() {
        if (sFloatView != null) {
            sFloatView.mRed.setVisibility(View.VISIBLE);
        }
    }

    public static void ImageViewGone() {
        if (sFloatView != null) {
            sFloatView.mRed.setVisibility(View.GONE);
        }
    }
}
