/*
 * Collects the inputs for one avatar load (an image view, a URL, a placeholder and an error
 * drawable) through chained calls that each return the same builder. set() then fills any missing
 * drawable and hands everything to Avatars.setAvatar. The from* methods derive these inputs from
 * game summaries and suggestions, and later calls overwrite fields set by earlier ones.
 */
package com.renvifen.core.util;

import android.widget.ImageView;

import com.renvifen.core.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;

import org.jetbrains.annotations.Nullable;

public class AvatarSetter {
    private static final String TAG = AvatarSetter.class.getCanonicalName();
    private String url;
    private int placeholder;
    private int failoverId;
    private ImageView imageView;

    public AvatarSetter(ImageView imageView) {
        this.imageView = imageView;
    }

    public AvatarSetter fromUrl(@Nullable String aUrl) {
        url = aUrl;

        return this;
    }

    public AvatarSetter placeholder(int placeholder) {
        this.placeholder = placeholder;

        return this;
    }

    public AvatarSetter error(int error) {
        this.failoverId = error;

        return this;
    }

    public AvatarSetter into(ImageView imageView) {
        this.imageView = imageView;

        return this;
    }

    /**
     * Tournament games and opponents with id -1 get a fixed placeholder and leave the URL
     * untouched, so set() reuses that drawable as the error image. Other opponents get a URL plus
     * a per-user default drawable as the error image.
     */
    public AvatarSetter fromGenericGameSummary(GenericGameSummary genericGameSummary) {
        long userId = genericGameSummary.getOpponentUserId();

        if (genericGameSummary.isTournament()) {
            placeholder = R.drawable.unknown_user_tournament;
        } else if (userId == -1) {
            placeholder = R.drawable.unknown_user;
        } else {
            failoverId = Avatars.getDefaultAvatarForUserId(userId);

            url = genericGameSummary.getOpponentPictureUrlMedium(Preferences.getInstance().getUserId());
        }

        return this;
    }

    public AvatarSetter fromSuggestedGame(SuggestedGame suggestedGame) {
        failoverId = Avatars.getDefaultAvatarForUserId(suggestedGame.getOpponentId());

        url = suggestedGame.getPictureUrlMedium();

        return this;
    }

    /**
     * For tournaments only the error drawable is set, and set() copies it into the placeholder as
     * well; the URL is left as it was.
     */
    public AvatarSetter fromSuggestedUser(SuggestedUser suggestedUser) {
        if (suggestedUser.getType() == SuggestedUser.SuggestedUserType.Tournament) {
            failoverId = R.drawable.unknown_user_tournament;
        } else {
            failoverId = Avatars.getDefaultAvatarForUserId(suggestedUser.getId());

            url = suggestedUser.getPictureMedium();
        }

        return this;
    }

    public AvatarSetter withUser(long userId) {
        failoverId = Avatars.getDefaultAvatarForUserId(userId);

        return this;
    }

    /**
     * Fills the gaps so both drawables are non-zero. With neither set, both become unknown_user;
     * with only a placeholder P, both become P; with only an error drawable E, both become E.
     */
    public void set() {
        if (null == imageView) {
            throw new IllegalStateException("ImageView required to set avatar for");
        }

        if (failoverId == 0 && placeholder == 0) {
            failoverId = R.drawable.unknown_user;
        }
        if (failoverId == 0 && placeholder != 0) {
            failoverId = placeholder;
        }
        if (placeholder == 0 && failoverId != 0) {
            placeholder = failoverId;
        }

        Avatars.setAvatar(imageView, url, placeholder, failoverId);
    }
}
