/*
 * Runs one scratch card: six tiles in a 3 by 2 grid under the scratch surface that ScratcherLayout
 * adds. setScratcher resets and unlocks the card and has a ScratcherController determine the
 * award. onAwardDetermined then shuffles the contents into the tiles and marks the tiles that
 * match the award as zones. When the surface reports itself scratched, the card locks, the winning
 * titles pulse and the controller redeems; onRedeemInitiated then passes the credited items to the
 * OnConsumedListener.
 */
package com.renvifen.core.modules.scratchers;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.SafeToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ScratcherImpl extends ScratcherLayout implements ScratcherDelegate, ScratcherView.OnScratchedListener
{


    public static String TAG = ScratcherImpl.class.getCanonicalName();
    private static class Holder
    {
        RelativeLayout container;
        TextView title;
        TextView subtitle;

        private Holder(RelativeLayout container)
        {
            this.container = container;

            title = (TextView)container.findViewById(R.id.title);
            subtitle = (TextView)container.findViewById(R.id.subtitle);
        }
    }

    public interface OnConsumedListener
    {
        public void onConsumed(List<StoreCommodity> creditedItems);
    }

    @Nullable
    private StoreCommodity award;
    public Holder[] layouts = new Holder[6];
    public ValueAnimator[] pulseAnimations = new ValueAnimator[6];
    private int[] layoutIds = new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6};
    /**
     * Shuffled tile indexes whose denomination matches the award; every setText rebuilds it.
     */
    private int[] winners;

    private ScratcherController scratcherController;
    private OnConsumedListener onConsumedListener;
    private ScratcherGoldFlakesParticleSurfaceView particleSurfaceView;

    public ScratcherImpl(Context context)
    {
        super(context);
    }

    public ScratcherImpl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScratcherImpl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        // The card is disabled before the scratch view exists and locked right after super creates
        // it, since setLocked goes through scratcherView. It stays inert until an award is known.
        setEnabled(false);
        super.onFinishInflate();
        setLocked(true);

        int titleColor = Application.getContext().getResources().getColor(R.color.scratcher_title_text);
        for(int i=0;i<6;i++)
        {
            layouts[i] = new Holder((RelativeLayout)findViewById(layoutIds[i]));
            // ArgbEvaluator blends the colours channel by channel. Each pulse goes from the title
            // colour to red and back in 1200 ms and repeats until ended.
            ValueAnimator pulseAnimation = ObjectAnimator.ofInt(layouts[i].title, "textColor", titleColor, Color.RED, titleColor);
            pulseAnimation.setDuration(1200);
            pulseAnimation.setEvaluator(new ArgbEvaluator());
            pulseAnimation.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimations[i] = pulseAnimation;
        }

        particleSurfaceView = (ScratcherGoldFlakesParticleSurfaceView)findViewById(R.id.goldParticles);
        scratcherView.setZonesGrid(3, 2);
    }

    public void setScratcher(InventoryLineItem scratcher)
    {
        resetScratchArea();
        // end() jumps a running pulse to its last value, the title colour, so tiles from the
        // previous card stop flashing.
        for (ValueAnimator pulseAnimator : pulseAnimations) {
            pulseAnimator.end();
        }
        setLocked(false);

        scratcherController = new ScratcherController(scratcher, this);
        // The award arrives through onAwardDetermined, which only then enables the card and fills
        // the tiles.
        scratcherController.determineAwards();
        setOnScratchedListener(this);
    }

    private void setText(List<StoreCommodity> scratcherContents)
    {
        boolean[][] zones = new boolean[3][2];
        winners = new int[3];
        int winnerCount = 0;
        // Fills at most six tiles. If the contents are shorter, the remaining tiles keep their old
        // text.
        for(int i = 0; i < 6 && i < scratcherContents.size(); i++)
        {
            StoreCommodity tile = scratcherContents.get(i);
            if(award != null && award.getDenominationCommodityKey().equals(tile.getDenominationCommodityKey()))
            {
                winners[winnerCount] = i;
                // Tile i sits in row i/2 and column i%2; e.g. tile 3 maps to zones[1][1] and tile
                // 4 to zones[2][0].
                zones[i/2][i%2] = true;
                winnerCount++;
            }

            layouts[i].title.setText(tile.getQuantityText().getTitleAsString());
            layouts[i].subtitle.setText(tile.getQuantityText().getSubtitleAsString());
        }

        winners = Arrays.copyOf(winners, winnerCount);
        if(winnerCount > 0)
        {
            scratcherView.setZonesGrid(3, 2, zones);
        }
        else
        {
            // With no winner, the grid is set without zone flags.
            scratcherView.setZonesGrid(3, 2);
        }
    }

    //ScratcherDelegate
    @Override
    public void onAwardDetermined(@Nullable StoreCommodity award)
    {
        this.award = award;
        setEnabled(true);
        List<StoreCommodity> scratcherContents = scratcherController.getScratcherContents();
        Collections.shuffle(scratcherContents);
        setText(scratcherContents);
    }

    @Override
    public void onInventoryError()
    {

    }

    @Override
    public void onRedeemInitiated(@Nullable List<StoreCommodity> creditedItems)
    {
        // The redeeming toast shows only for a non-empty credit list, but the listener is told in
        // every case, including null.
        if(creditedItems != null && !creditedItems.isEmpty()) SafeToast.show(R.string.redeeming, Toast.LENGTH_SHORT);

        if(onConsumedListener != null) onConsumedListener.onConsumed(creditedItems);
    }

    @Override
    public void onRedeemFailure() { SafeToast.show(R.string.scratcher_redeem_error, Toast.LENGTH_LONG); }

    @Override
    public void onRedeemSuccess(@Nullable List<StoreCommodity> creditedItems)
    {

    }
    //ScratcherDelegate

    //ScratcherView.OnScratchedListener
    @Override
    public void onScratched()
    {
        // Locks first so the finished card takes no more scratching before redeem starts.
        setLocked(true);
        pulseWinners();
        scratcherController.redeem();
    }

    @Override
    public void onPointScratched(float x, float y)
    {
        // The point is placed relative to this layout's width and height.
        particleSurfaceView.setStartingCoordinate(x, y, getWidth(), getHeight());
        particleSurfaceView.play();
    }
    //ScratcherView.OnScratchedListener

    private void pulseWinners()
    {
        if(award == null) return;

        for (int winner : winners)
        {
            pulseAnimations[winner].start();
        }
    }

    public void setOnConsumedListener(OnConsumedListener listener)
    {
        this.onConsumedListener = listener;
    }
}
