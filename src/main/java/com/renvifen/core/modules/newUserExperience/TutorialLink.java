package com.renvifen.core.modules.newUserExperience;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

public class TutorialLink extends LinkAction {

    @Override
    public Intent toIntent() {
        // Builds a new Intent on each call from the fixed "tutorial.VIEW" key via Intents.Builder.
        return new Intents.Builder("tutorial.VIEW").toIntent();
    }

    @Override
    public boolean execute(BaseActivity activity) {
        // Never touches the given activity and always returns false.
        return false;
    }
}
