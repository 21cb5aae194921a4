/*
 * Game list header that shows or hides a store sale banner when a StoreOnSaleEvent arrives on the
 * app event bus. It subscribes in both constructors, and a registered flag makes detach
 * unsubscribe once and a later reattach subscribe again.
 */
package com.cydero.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydero.core.EventBusCallable;
import com.cydero.minigolf.free.R;
import com.renvifen.core.modules.home.gamelist.GameListHeaderView;
import com.renvifen.core.modules.home.gamelist.StoreOnSaleEvent;
import com.renvifen.core.purchasing.StoreHelper;

public class MiniGolfGameListHeaderView extends GameListHeaderView {

    private ImageView saleBanner;
    /**
     * True while this view is subscribed to the bus; guards against double register and double
     * unregister.
     */
    private boolean registered;

    public MiniGolfGameListHeaderView(Context context) {
        super(context);
        Application.getEventBus().register(this);
        registered = true;
    }

    public MiniGolfGameListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Application.getEventBus().register(this);
        registered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            Application.getEventBus().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes on detach so a detached header receives no more sale events; reattaching
        // subscribes again.
        if (registered) {
            Application.getEventBus().unregister(this);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void assignViews() {
        super.assignViews();
        // saleBanner is only set here, so the sale handler relies on assignViews having run first.
        saleBanner= (ImageView) findViewById(R.id.store_sale_banner);
    }

    @EventBusCallable
    public void onEventMainThread(StoreOnSaleEvent event) {
        // Visibility comes from StoreHelper's current sale state, not from the event payload.
        if (StoreHelper.isAnythingOnSaleTabs()) {
            saleBanner.setVisibility(VISIBLE);
        } else {
            saleBanner.setVisibility(GONE);
        }
    }
}
