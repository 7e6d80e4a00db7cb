package com.brareto.tianxie_ui.view;

/**
 * A component of a screen, set up in three steps once the screen has its content view.
 */
public abstract class IComponentView {
    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    /**
     * Runs the three steps in order. A screen calls it after setContentView.
     */
    public void initComponent() {
        initVariable();
        initView();
        initListener();
    }
}
