/*
 * Settings row that shows the signed-in user's avatar. When the row's view is built, it inflates a
 * custom layout, finds the avatar image and loads it from the medium-size URL stored in
 * Preferences. The image view is kept so that other code can reach it through getAvatarImageView.
 */
package com.renvifen.core.modules.settings.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvifen.core.R;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;

import org.jetbrains.annotations.Nullable;

public class AvatarPreference extends Preference {
    private static final String TAG = AvatarPreference.class.getCanonicalName();
    /**
     * Null until onCreateView has run, and replaced each time the view is rebuilt.
     */
    ImageView avatarImageView;
    public AvatarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarPreference(Context context) {
        super(context);
    }

    @Override
    @Nullable
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so no layout params from the preference list are applied
        // during inflation.
        View view = inflater.inflate(R.layout.settings_image_preference, null);

        avatarImageView = (ImageView)view.findViewById(R.id.userAvatar);
        Preferences preferences = Preferences.getInstance();
        // With no Preferences instance or no stored URL, the image keeps whatever the layout gives
        // it.
        if(preferences != null) {
            String url = preferences.getMediumUrl();
            if(url != null) {
                Avatars.setAvatar(avatarImageView, url);
            }
        }
        return view;
    }
    public ImageView getAvatarImageView() { return avatarImageView; }
}
