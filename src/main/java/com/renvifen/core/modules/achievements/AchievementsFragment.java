/*
 * Shows the achievement list together with a progress header, a trophy bar, a sliding help overlay
 * and two particle surfaces. The inner adapter loads the showable achievements from
 * AchievementManager, sorts them and binds each one to an AchievementsItemView. It receives that
 * view's skip, complete and action callbacks. A completion plays a particle animation and a sound,
 * records the achievement and refreshes the header. onAction maps metric names to web pages,
 * Facebook connect or share flows, invite screens or other activities, and some of these report
 * progress later. Event bus registration in onViewCreated, undone in onDestroyView, refreshes the
 * header and list on inventory and achievement events. populateHeader also ends any
 * pull-to-refresh spinner.
 */
package com.renvifen.core.modules.achievements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.achievements.datasource.AchievementTrophyBar;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.invite.InviteHelper;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.promo.AppRater;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.Sharing;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class AchievementsFragment extends BaseFragment {

    /**
     * An inner class, so it reads the fragment's achievementBar, progressBar and particle views
     * directly.
     */
    public class AchievementsAdapter extends BaseAdapter implements AchievementsItemView.OnItemUpdateListener {

        /**
         * Owned by the adapter and rebuilt in place by update(), so the list view always reads
         * this same instance.
         */
        private final ArrayList<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
        private LayoutInflater inflater;

        public AchievementsAdapter(LayoutInflater inflater){
            this.inflater = inflater;
            // update() reaches achievementBar through the stars handler, so the adapter has to be
            // built after onCreateView has found that view, as onViewCreated does.
            update();
        }

        public void update(){
            achievements.clear();
            achievements.addAll(AchievementManager.getInstance().getShowableAchievements());
            // The trophy bar shows the larger of the progress star count and the inventory
            // quantity. Example: 5 stars in progress and 8 in inventory shows 8. A missing
            // commodity falls back to the progress count, and a missing inventory leaves the bar
            // as it is.
            InventoryManager.GetQuantityHandler handler = new InventoryManager.GetQuantityHandler() {
                @Override
                public void onMissingCommodity() {
                    int starsInInventory = AchievementManager.getInstance().getUserAchievements().getStarsInInventory();
                    achievementBar.inflateBar(starsInInventory);
                }

                @Override
                public void onSuccess(int quantity) {
                    int starsInInventory = AchievementManager.getInstance().getUserAchievements().getStarsInInventory();
                    achievementBar.inflateBar(Math.max(starsInInventory,quantity));
                }

                @Override
                public void onMissingInventory() {

                }
            };
            InventoryManager.getInstance().getQuantityWithHandler(CommodityKey.Stars, handler);
            // Uses the natural ordering of AchievementWithProgressDto; notifyDataSetChanged then
            // redraws the rows in that order.
            Collections.sort(achievements);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return achievements.size();
        }

        @Override
        public Object getItem(int i) {
            return achievements.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable across update() calls.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; the cast below needs the root of achievements_item to be
            // an AchievementsItemView.
            if(view == null) view = inflater.inflate(R.layout.achievements_item,viewGroup,false);
            AchievementWithProgressDto model = (AchievementWithProgressDto)getItem(i);
            AchievementsItemView itemView = (AchievementsItemView)view;
            // The listener and the model are set on every bind because a recycled row may have
            // shown another achievement.
            itemView.setOnItemUpdateListener(this);
            itemView.setModel(model);
            return itemView;
        }

        @Override
        public void onSkip(AchievementWithProgressDto model) {
            // Completes the achievement by paying with currency; when getCheckedActivity throws
            // FragmentException, the skip is silently dropped.
            try {
                AchievementManager.getInstance().completeAchievementWithCurrency(getCheckedActivity(),model);
            } catch (FragmentException e) {
                //do nothing
            }
        }

        @Override
        public void onComplete(AchievementWithProgressDto model, View source) {
            // Currency rewards start and end the particles on the same row view, so they burst in
            // place. Star rewards fly from the row to the header progress bar.
            if(model.awardsCurrency()) {
                particleCurrencySystemSurfaceView.setEndView(source);
                particleCurrencySystemSurfaceView.startParticlesWithBeginView(source);
            } else {
                particleStarSystemSurfaceView.setEndView(progressBar);
                particleStarSystemSurfaceView.startParticlesWithBeginView(source);
            }
            Media.play(R.raw.coin_award);
            // Shares the bookkeeping with the single-argument overload below.
            onComplete(model);
        }

        @Override
        public void onComplete(final AchievementWithProgressDto model) {
            // The list is reloaded first; then the completion is recorded and the header redrawn.
            update();
            AchievementManager.getInstance().recordAchievementCompletion(model);
            populateHeader();
        }

        @Override
        public void onAction(final AchievementWithProgressDto model) {
            // Dispatches on the metric name; "Brag" and any name not listed here do nothing.
            final String metric = model.getMetricWithoutPrefix();
            if(metric.equals("Brag")) {
                // no action for brag
            } else if(metric.equals("Tweet")) {
                Timber.w("No implementation of tweet");
            } else if(metric.equals("FacebookLike") || metric.equals("CyderoFacebookLike")) {
                int resId = R.string.game_facebook_page_url;
                if(metric.equals("CyderoFacebookLike")) {
                    resId = R.string.cydero_facebook_page_url;
                }

                // Opens the configured page URL with ACTION_VIEW; the Cydero variant only swaps
                // the string resource.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(resId)));
                startActivity(intent);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            AchievementManager.getInstance().track(new ProgressDto(metric));
                        } catch (InterruptedException e) {
                            Timber.e(e, "interrupted");
                        }
                    }
                })).start();
            } else if(metric.equals("TwitterFollow") || metric.equals("CyderoTwitterFollow")) {
                int resId = R.string.game_twitter_url;
                if(metric.equals("CyderoTwitterFollow")) {
                    resId = R.string.cydero_twitter_url;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(resId)));
                startActivity(intent);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            AchievementManager.getInstance().track(new ProgressDto(metric));
                        } catch (InterruptedException e) {
                            Timber.e(e, "interrupted");
                        }
                    }
                })).start();
            }else if(metric.equals("FBConnect")) {
                // A successful connect forces an AchievementManager update; cancel does nothing.
                FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        AchievementManager.getInstance().update(true);
                    }

                    @Override
                    public void onCancel() {
                        //do nothing
                    }
                }, ConnectContext.UNKNOWN);
            } else if(metric.equals("RateUs")) {
                AppRater.goToMarket(getActivity());
            } else if(metric.equals("SharePhoto")) {
                FacebookHelper fbHelper = FacebookHelper.getInstance();
                // Shares right away when already authenticated. Otherwise it connects first with
                // the ACHIEVEMENT context, then updates and shares from the connect callback.
                if(fbHelper.isAuthenticated()) {
                    shareFacebookPhoto(metric);
                } else {
                    try {
                        FacebookConnectHelper.connect(getCheckedActivity(), new FacebookConnectHelper.OnConnectListener() {
                            @Override
                            public void onConnect() {
                                AchievementManager.getInstance().update(true);
                                shareFacebookPhoto(metric);
                            }

                            @Override
                            public void onCancel() {
                                //Do nothing
                            }
                        }, ConnectContext.ACHIEVEMENT);
                    } catch (FragmentException e) {
                        //do nothing
                    }
                }
            } else if(metric.equals("SMSInvitesSent")) {
                // 1 requests an SMS invite and 2 a Facebook invite; see goToInvite.
                goToInvite(1);
            } else if(metric.equals("FacebookInvitesSent")) {
                goToInvite(2);
            } else if(metric.equals("HasBoughtCurrency")) {
                // Opens other screens by their Intents.Builder action names.
                Intents.Builder builder = new Intents.Builder("store.VIEW");
                startActivity(builder.toIntent());
            } else if(metric.equals("HasProfilePicture")) {
                Intents.Builder builder = new Intents.Builder("settings.VIEW");
                startActivity(builder.toIntent());
            } else if(metric.equals("FacebookFriendsPlayed")) {
                goToInvite(2);
            }
        }
    }

    // type 1 is an SMS invite, type 2 a Facebook invite
    private void goToInvite(int type) {
        // Without SMS support only a toast is shown and no invite screen is opened.
        if(type == 1 && !InviteHelper.canSendSMS()) {
            SafeToast.show(R.string.invite_sms_not_supported_invite_all_disabled, Toast.LENGTH_SHORT);
        } else {
            // The extras tell the invite screen its type, that it came from achievements and which
            // result code to return.
            Intents.Builder intent = new Intents.Builder("invite.VIEW");
            intent.add("return.action", Activity.RESULT_FIRST_USER);
            intent.add("invite.type", type);
            intent.add("invite.from.achievement", true);
            intent.add("inviteContext", InviteContext.Achievement);
            startActivity(intent.toIntent());
        }


    }

    private void shareFacebookPhoto(String metric) {
        Context context = Application.getContext();
        // The bundled promo image is decoded on every share.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.promo_facebook_photo_share);
        Picture picture = new Picture("Facebook Share", bitmap);
        // Copied into a final local so the anonymous success listener can capture it.
        final String trackMetric = metric;
        FacebookHelper helper = FacebookHelper.getInstance();

        // Progress is tracked only in the success callback; failure, and a FragmentException from
        // getCheckedActivity, both leave progress untouched.
        try {
            helper.share(getCheckedActivity(), picture, Settings.getMutableString(R.string.photo_share_referral_link),
                    new Sharing.OnShareSuccessListener() {
                        @Override
                        public void onShareSuccess() {
                            AchievementManager.getInstance().track(new ProgressDto(trackMetric));
                        }
                    },
                    new Sharing.OnShareFailureListener() {
                        @Override
                        public void onShareFailure() {
                            //Do nothing
                        }
                    });
        } catch (FragmentException e) {
            //do nothing
        }
    }

    /**
     * Toggled only by showHelp; false means the overlay is hidden or sliding away.
     */
    private boolean isHelpExpanded;
    private RelativeLayout helpOverlay;
    /**
     * Used by the overlay's close button, so pressing it hides an open overlay.
     */
    private View.OnClickListener helpListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showHelp();

        }
    };
    private ImageButton closeButton;

    private RefreshableListView achievementsList;
    private AchievementsAdapter adapter;
    private TextView unusedStars;
    private ProgressBar progressBar;
    private TextView progressValue;
    protected AchievementTrophyBar achievementBar;
    private AchievementsStarParticleSystemSurfaceView particleStarSystemSurfaceView;
    private AchievementsCurrencyParticleSystemSurfaceView particleCurrencySystemSurfaceView;

    @Override
    public void onAction(String action, Bundle data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Views are looked up here; the adapter and listeners are attached in onViewCreated.
        View view = inflater.inflate(R.layout.achievements_fragment,null,false);
        achievementsList = (RefreshableListView)view.findViewById(R.id.achievementsList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressValue = (TextView) view.findViewById(R.id.progressValue);
        unusedStars = (TextView) view.findViewById(R.id.unusedStars);
        helpOverlay = (RelativeLayout)view.findViewById(R.id.helpOverlay);
        closeButton = (ImageButton)view.findViewById(R.id.closeButton);
        particleStarSystemSurfaceView = (AchievementsStarParticleSystemSurfaceView) view.findViewById(R.id.particleStarSystemSurfaceView);
        particleCurrencySystemSurfaceView = (AchievementsCurrencyParticleSystemSurfaceView) view.findViewById(R.id.particleCurrencySystemSurfaceView);
        achievementBar = (AchievementTrophyBar) view.findViewById(R.id.trophieCountBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        adapter = new AchievementsAdapter(inflater);
        // The footer is added before setAdapter, the order ListView requires on older platform
        // releases.
        achievementsList.addFooterView(inflater.inflate(R.layout.achievements_footer,null,false));
        achievementsList.setAdapter(adapter);
        achievementsList.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                // A pull-to-refresh forces an update; the spinner stops when populateHeader calls
                // completeRefreshing.
                AchievementManager.getInstance().update(true);
            }
        });
        closeButton.setOnClickListener(helpListener);
        populateHeader();
        // Registered after the adapter exists, because the event handlers call adapter.update();
        // unregistered in onDestroyView.
        registerForEvents();
    }



    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.achievement_menu, menu);
        // The menu_help item is hidden right after inflation.
        MenuItem item = menu.findItem(R.id.menu_help);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for action_help; every other item goes to the superclass.
        if(item.getItemId() == R.id.action_help) {
            showHelp();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Slides the overlay in from one full overlay height above (-100% of its own height) to its
     * resting place in 300 ms. A second call slides it back up and sets it to GONE once the
     * animation ends.
     */
    private void showHelp() {
        TranslateAnimation animation;

        // move it or hide it initially
        if (!isHelpExpanded) {
            // moves it from y to 0% (below the header area)
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);

            // setFillAfter keeps the overlay at the animation's end position after the animation
            // finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            helpOverlay.startAnimation(animation);
            helpOverlay.setVisibility(View.VISIBLE);

            isHelpExpanded = true;
        // hide it
        } else if (isHelpExpanded) {
            // move back to the top (hide it)
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation drops the filled-after offset, so the view is GONE in
                    // its untranslated layout position.
                    helpOverlay.clearAnimation();
                    helpOverlay.setVisibility(View.GONE);
                }
            });

            helpOverlay.startAnimation(animation);

            // The flag flips at once, while the hide animation is still running.
            isHelpExpanded = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForEvents();
    }

    private void registerForEvents(){
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents(){
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryEvent event){
        populateHeader();
        adapter.update();
    }

    @EventBusCallable
    public void onEventMainThread(AchievementManager.AchievementEvent event){
        populateHeader();
        adapter.update();
    }

    /**
     * populates the header section of the fragment
     */
    private void populateHeader(){
        // Provides the meta-achievement percentage for the bar and its label.
        V4AchievementUserProgress achievements =     AchievementManager.getInstance().getUserAchievements();

        // The same rule as the adapter's handler: the bar shows the larger of the progress star
        // count and the inventory quantity.
        InventoryManager.GetQuantityHandler handler = new InventoryManager.GetQuantityHandler() {
            @Override
            public void onMissingCommodity() {
                int starsInInventory = AchievementManager.getInstance().getUserAchievements().getStarsInInventory();
                achievementBar.inflateBar(starsInInventory);
            }

            @Override
            public void onSuccess(int quantity) {
                int starsInInventory = AchievementManager.getInstance().getUserAchievements().getStarsInInventory();
                achievementBar.inflateBar(Math.max(starsInInventory, quantity));
            }

            @Override
            public void onMissingInventory() {

            }
        };
        InventoryManager.getInstance().getQuantityWithHandler(CommodityKey.Stars, handler);
        progressBar.setProgress(achievements.getMetaAchievementProgressPercentage());
        // The label repeats the bar's value, e.g. 42 is shown as "42%".
        progressValue.setText(achievements.getMetaAchievementProgressPercentage() + "%");
        // Ends a pull-to-refresh started in onViewCreated's listener; called on every header
        // refresh, whether or not a refresh is running.
        achievementsList.completeRefreshing();
    }

}
