/*
 * Sharing contract: the caller passes a BaseActivity, a Picture and an image path, and the result
 * comes back through a no-argument success or failure callback.
 */
package com.renvifen.core.social;

import com.renvifen.core.modules.shared.BaseActivity;

public interface Sharing {
    void share(BaseActivity fromActivity,Picture picture,String imagePath, OnShareSuccessListener success, OnShareFailureListener failure);

    public interface OnShareSuccessListener{
        void onShareSuccess();
    }

    public interface OnShareFailureListener {
        void onShareFailure();
    }


}
