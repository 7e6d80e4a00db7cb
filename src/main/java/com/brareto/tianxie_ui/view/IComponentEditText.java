/*
 * Component around an EditText. It adds access to the field, a visibility setter by view id, and a
 * chainable clear-click hook.
 */
package com.brareto.tianxie_ui.view;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.EditText;

public abstract class IComponentEditText extends IComponentView {
    public abstract EditText getEditText();

    public abstract void setViewVisibility(@IdRes int id, int visibility);

    public abstract IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener);
}
