/*
 * Shows one store commodity as a list row with an icon, title, subtitle, quantity, price and the
 * owned inventory count. All text except the price comes from setQuantity, which reads a
 * four-string list and then asks InventoryManager for the owned quantity of the named commodity.
 * That count reaches the row through handler callbacks. Most other StoreCommodityView setters do
 * nothing here, and the whole row serves as the purchase button view.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

import java.util.List;

public class QuantityListView extends StoreCommodityView {
  private static final String TAG = QuantityListView.class.getCanonicalName();

  private ImageView commodityIconImageView;
  private TextView titleTextView;
  private TextView subtitleTextView;
  private TextView quantityTextView;
  private TextView priceTextView;
  private CommodityKey commodityKey;
  private TextView inventoryQuantityTextView;

  public QuantityListView(Context context) {
    super(context);
  }

  public QuantityListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QuantityListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public View getPurchaseButton() {
    // The row itself is returned, so the whole row acts as the purchase target.
    return this;
  }

  public static QuantityListView inflate(LayoutInflater inflater, ViewGroup parent, StoreCommodity storeCommodity) {

    // Only this layout is used, matching QuantityListViewProvider. The row variant comes from the
    // commodity.
    int result = R.layout.store_commodity_quantity_list;
    QuantityListView rv = (QuantityListView) inflater.inflate(result, parent, false);
    rv.setLayout(result);
    rv.setVariant(storeCommodity.getRowVariant());
    return rv;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    commodityIconImageView = (ImageView) findViewById(R.id.commodityIconImageView);
    inventoryQuantityTextView = (TextView) findViewById(R.id.inventoryQuantityTextView);
    titleTextView = (TextView) findViewById(R.id.titleTextView);
    subtitleTextView = (TextView) findViewById(R.id.subtitleTextView);
    quantityTextView = (TextView) findViewById(R.id.quantityTextView);
    priceTextView = (TextView) findViewById(R.id.priceTextView);
  }

  @Override
  protected void setPrice(String price) {
    priceTextView.setText(price);
  }

  @Override
  public void setTitle(TitleSubtitle title) {
  }

  @Override
  public void setSaleBanner(boolean state) {
  }

  @Override
  public void setDiscountBanner(boolean state, CharSequence text) {
  }

  @Override
  public void setTextBanner(boolean state, CharSequence text) {
  }

  @Override
  public void setExpirationDate(boolean isExpiring) {

  }

  @Override
  public void setQuantity(TitleSubtitle titleSubtitle) {
    List<String> list = titleSubtitle.getTitleList();
    // The list must hold title, subtitle, quantity and commodity key in that order. Any other size
    // is logged to analytics and leaves the row's text untouched.
    if (list.size() != 4) {
      Application.getAnalytics().log(new Throwable("quantity TitleSubtitle as a cons pair list does not have 3 elements."));
      return;
    }
    String title = list.get(0);
    String subtitle = list.get(1);
    String quantity = list.get(2);
    String commodityKeyAsString = list.get(3);
    titleTextView.setText(title);
    subtitleTextView.setText(subtitle);
    quantityTextView.setText(quantity);
    // commodityKey must be set before the inventory lookup below, which reads it.
    commodityKey = new CommodityKey(commodityKeyAsString);
    updateInventoryQuantityTextViewText();
  }

  private void updateInventoryQuantityTextViewText() {

    // Each outcome writes to the inventory text view: the count on success, "0" when the commodity
    // is missing, and "?" when the inventory is missing.
    InventoryManager.GetQuantityHandler handler = new InventoryManager.GetQuantityHandler() {
      @Override
      public void onSuccess(int quantity) {
        inventoryQuantityTextView.setText("" + quantity);
      }

      @Override
      public void onMissingCommodity() {
        inventoryQuantityTextView.setText("0");
      }

      @Override
      public void onMissingInventory() {
        inventoryQuantityTextView.setText("?");
      }
    };

    InventoryManager.getInstance().getQuantityWithHandler(commodityKey, handler);
  }

  @Override
  public void setImage(String url) {
  }

  @Override
  public void setImage(Drawable drawable) {
    commodityIconImageView.setImageDrawable(drawable);
  }

  @Override
  public void setPurchaseButtonState(PurchaseButtonState state) {
    // The switch has only a default branch, so every state leaves the row unchanged.
    switch (state) {
      default:
        break;
    }
  }

  @Override
  public void setPreviewButtonAction(View.OnClickListener onClickListener) {
  }

  @Override
  public void setGiftQuantity(int quantity) {

  }

  @Override
  public void setGiftButtonListener(View.OnClickListener onClickListener) {

  }

  @Override
  protected void setGiftVisibility(int visibility) {

  }

  public static class QuantityListViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, QuantityListView> {
    @Override
    protected int[] defineLayouts() {
      return new int[]{
          R.layout.store_commodity_quantity_list
      };
    }

    @Override
    public int getLayout(StoreCommodity model) {
      return R.layout.store_commodity_quantity_list;
    }

    @Override
    public QuantityListView reset(QuantityListView populatable) {
      // reset returns the view as it is. On reuse, the next valid setQuantity call overwrites the
      // texts.
      return populatable;
    }
  }

}
