/*
 * Configures a contact-picker dialog for sending an inventory gift item to Facebook and in-app
 * contacts, then posts one gift request per selected contact. withGifts must be called before
 * create, because create reads the item's quantity and name to set the selection limit, the texts
 * and the GiftingHeader. On Send, each selected contact becomes a request of quantity 1, routed by
 * contact type. Every successful response shows a toast and refreshes the inventory.
 */
package com.renvifen.core.modules.store;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.viewutils.ModelDrivenListView;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.ContactDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.RematchCandidate;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class GiftingDialogBuilder extends ContactDialogBuilder {
    private static final String TAG = GiftingDialogBuilder.class.getCanonicalName();

    /**
     * The single line item being given away; it is null until withGifts is called, and create
     * dereferences it.
     */
    private InventoryLineItem gifts;


    public GiftingDialogBuilder(BaseActivity c) {
        super(c);
    }

    public GiftingDialogBuilder(BaseActivity c, int style) {
        super(c, style);
    }

    public GiftingDialogBuilder withGifts(InventoryLineItem gifts) {
        this.gifts = gifts;
        return this;
    }

    private GiftingHeader generateGiftHeaderView(InventoryLineItem gifts) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent; initialize is called only after inflation, once GiftingHeader
        // has found its icon container in onFinishInflate.
        GiftingHeader giftHeader = (GiftingHeader) inflater.inflate(R.layout.gifting_header, null);
        giftHeader.initialize(gifts);
        return giftHeader;

    }

    @NotNull
    @Override
    public Dialog create() {
        EnumSet<ContactManager.ContactType> enableThese = EnumSet.of(ContactManager.ContactType.FACEBOOK, ContactManager.ContactType.CYDERO);

        this.withEnumSet(enableThese);

        // The selection limit equals the item quantity, e.g. an item with quantity 3 allows three
        // contacts, one gift each, and the header builds three icons.
        withMaximumSelectable(gifts.getQuantity());
        withMaxSelectedString(activity.getString(R.string.only_x_gifts_to_send, gifts.getQuantity()));
        withText(activity.getString(R.string.gift_to_contact, gifts.getCommodityName()));
        withDisabledtext("Cannot gift to this buddy");
        withUpdateableHeader(generateGiftHeaderView(gifts));
        withFooterTripleButton(0, R.string.send, R.string.clear_selected, null, sendListener, clearSelectedListener);
        return super.create();
    }

    private DialogOnClickListener sendListener = new DialogOnClickListener<ModelDrivenListView<Contact>>() {
        @Override
        public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<Contact>> dialogInterface) {
            // Dismisses first, then reads the selection from the body view; the requests run
            // asynchronously and all share giftResponseHandler.
            dialogInterface.dismiss();

            for (Contact contact : dialogInterface.getBodyView().getSelected()) {
                // Facebook contacts go to the phantom-user endpoint keyed by Facebook uid, and
                // rematch candidates go to the regular endpoint keyed by user id; any other
                // contact type is skipped without a request.
                if (contact instanceof FacebookContact) {
                    APIAsyncClient.run(new PhantomGiveGiftPostRequest((FacebookContact) contact, gifts, 1).toAPIRequest(), giftResponseHandler);
                } else if (contact instanceof RematchCandidate) {
                    APIAsyncClient.run(new GiveGiftPostRequest((RematchCandidate) contact, gifts, 1).toAPIRequest(), giftResponseHandler);
                }
            }

        }
    };

    private final DialogOnClickListener<ModelDrivenListView<Contact>> clearSelectedListener = new DialogOnClickListener<ModelDrivenListView<Contact>>() {
        @Override
        public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<Contact>> dialogInterface) {
            dialogInterface.getBodyView().clearChoices();
        }
    };

    /**
     * Shared by every request from one Send, so selecting two contacts yields two toasts and two
     * inventory refreshes if both succeed.
     */
    private TypedAsyncHttpResponseHandler<Object> giftResponseHandler = new TypedAsyncHttpResponseHandler<Object>(new TypeToken<APIResponse<Object>>() {
    }) {

        @Override
        public void onSuccess(int statusCode, APIResponse<Object> response) {
            SafeToast.show(R.string.gift_sent, Toast.LENGTH_SHORT);
            InventoryManager.getInstance().populate(true);
        }

        @Override
        public void onFailure(APIResponse<Object> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

}
