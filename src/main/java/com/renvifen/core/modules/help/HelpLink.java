package com.renvifen.core.modules.help;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

/**
 * Deep link //help: opens the help screen, at the "section" query parameter when given.
 */
public class HelpLink extends LinkAction {

    @Override
    public Intent toIntent() {
        Intents.Builder builder = new Intents.Builder("help.VIEW");
        String section = link.getUri().getQueryParameter("section");
        if (section != null) {
            builder.add(Intents.HELP_SECTION, section);
        }
        return builder.toIntent();
    }

    @Override
    public boolean execute(BaseActivity activity) {
        return false;
    }
}
