/*
 * Carries the BaseActivity given at construction; getActivity returns that same reference, null
 * included.
 */
package com.renvifen.core.modules.shared;

public class SessionStartEvent {
    private BaseActivity activity;

    public SessionStartEvent(BaseActivity activity) { this.activity = activity; }

    public BaseActivity getActivity() { return this.activity; }
}
