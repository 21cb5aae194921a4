/*
 * Frameless dialog fragment for composing a short message under an optional character limit.
 * Callers configure it through the setters before it is shown, because onCreateView reads prompt,
 * body, limit, image, recipient count and button labels once. A text watcher truncates typing to
 * the limit and keeps a remaining-count label current. Pressing send shows a spinner, disables the
 * button and hands the text to the listener's onAccept; cancelling calls onCancel, and dismissal
 * is left to the listener.
 */
package com.renvifen.core.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;

public class LimitedTextComposeDialog extends DialogFragment {

    private static final String TAG = LimitedTextComposeDialog.class.getCanonicalName();
    private static final int LAYOUT = R.layout.social_limited_text_compose;
    /**
     * A limit of 0 turns off truncation and hides the counter.
     */
    public static final int UNLIMITED_CHARACTERS = 0;

    private LimitedTextComposeDialogListener mListener;
    private int characterLimit = 140;
    private String acceptLabel = "Send";
    private String prompt = "Write your message";
    private int numberOfRecipients = 0;
    private String defaultBody = "";
    private Bitmap image = null;
    private CompoundButton linkSwitch = null;
    private String sendButtonText = "";
    private View rootView;

    public LimitedTextComposeDialog() {
        // empty public constructor
    }

    public static LimitedTextComposeDialog newInstance(Activity activity) {
        LimitedTextComposeDialog dialog = new LimitedTextComposeDialog();
        // STYLE_NO_FRAME removes the dialog frame; theme 0 leaves the theme choice to
        // DialogFragment.
        dialog.setStyle(STYLE_NO_FRAME, 0);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root element are
        // ignored.
        rootView = inflater.inflate(LAYOUT, null);
        // This local shadows the characterLimit field, which is reached below as
        // LimitedTextComposeDialog.this.characterLimit.
        final TextView characterLimit = (TextView) rootView.findViewById(R.id.charLimit);
        final EditText body = (EditText) rootView.findViewById(R.id.textMessage);
        final TextView promptView = (TextView) rootView.findViewById(R.id.composePrompt);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.sendSpinner);

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.shareImage);
        // Only a local; the linkSwitch field is filled lazily by isSendLinkSwitchChecked.
        final CompoundButton linkSwitch = (CompoundButton) rootView.findViewById(R.id.shareLinkSwitch);
        final TextView shareLinkMessage = (TextView) rootView.findViewById(R.id.shareLinkMessage);

        // Image, link switch and its caption are shown or hidden together.
        if (image != null) {
            imageView.setImageBitmap(image);
            imageView.setVisibility(View.VISIBLE);

            linkSwitch.setVisibility(View.VISIBLE);
            shareLinkMessage.setVisibility(View.VISIBLE);
        }

        else {
            imageView.setVisibility(View.GONE);
            linkSwitch.setVisibility(View.GONE);
            shareLinkMessage.setVisibility(View.GONE);
        }

        promptView.setText(prompt);
        // The counter starts at limit minus prefilled length, e.g. 140 and a 20-character body
        // show 120; the watcher is attached after setText, so a prefilled body is not cut here.
        characterLimit.setText("" + (this.characterLimit - defaultBody.length()));
        body.setText(defaultBody);

        // With no limit the counter is hidden and the watcher below does nothing.
        if (this.characterLimit == UNLIMITED_CHARACTERS) characterLimit.setVisibility(View.GONE);
        if (numberOfRecipients > 0) {
            rootView.findViewById(R.id.recipientsText).setVisibility(View.VISIBLE);
            TextView recipients = (TextView) rootView.findViewById(R.id.recipients);
            recipients.setVisibility(View.VISIBLE);
            // getQuantityString picks the plural form that matches the count, e.g. one form for 1
            // and another for 3.
            recipients.setText(numberOfRecipients + " " + Application.getContext().getResources().getQuantityString(R.plurals.recipient, numberOfRecipients));
        }

        final Button sendButton = (Button) rootView.findViewById(R.id.composeSend);

        // Label rule: a non-empty sendButtonText wins; otherwise acceptLabel is applied further
        // down.
        if (!sendButtonText.equals("")) {
            sendButton.setText(sendButtonText);
        }

        body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                String tweetText = body.getText().toString();
                if (LimitedTextComposeDialog.this.characterLimit != UNLIMITED_CHARACTERS) {
                    // Example: limit 140 and a paste reaching 145 characters gives substring(0,
                    // 140); setText fires this watcher again with 140 characters, which pass
                    // through, and setSelection moves the cursor to the end.
                    if (tweetText.length() > LimitedTextComposeDialog.this.characterLimit) {
                        tweetText = tweetText.substring(0, LimitedTextComposeDialog.this.characterLimit);
                        body.setText(tweetText);
                        body.setSelection(LimitedTextComposeDialog.this.characterLimit);
                    }
                    // Right after a truncation this is 0.
                    int left = LimitedTextComposeDialog.this.characterLimit - tweetText.length();
                    characterLimit.setText("" + left);
                    if (left < 0) {
                        characterLimit.setTextColor(Color.RED);
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setEnabled(true);
                        characterLimit.setTextColor(Color.BLACK);
                    }
                }
            }
        });

        if (sendButtonText.equals("")) sendButton.setText(acceptLabel);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler disables the button even when no listener is set, and nothing in it
                // reverses that or hides the spinner.
                progressBar.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);
                if (mListener != null) {
                    mListener.onAccept(LimitedTextComposeDialog.this, body.getText().toString());
                }
            }
        });

        body.requestFocus();
        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first so DialogFragment's own cancel handling happens before the listener is
        // told.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    public void setListener(LimitedTextComposeDialogListener listener) {
        this.mListener = listener;
    }

    public void setCharacterLimit(int limit) {
        this.characterLimit = limit;
    }

    public void setAcceptLabel(String label) {
        this.acceptLabel = label;
    }

    public void setBody(String twitterMessage) {
        this.defaultBody = twitterMessage;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setNumberOfRecipients(int numberOfRecipients) {
        this.numberOfRecipients = numberOfRecipients;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setButtonText(String text) {
        sendButtonText = text;
    }

    /**
     * Precondition: onCreateView must have run, since rootView is null before that and the lookup
     * would throw NullPointerException; the switch found is cached in the field.
     */
    public boolean isSendLinkSwitchChecked() {

        if (null == linkSwitch) {
            linkSwitch = (CompoundButton) rootView.findViewById(R.id.shareLinkSwitch);
        }

        return linkSwitch.isChecked();
    }

    /**
     * Callbacks for the two ways the dialog ends; onAccept gets the body text as it stood when
     * send was pressed.
     */
    public interface LimitedTextComposeDialogListener {
        public void onCancel(LimitedTextComposeDialog dialog);

        public void onAccept(LimitedTextComposeDialog dialog, String body);
    }
}
