/*
 * Adds a daily bonus button to the game list action bar and shows the bonus dialogs. Each menu
 * build binds the button's action view, sets its icon and pulse from DailyBonusManager readiness,
 * and sets a click handler that picks one of three dialogs from the current bonus data. onResume
 * and both bus handlers call invalidateOptionsMenu so the menu, and with it the icon, is built
 * again. The icon from the latest build is kept in currentDailyBonusIcon so its endless pulse can
 * be stopped on rebuild, item selection, pause and stop. getInstance returns one shared instance,
 * created lazily.
 */
package com.cydero.game;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.cydero.minigolf.free.R;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.modules.dailyBonus.DailyBonusGetResponse;
import com.renvifen.core.modules.dailyBonus.DailyBonusManager;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;

import timber.log.Timber;

public class MiniGolfGameListFragment extends GameListFragment {

    /**
     * Shared instance handed out by getInstance; null until the first call.
     */
    private static MiniGolfGameListFragment instance;
    public static final String TAG = MiniGolfGameListFragment.class.getCanonicalName();

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static MiniGolfGameListFragment getInstance() {
        if (instance == null) {
            instance = new MiniGolfGameListFragment();
        }
        return instance;
    }

    /**
     * Action view bound by the most recent menu build; stays null until a menu with the daily
     * bonus item has been built.
     */
    private ImageView currentDailyBonusIcon;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // If the inflated menu has no daily bonus item, no click handler or icon is set up at all.
        MenuItem someMenu = menu.findItem(R.id.menu_daily_bonus);
        if (someMenu != null ) {
            ImageView bonusIcon = (ImageView) someMenu.getActionView();
            // A rebuild yields a new action view, so the pulse on the old one is stopped before
            // the field is pointed at the new one.
            if(currentDailyBonusIcon != null) {
                currentDailyBonusIcon.clearAnimation();
            }

            if(bonusIcon != null) {
                bonusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Bonus data is read when the click happens, not when the menu was built,
                        // so the branch follows the latest state.
                        DailyBonusGetResponse bonusData = DailyBonusManager.getInstance().getDailyBonusGetData();

                        // No data at all means there is no bonus to show yet, so the coming soon
                        // dialog is shown.
                        if (bonusData==null) {
                            displayBonusComingSoonDialog();
                        }
                        else {
                            // An expired bonus clears the notification and asks for fresh data.
                            // The expired dialog appears only when progress was made: currentIndex
                            // 0 just refreshes, while currentIndex 2 also shows the dialog.
                            if (bonusData.isExpired()) {
                                DailyBonusManager.getInstance().clearBonusNotification();
                                DailyBonusManager.getInstance().refresh();
                                if (bonusData.getCurrentIndex() > 0) {
                                    displayExpiredDialog();
                                }
                            } else {
                                displayDailyBonusDialog();
                            }
                        }
                    }
                });

                // Readiness decides between the active icon with a pulse and the plain icon.
                setCurrentDailyBonusIcon(bonusIcon, DailyBonusManager.getInstance().isBonusReady());
                currentDailyBonusIcon = bonusIcon;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu is rebuilt on every resume so the icon matches bonus state changes that
        // happened while the screen was hidden.
        activity.invalidateOptionsMenu();
        DailyBonusGetResponse getDailyBonus = DailyBonusManager.getInstance().getDailyBonusGetData();
        if(getDailyBonus != null) {
            if(getDailyBonus.isExpired()) {
                // Same rule as the click handler: the expired dialog is shown only when
                // currentIndex is above 0, and the refresh below runs either way.
                if(getDailyBonus.getCurrentIndex()>0) {
                    displayExpiredDialog();
                }

                DailyBonusManager.getInstance().refresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Any menu item tap stops the pulse, including a tap on other items.
            if(currentDailyBonusIcon != null) {
                currentDailyBonusIcon.clearAnimation();
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(currentDailyBonusIcon != null) {
            currentDailyBonusIcon.clearAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(currentDailyBonusIcon != null) {
            currentDailyBonusIcon.clearAnimation();
        }
    }

    /**
     * Fades alpha from 0.3 to 1 over 500 ms, then reverses back, without end, so one full pulse
     * takes 1000 ms. Any earlier animation on the view is cleared first. Nothing is changed when
     * enable is false.
     */
    private void setDailyBonusAnimation(ImageView icon, boolean enable) {
        if (enable){
            Animation fadeInAnimation = new AlphaAnimation(0.3f, 1);
            fadeInAnimation.setRepeatMode(Animation.REVERSE);
            fadeInAnimation.setRepeatCount(Animation.INFINITE);
            fadeInAnimation.setDuration(500);
            icon.clearAnimation();
            icon.setAnimation(fadeInAnimation);
        }
    }

    /**
     * A ready bonus gets the active drawable plus the pulse. Otherwise only the plain drawable is
     * set, and any running animation is left as it is.
     */
    private void setCurrentDailyBonusIcon(ImageView bonusIcon, boolean isBonusReady) {
        if (isBonusReady) {
            bonusIcon.setImageDrawable(getResources().getDrawable(R.drawable.action_icon_daily_reward_active));
            setDailyBonusAnimation(bonusIcon, isBonusReady);
        }
        else {
            bonusIcon.setImageDrawable(getResources().getDrawable(R.drawable.action_icon_daily_reward));
        }
    }

    /**
     * Bonus state changed, so the menu is rebuilt to update the icon.
     */
    @EventBusCallable
    public void onEventMainThread(DailyBonusManager.DailyBonusEvent event) {
        activity.invalidateOptionsMenu();
    }

    /**
     * After a claim the menu is rebuilt, the reward sound plays and a short toast confirms the
     * claim.
     */
    @EventBusCallable
    public void onEventMainThread(DailyBonusManager.DailyBonusClaimEvent event) {
        activity.invalidateOptionsMenu();
        Media.play(R.raw.sfx_scratcher_reward);
        SafeToast.show(getResources().getString(com.renvifen.core.R.string.daily_bonus_dialog_toast_claim),Toast.LENGTH_SHORT);
    }

    /**
     * Builds a popup with a layout header, a custom body and the bundle background. The body view
     * gets the dialog only after show, because it needs the created Dialog instance.
     */
    private void displayDailyBonusDialog() {
        try {
            ThreePartPopupDialogBuilder dialog = new ThreePartPopupDialogBuilder(getCheckedActivity());
            dialog.setHeaderView(R.layout.daily_bonus_bundle_dialog_header);
            dialog.withPadding(0);
            dialog.setBackground(R.drawable.bundle_dialog_background);
            DailyBonusDialogCustomView customView = new DailyBonusDialogCustomView(getCheckedActivity());
            dialog.setBodyView(customView);
            Dialog outDialog = dialog.create();
            outDialog.show();
            customView.setOnItemClickListener(outDialog);
        } catch (BaseFragment.FragmentException barf) {
            Timber.e(barf, "Checked activity barfed");
        }
    }

    /**
     * Shows an expired notice: centered 18 sp text with 10 dp padding, a drawable header with the
     * expired title, and one OK button that only dismisses the dialog.
     */
    private void displayExpiredDialog() {
        try {
            ThreePartPopupDialogBuilder dialog = new ThreePartPopupDialogBuilder(getCheckedActivity());
            TextView textView = new TextView(getCheckedActivity());
            textView.setText(getResources().getString(R.string.daily_bonus_dialog_expired_message));
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.daily_bonus_dialog_text_color));
            // Converts dp to pixels so the padding scales with screen density.
            int padding = Utils.pixelsFromDp(10);
            textView.setPadding(padding,padding,padding,padding);
            dialog.setBodyView(textView);
            String title = getResources().getString(R.string.daily_bonus_dialog_expired_title);
            int background = R.drawable.bundle_dialog_header_background;
            dialog.withDrawableHeader(title, background);
            dialog.withPadding(0);
            String footer = getResources().getString(R.string.daily_bonus_dialog_ok);
            ThreePartPopupDialogBuilder.DialogOnClickListener<TextView> listener = new ThreePartPopupDialogBuilder.DialogOnClickListener<TextView>() {
                @Override
                public void onClick(View buttonView, ThreePartPopupDialogBuilder.ThreePartDialogInterface<TextView> dialogInterface) {
                    dialogInterface.dismiss();
                }
            };
            dialog.withFooterButton(footer, listener);
            dialog.setBackground(R.drawable.bundle_dialog_background);
            dialog.show();
        } catch (BaseFragment.FragmentException barf) {
            Timber.e(barf, "Checked activity barfed");
        }
    }

    /**
     * Same layout as the expired dialog, filled with the coming soon strings.
     */
    private void displayBonusComingSoonDialog() {
        try {
            ThreePartPopupDialogBuilder dialog = new ThreePartPopupDialogBuilder(getCheckedActivity());
            TextView textView = new TextView(getCheckedActivity());
            textView.setText(getResources().getString(R.string.daily_bonus_dialog_coming_soon_message));
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setTextSize(18);
            textView.setTextColor(getResources().getColor(R.color.daily_bonus_dialog_text_color));
            int padding = Utils.pixelsFromDp(10);
            textView.setPadding(padding,padding,padding,padding);
            dialog.setBodyView(textView);
            String title = getResources().getString(R.string.daily_bonus_dialog_coming_soon_title);
            int background = R.drawable.bundle_dialog_header_background;
            dialog.withDrawableHeader(title, background);
            dialog.withPadding(0);
            String footer = getResources().getString(R.string.daily_bonus_dialog_coming_soon_ok);
            ThreePartPopupDialogBuilder.DialogOnClickListener<TextView> listener = new ThreePartPopupDialogBuilder.DialogOnClickListener<TextView>() {
                @Override
                public void onClick(View buttonView, ThreePartPopupDialogBuilder.ThreePartDialogInterface<TextView> dialogInterface) {
                    dialogInterface.dismiss();
                }
            };
            dialog.withFooterButton(footer, listener);
            dialog.setBackground(R.drawable.bundle_dialog_background);
            dialog.show();
        } catch (BaseFragment.FragmentException barf) {
            Timber.e(barf, "Checked activity barfed");
        }
    }
}
