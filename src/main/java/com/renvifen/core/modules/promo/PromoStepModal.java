/*
 * Shows a promo step as a centred, dimmed dialog built from a zip package: config.json describes
 * each step's size, its image buttons and an optional YouTube area, and the matching PNGs sit in a
 * folder named after the step. run reads the package, scales every coordinate from a 320x480
 * reference canvas to the current screen, then lays out the buttons and video with absolute
 * positions. A button tap or the back key reports completion through stepCompleteHandler. Buttons
 * with no pressed image get a touch tint from onTouch instead.
 */
package com.renvifen.core.modules.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoStepModal extends PromoStep implements View.OnTouchListener {

    /**
     * Reference canvas in config units: every dimension and position in config.json is expressed
     * against this 320x480 size and multiplied by one uniform scale at run time.
     */
    private static final float IPHONE_WIDTH = 320;
    private static final float IPHONE_HEIGHT = 480;

    private static final String SETTINGS = "settings";
    private static final String CLOSE_BUTTON_ENABLED = "closeButtonEnabled";
    private static final String TRANSITION_STYLE = "transitionStyle";

    private static final String STEPS = "steps";
    private static final String DIMENSIONS = "dimensions";
    private static final String POSITION = "position";
    private static final String CUE = "cue";

    private static final String BUTTONS = "buttons";
    /**
     * Asset paths inside the zip, filled in with the step name and then the button name; a step
     * "intro" with button "ok" gives "intro/ok.png" and "intro/okPress.png".
     */
    private static final String NORMAL_FILENAME = "%s/%s.png";
    private static final String PRESSED_FILENAME = "%s/%sPress.png";

    private static final String BACKGROUND_FILENAME = "%s/background.png";

    private static final String CONFIG_FILENAME = "config.json";
    private static final String YOUTUBE = "youtube";

    /**
     * Multiplies each colour channel by light grey and adds 1, darkening an image slightly to show
     * it is being pressed.
     */
    private static final ColorFilter PRESSED_FILTER = new LightingColorFilter(Color.LTGRAY, 1);

    /**
     * Loading, clearing and verifying are all handed straight to the inherited content-URL
     * helpers; only run is specific to this step type.
     */
    @Override
    public void load() throws ExceptionPromo {
        loadContentUrl();
    }

    @Override
    public void clear() throws ExceptionPromo {
        clearContentUrl();
    }

    @Override
    public void verify() throws ExceptionPromo {
        verifyContentUrl();
    }

    /**
     * JavaScript is enabled only for the optional YouTube web view. IOException and JSONException
     * are rethrown as ExceptionPromo, while ExceptionPromo from a missing zip entry passes through
     * unchanged.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run(final PromoMessage message, final Activity activity) throws ExceptionPromo {

        // Declared outside the try so the finally block can close whatever was opened, even when
        // parsing fails partway.
        ZipFile zipFile = null;
        InputStream configInputStream = null;

        try {
            zipFile = getContentUrlZipFile();
            configInputStream = getInputStreamFromZip(zipFile,CONFIG_FILENAME);

            JSONObject configObj = new JSONObject(IOUtils.toString(configInputStream));

            final String name = this.name;
            // The step's section is looked up by this step's own name; if it is absent a
            // JSONException ends the run as an ExceptionPromo.
            JSONObject jsonStep = configObj.getJSONObject(STEPS).getJSONObject(name);

            configInputStream = getInputStreamFromZip(zipFile,String.format(BACKGROUND_FILENAME, name));
            Drawable background = Drawable.createFromStream(configInputStream, "");
            PointF dimensions = getPointFromJsonObject(jsonStep, DIMENSIONS);

            // Stays true unless the settings object and its closeButtonEnabled key are both
            // present, because any JSONException in the block below leaves the default in place.
            boolean closeButtonEnabled = true;
            try {
                JSONObject jsonSetting = jsonStep.getJSONObject(SETTINGS);
                closeButtonEnabled = jsonSetting.getBoolean(CLOSE_BUTTON_ENABLED);
                jsonSetting.getString(TRANSITION_STYLE);
            } catch (JSONException e1) {
                //just ignore because of missing optional values
            }

            List<DialogButton> buttons = new ArrayList<DialogButton>();
            JSONObject jsonButtons = jsonStep.getJSONObject(BUTTONS);
            // Each key of the buttons object becomes one button whose name is the key; that name
            // later travels to the completion handler as the view tag.
            for (Iterator<?> iterator = jsonButtons.keys(); iterator.hasNext(); /* */) {

                String key = (String) iterator.next();

                // Keys whose values are not objects are skipped, so other kinds of entries can sit
                // beside the buttons without breaking the loop.
                if (!(jsonButtons.get(key) instanceof JSONObject))
                    continue;

                JSONObject jsonButton = (JSONObject)jsonButtons.get(key);

                DialogButton button = new DialogButton();
                button.name = key;

                button.dimensions = getPointFromJsonObject(jsonButton, DIMENSIONS);
                button.position = getPointFromJsonObject(jsonButton, POSITION);

                // The normal image is required: a missing entry throws ExceptionPromo out of run,
                // and no dialog is shown.
                configInputStream = getInputStreamFromZip(zipFile,String.format(NORMAL_FILENAME, name, button.name));
                button.normal = Drawable.createFromStream(configInputStream, "");

                //The "pressed" variant is optional
                try {
                    // Only this lookup is wrapped, so a missing pressed image just leaves pressed
                    // as null.
                    configInputStream = getInputStreamFromZip(zipFile,String.format(PRESSED_FILENAME, name, button.name));
                    button.pressed = Drawable.createFromStream(configInputStream, "");
                } catch (ExceptionPromo e) {}

                buttons.add(button);
            }

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();

            //display.getSize(point) needs API 13
            if (Build.VERSION.SDK_INT < 13) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                screenSize.x = metrics.widthPixels;
                screenSize.y = metrics.heightPixels;
            } else
                display.getSize(screenSize);

            PointF screen = new PointF(screenSize);
            // Uses the smaller ratio so the layout keeps its aspect and fits both ways; for
            // example, a 720x1280 screen gives min(2.25, 2.67) = 2.25, so a [300, 400] step
            // becomes a 675x900 window.
            float scale = Math.min(screen.x / IPHONE_WIDTH, screen.y / IPHONE_HEIGHT);
            PointF scaleFactor = new PointF(scale, scale);

            // The translucent theme lets the dim behind and the background image's own
            // transparency show through around the step.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams winParam = dialog.getWindow().getAttributes();
            winParam.gravity = Gravity.CENTER;
            winParam.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            winParam.dimAmount=0.7f;
            winParam.width = (int)(dimensions.x * scaleFactor.x);
            winParam.height = (int)(dimensions.y * scaleFactor.y);

            AbsoluteLayout layout = new AbsoluteLayout(activity);
            // setBackground exists only from API 16, so older devices use the earlier setter.
            if (Build.VERSION.SDK_INT < 16)
                layout.setBackgroundDrawable(background);
            else
                layout.setBackground(background);

            for (DialogButton dialogButton : buttons) {
                ImageButton imageButton = new ImageButton(activity);
                imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                int width = (int)(dialogButton.dimensions.x * scaleFactor.x);
                int height = (int)(dialogButton.dimensions.y * scaleFactor.y);
                int x = (int)(dialogButton.position.x * scaleFactor.x);
                int y = (int)(dialogButton.position.y * scaleFactor.y);
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
                imageButton.setLayoutParams(params);
                // With a pressed image, a state list swaps the images on press; without one, the
                // normal image is kept and onTouch tints it instead.
                if (dialogButton.pressed != null) {
                    StateListDrawable sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, dialogButton.pressed);
                    sld.addState(new int[]{}, dialogButton.normal);
                    imageButton.setImageDrawable(sld);
                } else{
                    imageButton.setImageDrawable(dialogButton.normal);
                    imageButton.setOnTouchListener(this);
                }
                // Clearing the default button background and padding makes the image fill exactly
                // the scaled rectangle.
                if (Build.VERSION.SDK_INT < 16) 
                    imageButton.setBackgroundDrawable(null);
                else
                    imageButton.setBackground(null);

                imageButton.setPadding(0, 0, 0, 0);
                imageButton.setTag(dialogButton.name);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the dialog before reporting, passing the tapped button's name
                        // from its tag.
                        dialog.dismiss();
                        stepCompleteHandler.stepComplete(activity, (String)view.getTag());
                    }
                });
                layout.addView(imageButton);
            }

            JSONObject jsonYoutube = null;
            try {
                jsonYoutube = jsonStep.getJSONObject(YOUTUBE);
            } catch (JSONException e) {
                //The youtube section is optional
            }

            if (jsonYoutube != null) {
                // YouTube values are scaled here, unlike the buttons, by passing scaleFactor.x;
                // since both factors are equal this matches the button scaling.
                PointF youtubeDimensions = getPointFromJsonObject(jsonYoutube, DIMENSIONS, scaleFactor.x);
                PointF youtubePosition = getPointFromJsonObject(jsonYoutube, POSITION, scaleFactor.x);
                String cue = jsonYoutube.getString(CUE);

                // Set on the dialog window because embedded video playback in a WebView needs
                // hardware acceleration.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                WebView webview = new WebView(activity);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setWebViewClient(new WebViewClient());

                webview.setWebChromeClient(new WebChromeClient());

                String iframe  = "<html><body>";
                       iframe += "<iframe type=\"text/html\"width=\"" + (int)youtubeDimensions.x +
                                "\"height=\""+ (int)youtubeDimensions.y +
                                "\"frameborder=\"0\"" +
                                "src=\"https://www.youtube.com/embed/" + Uri.encode(cue) +
                                "?autoplay=1&controls=0&modestbranding=1&rel=0&showinfo=0\"</iframe>" +
                                "</body></html>";
                webview.loadDataWithBaseURL("", iframe, "text/html", "utf-8", "");
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int)youtubeDimensions.x,
                                                                      (int)youtubeDimensions.y,
                                                                      (int)youtubePosition.x,
                                                                      (int)youtubePosition.y);
                webview.setLayoutParams(params);
                layout.addView(webview);
            }

            final boolean closeButton = closeButtonEnabled;
            // With the close button disabled, returning true consumes the back key so the dialog
            // stays. Otherwise the step is reported complete on key release, with no button name,
            // and false lets the dialog's own back handling run as well.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!closeButton)
                            return true; //Prevent back button from closing the dialog.
                        
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            stepCompleteHandler.stepComplete(activity);
                    }
                    return false;
                }
            });

            dialog.setContentView(layout);
            dialog.show();
        } catch (IOException e) {
            // Both failure kinds are turned into ExceptionPromo, keeping only the localized
            // message.
            String error = e.getLocalizedMessage();
            throw new ExceptionPromo(error);
        } catch (JSONException e) {
            String error = e.getLocalizedMessage();
            throw new ExceptionPromo(error);
        } finally {
            // Closing errors are ignored so they cannot mask the result or an exception already
            // thrown; the stream closed is the one last assigned.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {} 
            }
            if (configInputStream != null) {
                try {
                    configInputStream.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Holds one parsed button: its unscaled config size and position, its name from the config
     * key, and its images. pressed stays null when the package has no pressed variant.
     */
    private class DialogButton {
        String name;
        PointF dimensions;
        PointF position;
        Drawable normal;
        Drawable pressed;

        DialogButton() {
            pressed = null;
        }
    }

    /**
     * Reads a two-element [x, y] array; getInt truncates fractional numbers, and a missing key or
     * an array shorter than two entries throws JSONException.
     */
    private PointF getPointFromJsonObject(JSONObject object, String key) throws JSONException {
        JSONArray array = object.getJSONArray(key);
        int x = array.getInt(0);
        int y = array.getInt(1);
        return new PointF(x, y);
    }

    /**
     * Same as the two-argument form, then multiplies both coordinates; [100, 50] with scale 2.25
     * gives (225, 112.5).
     */
    private PointF getPointFromJsonObject(JSONObject object, String key, float scale) throws JSONException {
        PointF point = getPointFromJsonObject(object, key);
        point.x *= scale;
        point.y *= scale;
        return point;
    }

    /**
     * A missing entry is reported as ExceptionPromo naming the file, which lets callers treat
     * optional assets by catching that type alone.
     */
    private InputStream getInputStreamFromZip(ZipFile zipFile, String filename) throws ExceptionPromo, IOException {
        ZipEntry zipEntry = zipFile.getEntry(filename);
        if (zipEntry == null)
            throw new ExceptionPromo(String.format("Can't find %s", filename));
        return zipFile.getInputStream(zipEntry);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageButton imageButton = (ImageButton)view;
        Drawable drawable = imageButton.getDrawable();
        if (drawable == null)
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
            drawable.setColorFilter(PRESSED_FILTER);
        else if (event.getAction() == MotionEvent.ACTION_UP)
            drawable.setColorFilter(null);
        // Returning false leaves the event unconsumed, so the button's normal press and click
        // handling still run.
        return false;
    }
}
