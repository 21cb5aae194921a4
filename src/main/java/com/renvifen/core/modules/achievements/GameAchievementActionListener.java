/*
 * A game implements this callback to say, per achievement, whether it handles it, and to run that
 * achievement's action from a non-null Activity.
 */
package com.renvifen.core.modules.achievements;

import android.app.Activity;

import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;

import org.jetbrains.annotations.NotNull;

public interface GameAchievementActionListener {

    boolean isHandledByGame(AchievementWithProgressDto achievement);

    void doAchievementAction(@NotNull Activity activity, AchievementWithProgressDto achievement);

}
