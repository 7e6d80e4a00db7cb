/*
 * Builds a focusable popup from the nb_left_popup layout, as wide as its content and full height,
 * with a transparent background so a touch outside closes it. A tap on nb_kefu calls
 * BELSANO.getInstance().onQiYuClick(), and the nb_web WebView is made visible and loaded only when
 * a non-empty url is given.
 */
package com.belsano.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.belsano.helper.NBResFinder;

/**
 * The window at the left edge: the customer-service entry with its red dot, and the platform's page
 * when a url is given.
 */
public class LeftPopupWindows extends PopupWindow {
    private final View mKefuRed;

    public LeftPopupWindows(Activity activity, String url) {
        // Layout, style and ids are looked up by name at run time; a name missing from the app's
        // resources gives id 0, and construction then fails.
        super(LayoutInflater.from(activity).inflate(NBResFinder.getId(activity, "layout", "nb_left_popup"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setAnimationStyle(NBResFinder.getId(activity, "style", "AnimationLeftFade"));
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        mKefuRed = view.findViewById(NBResFinder.getId(activity, "id", "nb_kefu_red"));
        view.findViewById(NBResFinder.getId(activity, "id", "nb_kefu")).setOnClickListener(
                v -> BELSANO.getInstance().onQiYuClick());
        if (url != null && !url.isEmpty()) {
            WebView webView = (WebView) view.findViewById(NBResFinder.getId(activity, "id", "nb_web"));
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * Only shows the red dot; nothing in this class hides it again.
     */
    public void showKefuRed() {
        mKefuRed.setVisibility(View.VISIBLE);
    }
}
