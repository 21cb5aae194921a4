/*
 * Header for the gifting dialog that shows one gift icon per unit of the item's quantity and
 * highlights as many icons as update receives entries. onFinishInflate finds the icon container,
 * initialize then creates and adds the icons, and update may run only after initialize has filled
 * giftIcons.
 */
package com.renvifen.core.modules.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydero.viewutils.interfaces.Updateable;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.contacts.Contact;

import java.util.List;

public class GiftingHeader extends LinearLayout implements Updateable<Contact> {
    private static final String TAG = GiftingHeader.class.getCanonicalName();
    LinearLayout giftIconLayout;
    /**
     * Holds the same icons added to giftIconLayout, in order, so update can restyle them by index.
     */
    ImageView[] giftIcons;

    InventoryLineItem gifts;


    public GiftingHeader(Context context) {
        super(context);
    }

    public GiftingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giftIconLayout = (LinearLayout) findViewById(R.id.giftIconLayout);
    }

    @Override
    public void update(List data) {
        for(ImageView icon : giftIcons) {
            icon.setImageResource(R.drawable.gift_icon);
        }
        // Highlights the first data.size() icons, e.g. 2 selected of 4 gives two highlighted and
        // two plain; the list size must not exceed the number of icons.
        for(int index = 0; index < data.size(); index++) {
            giftIcons[index].setImageResource(R.drawable.gift_icon_highlight);
        }
    }

    public void initialize(InventoryLineItem gifts) {
        this.gifts = gifts;
        giftIcons = new ImageView[gifts.getQuantity()];
        setupGiftIcons();
    }

    private void setupGiftIcons() {
        for(int i = 0; i < gifts.getQuantity(); i++) {
            ImageView iv = getGiftIndicator();
            giftIcons[i] = iv; // Store in array
            giftIconLayout.addView(iv);
        }
    }

    public ImageView getGiftIndicator() {
        ImageView image = new ImageView(getContext());
        image.setImageResource(R.drawable.gift_icon);
        // Zero width with weight 1 splits the row evenly among all icons.
        image.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return image;
    }
}
