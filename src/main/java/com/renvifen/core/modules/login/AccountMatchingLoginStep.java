/*
 * Finds which of the device's email identities already belong to users, then picks the next login
 * outcome from how many match. execute asks IdentityController to identify them and keeps only
 * identities that have at least one user, storing them in the static identifiedIdentities list. It
 * also records email counts in the static analyticsData. No matches fails the step, exactly one
 * succeeds with that email, and two or more open a picker dialog that can't be cancelled, where
 * tapping a row succeeds with the chosen email. The list is cleared at the start of each execute,
 * while keys in analyticsData are only overwritten; EmailAccountCreationLoginStep adds to that
 * same analyticsData.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AccountMatchingLoginStep extends LoginStep {

    public static final List<IdentityPostResponse.IdentifiedIdentity> identifiedIdentities = new ArrayList<>();
    public static final Params analyticsData = new Params();

    /**
     * Set once the picker opens. onSuccess checks it so the picker analytics event is sent only
     * when the email came from the picker.
     */
    private boolean wasAccountPickerShown = false;

    public AccountMatchingLoginStep(final LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle bundle) {
        mLoginFlow.showSpinner();

        // Drops matches from any earlier run so the counts below reflect only this response.
        identifiedIdentities.clear();

        IdentityController.getInstance().identify(new IdentityController.IdentityListener() {
            @Override
            public void onSuccess(IdentityPostResponse data) {
                mLoginFlow.hideSpinner();

                for (IdentityPostResponse.IdentifiedIdentity identity : data.getIdentities()) {
                    // Identities with a null or empty user list are skipped, so every kept entry
                    // has a first user for the adapter's getUsers().get(0).
                    if (identity.getUsers() != null && identity.getUsers().size() > 0) {
                        identifiedIdentities.add(identity);
                    }
                }

                analyticsData.put("TotalEmails", IdentityController.getInstance().getTotalEmailAddresses());
                analyticsData.put("CyderoEmails", identifiedIdentities.size());
                // Example: 3 addresses on the device with 1 matched gives NonCyderoEmails = 2.
                analyticsData.put("NonCyderoEmails", IdentityController.getInstance().getTotalEmailAddresses() - identifiedIdentities.size());
                analyticsData.put("GoogleEmails", IdentityController.getInstance().getTotalGoogleAccounts());

                // Branches on the match count: 0 fails the step, 1 succeeds directly with that
                // email and skips the picker analytics, and 2 or more open the picker.
                if (identifiedIdentities.size() > 0) {
                    if (identifiedIdentities.size() == 1) {
                        final String email = identifiedIdentities.get(0).getEmail();
                        analyticsData.put("SelectedEmail", email);
                        AccountMatchingLoginStep.this.onSuccess(wrapEmailInBundle(email));
                    } else {
                        showAccountPicker(mLoginFlow.getActivity());
                    }
                } else {
                    AccountMatchingLoginStep.this.onFailure();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mLoginFlow.hideSpinner();
                AccountMatchingLoginStep.this.onFailure();
            }
        });
    }

    public void showAccountPicker(Activity activity) {
        // With fewer than two matches there is nothing to choose between, so the step fails
        // instead of opening a picker.
        if (identifiedIdentities == null || identifiedIdentities.size() <= 1) {
            onFailure();
            return;
        }

        wasAccountPickerShown = true;
        // The LoginFlow flag makes the registration match event fire once, whether this step or
        // EmailAccountCreationLoginStep gets there first.
        if (!LoginFlow.analyticsHasLoggedRegistrationMatch) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_email_match,
                    analyticsData.put("NextStep", "accountpicker").put("PreferredEmail", IdentityController.getInstance().getMostUsedEmailAddress()));
            LoginFlow.analyticsHasLoggedRegistrationMatch = true;
        }

        AlertDialog.Builder builder;
        // The Builder constructor that takes a theme exists from Honeycomb on, so older versions
        // get the default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(mLoginFlow.getActivity(), R.style.Theme_Dialog_Bare);
        } else {
            builder = new AlertDialog.Builder(mLoginFlow.getActivity());
        }

        // The dialog can't be cancelled, so a back press can't close it. The user leaves only by
        // tapping a row, which always ends the step in success.
        builder.setCancelable(false);

        View v = mLoginFlow.getActivity().getLayoutInflater().inflate(R.layout.account_picker, null);

        builder.setView(v);

        builder.setCustomTitle(mLoginFlow.getActivity().getLayoutInflater().inflate(R.layout.account_picker_dialog_title, null));

        final AlertDialog accountPickerDialog = builder.show();

        // The list is looked up on the dialog after show, once the dialog has built its content
        // view.
        ListView accountListView = (ListView) accountPickerDialog.findViewById(R.id.account_list);
        accountListView.setAdapter(new AccountListAdapter(identifiedIdentities));
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                accountPickerDialog.dismiss();
                // The tapped item comes from the adapter, whose getItem returns the identity at
                // that position.
                final String email = ((IdentityPostResponse.Identity) adapterView.getAdapter().getItem(i)).getEmail();
                analyticsData.put("SelectedEmail", email);
                onSuccess(wrapEmailInBundle(email));
            }
        });
    }

    @Override
    protected void onSuccess(Bundle outputBundle) {
        // The picker event is logged only when this run showed the picker; the single-match path
        // skips it.
        if (wasAccountPickerShown) {
            Application.getAnalytics().log(Analytics.NEW_LOGIN_registration_account_picker, analyticsData);
        }

        super.onSuccess(outputBundle);
    }

    public static class AccountListAdapter extends BaseAdapter {

        /**
         * Keeps the same list object it was given, here the static identifiedIdentities, so
         * changes to that list show up in the adapter.
         */
        private final List<IdentityPostResponse.IdentifiedIdentity> mIdentities;

        public AccountListAdapter(List<IdentityPostResponse.IdentifiedIdentity> identities) {
            mIdentities = identities;
        }

        @Override
        public int getCount() {
            return mIdentities.size();
        }

        @Override
        public Object getItem(int index) {
            return mIdentities.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Ids are simply the row positions.
            return index;
        }

        @Nullable
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row is inflated only when no recycled view is passed in. The ViewHolder stored
            // as the tag saves the three findViewById calls when a row is reused.
            if (convertView == null) {
                convertView = View.inflate(Application.getContext(), R.layout.account_row, null);

                viewHolder = new ViewHolder();
                viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.profile_picture);
                viewHolder.displayName = (TextView) convertView.findViewById(R.id.display_name);
                viewHolder.emailAddress = (TextView) convertView.findViewById(R.id.user_email);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Shows the identity's first user; the filter in execute guarantees that user exists.
            Avatars.setAvatar(viewHolder.profileImage, mIdentities.get(index).getUsers().get(0).getPictureUrlMedium());
            viewHolder.displayName.setText(mIdentities.get(index).getUsers().get(0).getName());
            viewHolder.emailAddress.setText(mIdentities.get(index).getEmail());

            return convertView;
        }

        static class ViewHolder {
            public ImageView profileImage;
            public TextView displayName;
            public TextView emailAddress;
        }
    }
}
