/*
 * Shows one store commodity as a grid cell with an image, a name, a quantity, a purchase button,
 * several banners, a preview button and a gift button. onFinishInflate binds these child views to
 * fields, and the setters inherited from StoreCommodityView then fill or show and hide them. The
 * fields stay null until inflation finishes, so every setter depends on onFinishInflate having
 * run. GridViewProvider builds and recycles these cells for a list of StoreCommodity models. It
 * picks each cell's layout through the application's store commodity parser, the same lookup the
 * static inflate uses.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.api.TitleSubtitleStyle;
import com.renvifen.core.util.Utils;

public class GridView extends StoreCommodityView {
  private static final String TAG = GridView.class.getCanonicalName();

  private ImageView image;
  private TextView name;
  private TextView quantity;
  private Button purchaseButton;
  private TextView discountBanner;
  private TextView textBanner;
  private ImageView saleBanner;
  private ImageView previewButton;
  private TextView giftButton;

  public GridView(Context context) {
    super(context);
  }

  public GridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setPrice(String price) {
    purchaseButton.setText(price);
  }

  @Override
  public void setSaleBanner(boolean state) {
    if (state) {
      saleBanner.setVisibility(View.VISIBLE);
    } else {
      saleBanner.setVisibility(View.GONE);
    }
  }

  @Override
  public void setDiscountBanner(boolean state, CharSequence text) {
    if (state) {
      discountBanner.setText(text);
      discountBanner.setVisibility(View.VISIBLE);
    } else {
      discountBanner.setVisibility(View.GONE);
    }
  }

  @Override
  public void setTextBanner(boolean state, CharSequence text) {
    if (state) {
      textBanner.setText(text);
      // INVISIBLE keeps the text banner's space in the layout, whereas the sale and discount
      // banners use GONE and give up their space when hidden.
      textBanner.setVisibility(View.VISIBLE);
    } else {
      textBanner.setVisibility(View.INVISIBLE);
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    name = (TextView) findViewById(R.id.name);
    quantity = (TextView) findViewById(R.id.quantity);
    purchaseButton = (Button) findViewById(R.id.purchaseButton);
    image = (ImageView) findViewById(R.id.image);
    discountBanner = (TextView) findViewById(R.id.discountBanner);
    textBanner = (TextView) findViewById(R.id.textBanner);
    saleBanner = (ImageView) findViewById(R.id.saleBanner);
    previewButton = (ImageView) findViewById(R.id.previewButton);
    giftButton = (TextView) findViewById(R.id.giftButton);
  }

  @Override
  public View getPurchaseButton() {
    return purchaseButton;
  }

  @Override
  public void setPurchaseButtonState(PurchaseButtonState state) {
    // The button is enabled first for every state, so DISABLED only changes its look to the
    // pressed drawable and default colors; it does not switch clicks off.
    purchaseButton.setEnabled(true);
    int shadowRadius;
    int shadowOffsetX;
    int shadowOffsetY;
    int shadowColor;
    int textColorId;
    int backgroundId;

    switch (state) {
      case HIGHLIGHTED:
        // The HIGHLIGHTED case alone uses the alternate shadow offsets, shadow color, text color
        // and background; DISABLED and default differ only in their background drawable.
        shadowRadius = getResources().getInteger(R.integer.grid_view_shadow_radius);
        shadowOffsetX = getResources().getInteger(R.integer.grid_view_shadow_dx_alternate);
        shadowOffsetY = getResources().getInteger(R.integer.grid_view_shadow_dy_alternate);
        shadowColor = getResources().getColor(R.color.grid_view_shadow_alternate);
        textColorId = getResources().getColor(R.color.grid_view_text_color_alternate);
        backgroundId = R.drawable.button_generic_alternate_states;
        break;
      case DISABLED:
        shadowRadius = getResources().getInteger(R.integer.grid_view_shadow_radius);
        shadowOffsetX = getResources().getInteger(R.integer.grid_view_shadow_dx);
        shadowOffsetY = getResources().getInteger(R.integer.grid_view_shadow_dy);
        shadowColor = getResources().getColor(R.color.grid_view_shadow);
        textColorId = getResources().getColor(R.color.grid_view_text_color);
        backgroundId = R.drawable.button_generic_pressed;
        break;
      case INVISIBLE:
        // This path returns before the styling steps below, so the background, shadow and text
        // color stay as the previous state left them.
        purchaseButton.setVisibility(View.INVISIBLE);
        //return early
        return;
      default:
        shadowRadius = getResources().getInteger(R.integer.grid_view_shadow_radius);
        shadowOffsetX = getResources().getInteger(R.integer.grid_view_shadow_dx);
        shadowOffsetY = getResources().getInteger(R.integer.grid_view_shadow_dy);
        shadowColor = getResources().getColor(R.color.grid_view_shadow);
        textColorId = getResources().getColor(R.color.grid_view_text_color);
        backgroundId = R.drawable.button_generic_states;
    }

    purchaseButton.setBackgroundResource(backgroundId);
    purchaseButton.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    // textColorId holds a color value resolved by getColor, not a resource id, and that is what
    // setTextColor takes.
    purchaseButton.setTextColor(textColorId);
  }

  @Override
  public void setExpirationDate(boolean isExpiring) {

  }

  @Override
  public void setPreviewButtonAction(View.OnClickListener onClickListener) {
    if (onClickListener != null) {
      // A non-null listener shows the preview button and wires it up; null only hides it.
      // INVISIBLE keeps the button's space so the cell layout does not shift.
      previewButton.setVisibility(View.VISIBLE);
      previewButton.setOnClickListener(onClickListener);
    } else {
      previewButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void setGiftQuantity(int quantity) {
    // For example, 3 shows the highlighted gift icon with the text "3". Zero or a negative count
    // shows the plain icon with empty text.
    if (quantity > 0) {
      giftButton.setBackgroundResource(R.drawable.gift_icon_highlight);
      giftButton.setText("" + quantity);
    } else {
      giftButton.setBackgroundResource(R.drawable.gift_icon);
      giftButton.setText("");
    }
  }

  @Override
  public void setGiftButtonListener(View.OnClickListener onClickListener) {
    giftButton.setOnClickListener(onClickListener);
  }

  @Override
  protected void setGiftVisibility(int visibility) {
    giftButton.setVisibility(visibility);
  }


  public static GridView inflate(LayoutInflater inflater, StoreCommodity commodity, ViewGroup parent) {
    // The parser picks the layout for this commodity. setLayout records it on the view, likely so
    // the view can later be matched to a layout. Passing false inflates with the parent's layout
    // params but does not attach the view.
    int storeCommodityGridLayout = Application.getInstance().getStoreCommodityParser().getGridLayout(commodity);
    GridView result = (GridView) inflater.inflate(storeCommodityGridLayout, parent, false);
    result.setLayout(storeCommodityGridLayout);
    return result;
  }

  @Override
  public void setImage(Drawable drawable) {
    image.setImageDrawable(drawable);
  }

  public void setTitleText(CharSequence text) {
    name.setText(text);
  }

  @Override
  public void setTitle(TitleSubtitle titleSubtitle) {
    // The 0.9 relative size goes in through the second argument of applySpan and bold through the
    // first. Both are applied before getText, so the returned text carries them.
    titleSubtitle.applySpan(null, new RelativeSizeSpan(0.9f));
    titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);

    setTitleText(titleSubtitle.getText());
  }

  public void setQuantityText(CharSequence quantityText) {
    quantity.setText(quantityText);
  }

  @Override
  public void setQuantity(TitleSubtitle quantityTitleSubtitle) {
    // The 1.6 size, bold and fixed opaque color all go in through the first argument.
    quantityTitleSubtitle.applySpan(new RelativeSizeSpan(1.6f), null);
    quantityTitleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
    quantityTitleSubtitle.applySpan(new ForegroundColorSpan(Color.argb(0xff, 0x00, 0x7c, 0xc0)), null); //wb blue color

    // The 0.625 relative size sits in the second slot of an inner style, which is then passed as
    // the first slot of an outer TitleSubtitleStyle.
    TitleSubtitleStyle titleSubtitleClass = new TitleSubtitleStyle(null, new RelativeSizeSpan(0.625f));
    quantityTitleSubtitle.applySpan(new TitleSubtitleStyle(titleSubtitleClass, null));

    setQuantityText(quantityTitleSubtitle.getText());
  }

  @Override
  public void setImage(String url) {
    // Picasso loads the URL off the main thread and sets the image when it arrives, so the old
    // drawable may show until then.
    Picasso.with(getContext()).load(url).into(image);
  }

  public static class GridViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, GridView> {
    private final StoreFragment storeFragment;

    public GridViewProvider(StoreFragment storeFragment) {
      this.storeFragment = storeFragment;
    }


    @Override
    protected GridView inflate(LayoutInflater inflater, ViewGroup parent, StoreCommodity model) {
      // The base provider performs the inflation. The store fragment is attached afterwards so the
      // cell's button actions can reach it.
      GridView grid = super.inflate(inflater, parent, model);

      // set button actions
      grid.setStoreFragment(storeFragment);
      return grid;
    }

    @Override
    public GridView reset(GridView grid) {
      // Recycled cells start with the preview button hidden. A later setPreviewButtonAction call
      // with a listener shows it again.
      grid.previewButton.setVisibility(View.INVISIBLE);
      return grid;
    }

    @Override
    protected int[] defineLayouts() {
      // Lists the two built-in grid layouts followed by the parser's layouts. getLayout must
      // return one of these for any model.
      return Utils.concat(new int[]{R.layout.store_commodity_grid, R.layout.store_commodity_grid_big_image}, Application.getInstance().getStoreCommodityParser().getGridLayouts());
    }

    @Override
    public int getLayout(StoreCommodity model) {
      return Application.getInstance().getStoreCommodityParser().getGridLayout(model);
    }

  }

}
