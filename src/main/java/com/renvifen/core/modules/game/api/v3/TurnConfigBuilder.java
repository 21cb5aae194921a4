/*
 * Fills a GenericTurnConfig from app-wide singletons through chained setters that each return the
 * builder. The sources are store commodities, Facebook login state, app settings, sound
 * preferences, new-user flow progress, inventory and tablet layout. Callers pick setters one by
 * one or call setAllCoreFields. build() then returns the same config instance that was filled, not
 * a copy.
 */
package com.renvifen.core.modules.game.api.v3;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TurnConfigBuilder {
    private static final String TAG = TurnConfigBuilder.class.getCanonicalName();
    /**
     * Either created here or supplied by the caller; in the second case the caller's own object is
     * changed in place.
     */
    @NotNull
    protected GenericTurnConfig config;

    public TurnConfigBuilder()
    {
        this.config = new GenericTurnConfig();
    }

    public TurnConfigBuilder(@NotNull GenericTurnConfig config)
    {
        this.config = config;
    }

    public TurnConfigBuilder setCommodities()
    {
        config.setCommodity(Application.getInstance().getStoreCommodityParser().getDefaultUnityFetcher().get());
        return this;
    }

    public TurnConfigBuilder setFacebookConnected() {
        config.setFacebookConnected(FacebookHelper.getInstance().isAuthenticated());
        return this;
    }

    public TurnConfigBuilder setAppSettings() {
        config.setAppSettings(Application.getInstance().getAppSettings());
        return this;
    }

    public TurnConfigBuilder setSoundSettings() {
        boolean soundsEnabled = Preferences.soundsEnabled();
        // One preference value feeds both sound arguments.
        config.setSoundSettings(soundsEnabled, soundsEnabled);
        return this;
    }

    public TurnConfigBuilder setNewUserFlowStatus() {
        // Nothing is set unless a flow is running, so otherwise newUser and the round keep their
        // earlier values. The round is one-based: a ROUND_OCCURRED count of 2 gives a current
        // round of 3.
        if (FlowManager.isFlowRunning()) {
            config.setNewUser(true);
            config.setNewUserFlowCurrentRound(LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") + 1);
        }
        return this;
    }

    public TurnConfigBuilder setInventory() {
        List<InventoryLineItem> items = InventoryManager.getInstance().getCommodities();
        // Wraps the inventory manager's commodity list in a new Inventory, passing the list
        // reference on as given.
        Inventory inventory = new Inventory();
        inventory.setLineItems(items);
        config.setInventory(inventory);
        return this;
    }

    /**
     * Writes the same two sound arguments as setSoundSettings, but reads them from the Preferences
     * instance instead of the static helper.
     */
    public TurnConfigBuilder setPreferences() {
        boolean soundEnabled = Preferences.getInstance().isSoundEnabled();
        config.setSoundSettings(soundEnabled, soundEnabled);
        return this;
    }

    public TurnConfigBuilder setDeviceSettings() {
        config.setUseSplitView(Config.isLargeTablet());
        return this;
    }

    public TurnConfigBuilder setAllCoreFields() {
        // Order matters where setters write the same field. setPreferences runs after
        // setSoundSettings, so its sound values are the last ones written to the config.
        return this.setCommodities()
                .setAppSettings()
                .setFacebookConnected()
                .setAppSettings()
                .setSoundSettings()
                .setNewUserFlowStatus()
                .setInventory()
                .setPreferences()
                .setDeviceSettings();
    }

    /**
     * Returns the live config, so any setter called afterwards still changes the object that was
     * returned.
     */
    public GenericTurnConfig build() {
        return this.config;
    }
}
