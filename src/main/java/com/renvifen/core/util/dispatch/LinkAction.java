package com.renvifen.core.util.dispatch;

import android.content.Intent;

import com.renvifen.core.modules.shared.BaseActivity;

public abstract class LinkAction {
    private static final String TAG = LinkAction.class.getCanonicalName();

    protected DeepLink link;

    protected LinkAction() {

    }

    /**
     * Constructor that sets the link for forwarding to an Intent or execution
     *
     * @param link
     */
    public LinkAction(DeepLink link) {
        this.link = link;
    }

    /**
     * Sets the deep link for interpretation and action
     * @param link
     */
    public void setLink(DeepLink link) {
        this.link = link;
    }

    /**
     * Performs the action based on deep link
     * @param activity
     * @return
     */
    public abstract boolean execute(BaseActivity activity);

    /**
     * Creates an intent based on the deep link for starting a new activity
     * @return
     */
    public abstract Intent toIntent();

}
