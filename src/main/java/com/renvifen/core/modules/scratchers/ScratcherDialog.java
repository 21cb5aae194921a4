/*
 * Shows the scratch-card dialog: it picks a random owned scratcher, hands it to the embedded
 * ScratcherImpl, and reacts when that card is consumed. show() either loads a card or, with none
 * left, shows the bottom button in its get-more state. onConsumed is called back by ScratcherImpl;
 * it fills the win or lose text, slides the button and then the result panel in, and logs and
 * records the rewards. setScratcherCount rewrites the bottom button's background, label and click
 * action each time the count is read, so the button plays again while scratchers remain and opens
 * the purchase dialog at zero. Dismissal fans out to every listener added through
 * registerOnDismissListener, and the first of these records the exit with ScratcherManager.
 */
package com.renvifen.core.modules.scratchers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScratcherDialog extends Dialog implements ScratcherImpl.OnConsumedListener
{
    private static final String TAG = ScratcherDialog.class.getCanonicalName();

    /**
     * The dialog's single OnDismissListener calls these in registration order; the first entry,
     * added by the constructor, records the exit.
     */
    private List<OnDismissListener> listeners = new ArrayList<>();

    private BaseActivity activity;
    private GenericPurchasingManager cyderoPurchasingManager;
    private GenericPurchasingManager externalPurchasingManager;

    private ScratcherImpl scratcher;

    private ViewGroup bottomButton;
    private TextView bottomButtonTextView;

    private TextView scratcherCount;
    private ViewGroup winMomentGroup;
    private TextView winMomentText1;
    private TextView winMomentText2;
    private TextView winMomentText3;

    private View scratcherHelpButton;

    private ScratcherManager scratcherManager = ScratcherManager.getInstance();

    private ScratcherParticleSurfaceView particleSurfaceView;

    /**
     * Used only through the public constructor; it wires every view and listener, but activity
     * stays unset until that constructor returns.
     */
    private ScratcherDialog(Context context, int theme)
    {
        super(context, theme);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.scratcher_dialog, null);

        TextView bannerQuantity = (TextView)view.findViewById(R.id.scratcher_banner_quantity);
        bannerQuantity.setText(Application.getContext().getString(R.string.win_up_to_x_bonus_rolls, Settings.getMutableString(R.string.ab_scratcher_maxprize)));
        // The gradient runs down from the top of the text for one text size. With the first stop
        // at 0.5, the upper half is one flat colour, and CLAMP repeats the end colours outside
        // that span.
        LinearGradient shader = new LinearGradient(0, 0, 0, bannerQuantity.getTextSize(), new int[]{
                Color.parseColor("#fff500"),
                Color.parseColor("#fffeba"),
                Color.parseColor("#ffec05"),
                Color.parseColor("#ff7d00")}, new float[]{0.5f, 0.6f, 0.7f, 1}, Shader.TileMode.CLAMP);
        bannerQuantity.getPaint().setShader(shader);

        scratcher = (ScratcherImpl)view.findViewById(R.id.scratcher);
        // Makes onConsumed below the callback for a finished card.
        scratcher.setOnConsumedListener(this);

        bottomButton = (ViewGroup)view.findViewById(R.id.bottomButtonGroup);
        bottomButtonTextView = (TextView)bottomButton.findViewById(R.id.text);
        scratcherCount = (TextView)view.findViewById(R.id.scratcherCount);
        winMomentGroup = (ViewGroup)view.findViewById(R.id.winMomentGroup);
        winMomentText1 = (TextView)winMomentGroup.findViewById(R.id.text1);
        winMomentText2 = (TextView)winMomentGroup.findViewById(R.id.text2);
        winMomentText3 = (TextView)winMomentGroup.findViewById(R.id.text3);

        scratcherHelpButton = view.findViewById(R.id.scratchersHelp);

        particleSurfaceView = (ScratcherParticleSurfaceView)view.findViewById(R.id.particles);

        scratcherHelpButton.setOnClickListener(helpListener);
        setContentView(view);

        registerOnDismissListener(new OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog) {scratcherManager.recordExit();}
        });

        // Dialog keeps only one OnDismissListener, so it is spent on the fan-out. Callers add
        // theirs with registerOnDismissListener, because calling setOnDismissListener again would
        // replace this one and skip the exit record.
        setOnDismissListener(new OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog) {ScratcherDialog.this.scratcherDismissed(dialog);}
        });
    }

    public ScratcherDialog(BaseActivity activity)
    {
        this(activity, R.style.Theme_Dialog_Bare);
        this.activity = activity;
        this.scratcherManager = ScratcherManager.getInstance();
    }

    private void scratcherDismissed(final DialogInterface dialog)
    {

        for(OnDismissListener listener : listeners) listener.onDismiss(dialog);
    }

    public void registerOnDismissListener(OnDismissListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void show()
    {
        super.show();

        // With scratchers left, loadNextScratcher sets the count and the button itself after its
        // animations. At zero, only the count and the get-more button are shown and no card is
        // loaded.
        int scratchers = scratcherManager.getScratcherCount();
        if(scratchers > 0)
        {
            loadNextScratcher();
        }
        else
        {
            setScratcherCount(scratchers);
            animateButtonIn(null);
        }
    }

    public ScratcherDialog setCyderoPurchasingManager(GenericPurchasingManager cyderoPurchasingManager)
    {
        this.cyderoPurchasingManager = cyderoPurchasingManager;
        return this;
    }

    /**
     * Must be set before the get-more button is pressed, because getMoreListener passes this value
     * straight to the purchase dialog.
     */
    public ScratcherDialog setExternalPurchasingManager(GenericPurchasingManager externalPurchasingManager)
    {
        this.externalPurchasingManager = externalPurchasingManager;
        return this;
    }

    /**
     * Chains three steps: the result panel slides out, then the bottom button slides out, then a
     * card is chosen. Each out animation calls its listener at once when its view is already
     * hidden, so the chain never stalls.
     */
    private void loadNextScratcher()
    {
        setScratcherCount(scratcherManager.getScratcherCount());

        animateWinMomentOut(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animateButtonOut(new Animation.AnimationListener()
                {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Shuffling and then keeping the last line item with a positive quantity
                        // picks evenly among the owned kinds; e.g. shuffled quantities [2, 0, 1]
                        // select the third item. If none is owned, the card shown before stays
                        // unchanged.
                        List<InventoryLineItem> inventoryLineItems = InventoryManager.getInstance().getCommoditiesForCategory(CommodityCategoryKey.Scratchers);
                        Collections.shuffle(inventoryLineItems);
                        InventoryLineItem scratcher = null;
                        for(InventoryLineItem lineItem : inventoryLineItems)
                        {
                            if(lineItem.getQuantity() > 0) scratcher = lineItem;
                        }

                        if(scratcher != null)
                        {
                            // From here ScratcherImpl resets, unlocks, and asks its controller for
                            // the award.
                            ScratcherDialog.this.scratcher.setScratcher(scratcher);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {}
        });
    }

    @Override
    public void onConsumed(final List<StoreCommodity> creditedItems)
    {
        bottomButton.setVisibility(View.VISIBLE);

        setScratcherCount(scratcherManager.getScratcherCount());
        setWinLoseText(creditedItems);

        animateButtonIn(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The result panel follows only after the button has finished sliding in.
                animateWinMomentIn(null);

                if(creditedItems != null && creditedItems.size() > 0)
                {
                    Media.play(R.raw.sfx_scratcher_reward, 100);
                    particleSurfaceView.play();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Only Scratchers and BonusRolls credits are summed, and other categories are left out;
        // e.g. credits of 1 scratcher and 5 bonus rolls log ScratcherReward 1 and BRReward 5.
        int bonusRolls = 0;
        int scratchers = 0;

        if(creditedItems != null)
        {
            for(StoreCommodity credit : creditedItems) {
                if (CommodityCategoryKey.Scratchers.equals(credit.getCategoryKey()))
                {
                    scratchers += credit.getQuantity();
                }
                else if (CommodityCategoryKey.BonusRolls.equals(credit.getCategoryKey()))
                {
                    bonusRolls += credit.getQuantity();
                }
            }
        }


        Params params = new Params();
        params.put("BRReward", bonusRolls).put("ScratcherReward", scratchers);

        Application.getAnalytics().log(Analytics.SCRATCHER_event, params);
        scratcherManager.recordScratcherRewards(bonusRolls, scratchers);
    }

    private void animateWinMomentIn(Animation.AnimationListener animationListener)
    {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_in);
        animation.setAnimationListener(animationListener);
        winMomentGroup.startAnimation(animation);
        winMomentGroup.setVisibility(View.VISIBLE);
    }

    private void animateWinMomentOut(Animation.AnimationListener animationListener)
    {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_out);
        animation.setFillEnabled(true);
        // With fillAfter false, the view's state after the slide comes from its visibility, not
        // from the last animation frame.
        animation.setFillAfter(false);
        animation.setAnimationListener(animationListener);
        // When the view is already hidden, the listener runs synchronously so the caller's next
        // step still happens; the listener therefore must be non-null here.
        if(winMomentGroup.getVisibility() == View.VISIBLE)
        {
            winMomentGroup.startAnimation(animation);
        }
        else
        {
            animationListener.onAnimationEnd(animation);
        }
        // Set right after the animation starts, so the view ends up hidden once the slide-out
        // finishes.
        winMomentGroup.setVisibility(View.INVISIBLE);
    }

    private void animateButtonIn(Animation.AnimationListener animationListener)
    {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_in);
        animation.setAnimationListener(animationListener);
        bottomButton.startAnimation(animation);
        bottomButton.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same pattern as animateWinMomentOut, including the synchronous callback for an
     * already hidden button and the non-null listener that needs.
     */
    private void animateButtonOut(Animation.AnimationListener animationListener)
    {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.animator.push_bottom_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        animation.setAnimationListener(animationListener);
        if(bottomButton.getVisibility() == View.VISIBLE)
        {
            bottomButton.startAnimation(animation);
        }
        else
        {
            animationListener.onAnimationEnd(animation);
        }
        bottomButton.setVisibility(View.INVISIBLE);
    }

    private void setWinLoseText(List<StoreCommodity> creditedItems)
    {
        if(creditedItems != null && creditedItems.size() > 0)
        {
            winMomentText1.setText(R.string.congratulations);
            // Only the first credited item is shown. Its quantity text gets 1.5x size, bold and a
            // custom colour before getText(1) fills the ^1 placeholder of the win template.
            TitleSubtitle titleSubtitle = creditedItems.get(0).getQuantityText();
            titleSubtitle.applySpan(new RelativeSizeSpan(1.5f), null);
            titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
            titleSubtitle.applySpan(new ForegroundColorSpan(Color.parseColor("#FFE632")), null);
            String template = Application.getContext().getString(R.string.scratcher_win_moment_win);

            winMomentText2.setText(TextUtils.expandTemplate(template, titleSubtitle.getText(1)));
        }
        else
        {
            winMomentText1.setText(R.string.try_again);
            winMomentText2.setText(R.string.scratcher_win_moment_sorry);
        }
    }

    private void setScratcherCount(int count)
    {
        scratcherCount.setText(count + "");
        // Background, click action and label are swapped together so the button always matches the
        // count: a positive count plays again, and zero or less opens the purchase flow.
        if(count > 0)
        {
            bottomButton.setBackgroundResource(R.drawable.scratcher_button_tickets_play_again_states);
            bottomButton.setOnClickListener(playAgainListener);
            bottomButtonTextView.setText(R.string.play_again);
        }
        else
        {
            bottomButton.setBackgroundResource(R.drawable.scratcher_button_tickets_get_more_states);
            bottomButton.setOnClickListener(getMoreListener);
            bottomButtonTextView.setText(R.string.get_more);
        }
    }

    private void onHelp() {
        // Opens the help screen through the app's intent builder, pointing it at the scratchers
        // section.
        Intents.Builder builder = new Intents.Builder("help.VIEW");
        builder.add("help.section", "#//the_basics/scratchers");
        getContext().startActivity(builder.toIntent());

    }

    private View.OnClickListener getMoreListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ScratcherController.showScratcherPurchaseDialog(activity, externalPurchasingManager);
        }
    };

    private View.OnClickListener playAgainListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            loadNextScratcher();
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) { onHelp(); }
    };

    /**
     * Lets callers refresh the count and the button's mode after the inventory changes outside
     * this dialog.
     */
    public void inventoryUpdated() { setScratcherCount(scratcherManager.getScratcherCount()); }
}
