/*
 * Provides a StoreCommodityView whose setters are all empty, including setModel, so no commodity
 * data ever reaches the inflated radio layout. The view returns itself as the purchase button.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

public class RadioView extends StoreCommodityView {
  private static final String TAG = RadioView.class.getCanonicalName();


  public RadioView(Context context) {
    super(context);
  }

  public RadioView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RadioView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public View getPurchaseButton() {
    return this;
  }

  @Override
  public void setPurchaseButtonState(PurchaseButtonState state) {
  }

  @Override
  protected void setPrice(String price) {
  }

  public static RadioView inflate(LayoutInflater inflater) {
    // Inflated with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return (RadioView) inflater.inflate(R.layout.store_commodity_radio, null, false);
  }

  @Override
  public void setTitle(TitleSubtitle titleSubtitle) {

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
  }

  @Override
  public void setImage(String url) {

  }

  @Override
  public void setImage(Drawable drawable) {

  }

  @Override
  public void setPreviewButtonAction(View.OnClickListener onClickListener) {

  }

  @Override
  public void setModel(StoreCommodity model) {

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
}
