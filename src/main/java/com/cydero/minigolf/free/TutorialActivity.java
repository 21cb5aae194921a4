/*
 * Acts as a launcher that, on creation, starts the game screen through a "game.VIEW" intent
 * flagged as a tutorial and logs a tutorial-start analytics event.
 */
package com.cydero.minigolf.free;

import android.os.Bundle;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.analytics.Analytics;

public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        // The game screen reads this extra to run the tutorial instead of a normal game.
        builder.add("game.isTutorial", true);
        startActivity(builder.toIntent());
        log(Analytics.MIXPANEL_tutorial_start);
    }
}
