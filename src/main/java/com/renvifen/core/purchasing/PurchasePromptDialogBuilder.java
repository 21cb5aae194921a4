/*
 * Builds an AlertDialog that lists store commodities as adapter rows and has an optional footer
 * entry. The footer is a placeholder StoreCommodity that is appended to the list, and selecting it
 * runs the footer click listener instead of the commodity selection listener. Each row is drawn
 * either as a StoreCommodityView, where only its purchase button selects the item, or as a plain
 * layout whose name and subtitle are filled in by the adapter. All configuration has to happen
 * before create, which appends the footer and installs the adapter.
 */
package com.renvifen.core.purchasing;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class PurchasePromptDialogBuilder extends AlertDialog.Builder {

    private static final String TAG = PurchasePromptDialogBuilder.class.getCanonicalName();
    public static final String FOOTER_COMMODITY_STRING = "FOOTER_COMMODITY_STRING";

    private List<StoreCommodity> commodities = new ArrayList<>();
    /**
     * Starts as a no-op, so a row's purchase button does nothing until
     * setOnCommoditySelectListener is called.
     */
    private OnCommoditySelectListener onCommoditySelectListener = new OnCommoditySelectListener() {
        @Override
        public void onCommoditySelect(StoreCommodity storeCommodity) {

        }
    };
    private View.OnClickListener footerOnClickListener = null;

    private StoreCommodity footerCommodity = null;
    private String footerName = null;

    private int itemResource = R.layout.purchase_dialog_item;
    private Context context;

    public PurchasePromptDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    @TargetApi(11)
    public PurchasePromptDialogBuilder(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public PurchasePromptDialogBuilder setStoreCommodities(List<StoreCommodity> commodities) {
        // The list given here is stored and changed in place: the footer is appended to the
        // caller's own list. A footer set after this call is still appended later, by create.
        this.commodities = commodities;
        if (footerCommodity != null && !commodities.contains(footerCommodity)) {
            this.commodities.add(footerCommodity);
        }
        return this;
    }

    public PurchasePromptDialogBuilder setItemResource(int itemResource) {
        this.itemResource = itemResource;
        return this;
    }

    public PurchasePromptDialogBuilder setOnCommoditySelectListener(final OnCommoditySelectListener listener) {
        onCommoditySelectListener = new OnCommoditySelectListener() {
            @Override
            public void onCommoditySelect(StoreCommodity storeCommodity) {
                // The check reads the footerCommodity field at click time and compares by
                // reference, so it also sees a footer that was set after this listener. If
                // setFooter was never called, a footer click here would call the null
                // footerOnClickListener.
                if (footerCommodity == storeCommodity) {
                    footerOnClickListener.onClick(null);
                } else {
                    listener.onCommoditySelect(storeCommodity);
                }
            }
        };
        return this;
    }

    public PurchasePromptDialogBuilder setFooter(String text, View.OnClickListener listener) {
        this.footerName = text;
        this.footerOnClickListener = listener;
        // The footer is a placeholder commodity built from a fixed key with an empty subtitle and
        // the Coins category. It exists only so it can sit in the adapter alongside real
        // commodities.
        this.footerCommodity = new StoreCommodity(FOOTER_COMMODITY_STRING);
        footerCommodity.setName(footerName);
        footerCommodity.setSubtitle("");
        footerCommodity.setCategoryKey(CommodityCategoryKey.Coins);
        return this;
    }

    public PurchasePromptDialogBuilder setHeader(String title, String text) {
        View header = View.inflate(context, R.layout.purchase_dialog_header, null);
        TextView dialogTitle = (TextView) header.findViewById(R.id.title);
        TextView dialogText = (TextView) header.findViewById(R.id.text);
        dialogTitle.setText(title);
        dialogText.setText(text);
        setCustomTitle(header);
        return this;
    }

    @Override
    public AlertDialog create() {
        // The contains check stops the footer from being added twice, whether it was already added
        // by setStoreCommodities or by an earlier create.
        if (footerCommodity != null && !commodities.contains(footerCommodity)) commodities.add(footerCommodity);
        setAdapter(new ArrayAdapter<StoreCommodity>(context, itemResource, commodities) {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // A recycled row view is reused. A new one is inflated only when none is supplied.
                if (view == null) {
                    view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(itemResource, null);
                }
                final StoreCommodity commodity = getItem(position);
                if (view instanceof StoreCommodityView) {
                    StoreCommodityView commodityView = (StoreCommodityView) view;
                    commodityView.setModel(commodity);
                    commodityView.getPurchaseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onCommoditySelectListener.onCommoditySelect(commodity);
                        }
                    });
                    return view;
                } else {
                    // Any other row layout must be a LinearLayout with name and subtitle
                    // TextViews, or the cast or the lookups will fail.
                    LinearLayout layout = (LinearLayout) view;
                    ((TextView) view.findViewById(R.id.name)).setText(commodity.getName());
                    ((TextView) view.findViewById(R.id.subtitle)).setText(getSubtitle(commodity));
                    return layout;
                }
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Unlike the purchase-button path, this compares using equals. The dialog is
                // dismissed after either kind of selection.
                if (commodities.get(i).equals(footerCommodity)) {
                    footerOnClickListener.onClick(null);
                } else {
                    onCommoditySelectListener.onCommoditySelect(commodities.get(i));
                }
                dialogInterface.dismiss();
            }
        });
        return super.create();
    }

    /**
     * Public and non-final so that subclasses can change the subtitle shown in plain rows.
     */
    public String getSubtitle(StoreCommodity commodity) {
        return commodity.getSubtitle();
    }

    public interface OnCommoditySelectListener {
        void onCommoditySelect(StoreCommodity storeCommodity);
    }

    /**
     * Only clears the field. A footer already added to the commodity list stays in it, but it no
     * longer matches the footer checks.
     */
    public void clearFooter() {
        footerCommodity = null;
    }
}
