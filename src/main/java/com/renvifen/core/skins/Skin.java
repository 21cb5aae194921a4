/*
 * Applies a downloaded theme to Android views by resource id. skin(view, id, defaultId) looks up
 * SkinResource entries in the assets map. It first enlarges the view by an overlay, then swaps an
 * ImageView's image and the view's background, then recolours text. SkinManager fills instances
 * from a manifest with Gson and then sets the directory used to resolve drawables. The default
 * skin's map stays empty, so its lookups all miss and views keep their look.
 */
package com.renvifen.core.skins;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.inventory.api.CommodityKey;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class Skin {


    private static final String TAG = Skin.class.getCanonicalName();
    /**
     * Bit flags, so a result of 3 means both image and background were replaced.
     */
    public static final int IMAGE_SKINNED = 0x1;
    public static final int BACKGROUND_SKINNED = 0x2;
    /**
     * Unpacked skin directory, handed to SkinResource.getDrawable on every lookup; null until
     * setSkinDirectory runs.
     */
    private File skinDirectory;
    private HashMap<String, SkinResource> assets = new HashMap<>();
    private boolean isDefault = false;
    /**
     * Only the default skin sets this in the constructor; SkinManager sets it on parsed skins and
     * persists it per domain.
     */
    private CommodityKey commodityKey;

    public Skin(boolean isDefault){
        this.isDefault = isDefault;
        if(isDefault) {
            commodityKey = SkinManager.DEFAULT_KEY;
        }
    }

    public static interface TraverseAction {
        public void run(View childAt);
    }

    // Returns a combination of IMAGE_SKINNED and BACKGROUND_SKINNED flags for what was applied.
    public int skin(View view, String id, String defaultId) {
        int flag = 0;
        if(view == null) {
            return 0;
        }
        // Bounds try id and then defaultId, the image uses only defaultId, and the background and
        // text colour use only id. For an ImageView with id "btn" and defaultId "base", the image
        // comes from "base" and the background from "btn", and if both resolve the result is 3.
        setBounds(view, id, defaultId);
        if(view instanceof  ImageView) {
            if(defaultId != null) {
                if (skinImageView((ImageView) view, defaultId)) {
                    flag |= IMAGE_SKINNED;
                }
            }
        }
        if(skinBackgroundView(view, id)){
            flag |= BACKGROUND_SKINNED;
        }

        return flag;
    }

    /**
     * Grows the view outward by the overlay while keeping its content in place: the size grows,
     * the margins shrink and the padding grows by the same insets. With width 100 and overlay left
     * 10, right 6, the width becomes 116, the margins drop by 10 and 6 and the padding rises by 10
     * and 6. The layout params must be MarginLayoutParams or the cast throws.
     */
    private void setBounds(View view, String id, String defaultId) {
        SkinResource skinResource = assets.get(id);
        if (skinResource == null) {
            skinResource = assets.get(defaultId);
        }
        if(skinResource == null){
            return;
        }
        SkinResource.Overlay overlay = skinResource.getOverlay();
        if (overlay == null) {
            return;
        }
        // Current laid-out size, which is 0 before the first layout pass, leaving only the overlay
        // sums.
        int height = view.getHeight();
        int width = view.getWidth();
        int newWidth = (overlay.left + overlay.right) + width;
        int newHeight = overlay.top + overlay.bottom + height;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int leftMargin = layoutParams.leftMargin - overlay.left;
        int topMargin = layoutParams.topMargin - overlay.top;
        int rightMargin = layoutParams.rightMargin - overlay.right;
        int bottomMargin = layoutParams.bottomMargin - overlay.bottom;
        layoutParams.height = newHeight;
        layoutParams.width = newWidth;
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        view.setLayoutParams(layoutParams);
        int newLeftPadding = view.getPaddingLeft() + overlay.left;
        int newRightPadding = view.getPaddingRight() + overlay.right;
        view.setPadding(newLeftPadding,
                view.getPaddingTop() + overlay.top,
                newRightPadding,
                view.getPaddingBottom() + overlay.bottom
        );

    }


    /**
     * With no defaultId the image step is skipped and bounds come from id alone.
     */
    public void skin(View view, String id) {
        skin(view, id, null);
    }

    public void skin(View child) {
        skin(child, null);
    }

    private boolean skinBackgroundView(View view, String id) {
        Drawable drawable = null;
        boolean found = false;
        drawable = getDrawableForTag(id, view.getBackground());
        if (drawable != null) {
            // Padding is saved and restored because setting a background drawable can replace it
            // with the drawable's own.
            int left = view.getPaddingLeft(), top = view.getPaddingTop(), right = view.getPaddingRight(), bottom = view.getPaddingBottom();
            view.setBackgroundDrawable(drawable);
            view.setPadding(left, top, right, bottom);
            found = true;
        }
        // Font colour applies whether or not a background was found: a container recolours every
        // descendant TextView, and a TextView recolours itself.
        if(view instanceof ViewGroup){
            Color color = getFontColorForTag(id);
            if(color != null){
                setFontColorRecursive((ViewGroup)view, color);
            }
        }
        if(view instanceof TextView){
            TextView textView = (TextView) view;
            Color color = getFontColorForTag(id);
            if(color != null){
                textView.setTextColor(color.getArgb());
            }
        }
        return found;
    }

    private Color getFontColorForTag(String id) {
        SkinResource skinResource = assets.get(id);
        Color color = null;
        if (skinResource != null) {
            return skinResource.getFontColor();
        }
        return color;
    }

    @Nullable
    private Drawable getDrawableForTag(String id, @Nullable Drawable image) {
        Drawable drawable = null;
        SkinResource skinResource = assets.get(id);
        if (skinResource != null) {
            drawable = skinResource.getDrawable(skinDirectory, image);
        }
        return drawable;
    }

    private boolean skinImageView(ImageView view, String id) {
        Drawable drawable;
        boolean found = false;
        Drawable image = view.getDrawable();
        drawable = getDrawableForTag(id, image);
        if (drawable != null) {
            view.setImageDrawable(drawable);
            found = true;
        }
        return found;
    }

    public File getSkinDirectory() {
        return skinDirectory;
    }

    public void setSkinDirectory(File skinDirectory) {
        this.skinDirectory = skinDirectory;

    }

    public void setFontColorRecursive(ViewGroup container, final Color color){
        viewTraverse(container, new TraverseAction() {
            @Override
            public void run(View childAt) {
                if(childAt instanceof TextView){
                    TextView textView = (TextView)childAt;
                    textView.setTextColor(color.getArgb());
                }
            }
        });
    }

    @Nullable
    public Drawable getDrawable(String id) {
        return getDrawableForTag(id, null);
    }

    /**
     * Depth-first: the action runs on each child before that child's descendants, and never on
     * viewGroup itself.
     */
    public void viewTraverse(ViewGroup viewGroup, TraverseAction traverseAction) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View childAt = viewGroup.getChildAt(i);
            traverseAction.run(childAt);
            if (childAt instanceof ViewGroup) {
                viewTraverse((ViewGroup) childAt, traverseAction);
            }
        }
    }

    /**
     * Falls back to parsing defaultColor when id or its secondary colour is missing; getFontColor
     * does the same for the primary colour.
     */
    public int getSecondaryFontColor(String id, String defaultColor) {
        SkinResource skinResource = assets.get(id);
        if(skinResource != null && skinResource.getSecondaryFontColor() != null){
            return skinResource.getSecondaryFontColor().getArgb();
        }
        return Color.parse(defaultColor);
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public int getFontColor(String id, String defaultValue) {
        SkinResource skinResource = null;
        skinResource = assets.get(id);
        if(skinResource != null && skinResource.getFontColor() != null){
            return skinResource.getFontColor().getArgb();
        }
        return Color.parse(defaultValue);
    }

    public boolean isDefault() {
        return isDefault;
    }
}
