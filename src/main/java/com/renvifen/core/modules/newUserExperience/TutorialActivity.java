/*
 * Opens the game screen in tutorial mode, logs the tutorial start, and finishes itself at once.
 * "game.isTutorialFromHelp" is true only when no flow is running, which tells an opening from help
 * apart from one made by a flow.
 */
package com.renvifen.core.modules.newUserExperience;

import android.os.Bundle;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.analytics.Analytics;

public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.isTutorial", true);
        builder.add("game.isTutorialFromHelp", !FlowManager.isFlowRunning());
        startActivity(builder.toIntent());

        log(Analytics.CYDERO_tutorial_start);
        finish();
    }

}
