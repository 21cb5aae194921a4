/*
 * Gathers the device's accounts once, at the first getInstance, into a set of email identities, a
 * set of Google-typed identities, a set of Facebook-typed accounts and a per-address count.
 * identify sends the collected identities to the API and routes the reply to a listener the same
 * way the login controllers do. The helpers pick a most-used or Google email and report the
 * collected totals. None of them rescans the accounts, so accounts added or removed later are not
 * seen.
 */
package com.renvifen.jarcore.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.jarcore.login.datasource.IdentifyPostRequest;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class IdentityController
{
    //================================================================================
    // Properties
    //================================================================================

    private static IdentityController sInstance;
    /**
     * Every email-shaped account name becomes an EmailAddress identity here; googleIdentities
     * holds the subset whose account type is com.google.
     */
    private Set<IdentityPostResponse.Identity> identities;
    private Set<IdentityPostResponse.Identity> googleIdentities;
    private Set<Account> facebookAccounts;
    /**
     * Counts how many accounts share each email-shaped name, so one address on a Google account
     * and on another account maps to 2.
     */
    private Map<String, Integer> accountEmailCount;

    private static final int ERROR_NULL = -1000;

    //================================================================================
    // Constructors
    //================================================================================

    private IdentityController()
    {
        googleIdentities = new HashSet<>();
        accountEmailCount = new HashMap<>();
        facebookAccounts = new HashSet<>();

        identities = new HashSet<>();
        Account[] accounts = AccountManager.get(Application.getContext()).getAccounts();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        for (Account account : accounts)
        {
            Timber.d("type %s name %s", account.type, account.name);

            // A Facebook-typed account is recorded whatever its name, and it still goes through
            // the email check below.
            if ("com.facebook.auth.login".equals(account.type))
            {
                facebookAccounts.add(account);
            }

            // Names that don't match Android's EMAIL_ADDRESS pattern are left out of both the
            // counts and the identities.
            if (emailPattern.matcher(account.name).matches())
            {
                if (accountEmailCount.containsKey(account.name))
                {
                    int count = accountEmailCount.get(account.name);
                    accountEmailCount.put(account.name, count + 1);
                }
                else
                {
                    accountEmailCount.put(account.name, 1);
                }

                IdentityPostResponse.Identity identity = new IdentityPostResponse.Identity(IdentityPostResponse.IdentityType.EmailAddress, account.name);
                identities.add(identity);

                if (account.type.equals("com.google"))
                {
                    googleIdentities.add(identity);
                }
            }
        }
    }

    //================================================================================
    // Public methods
    //================================================================================

    public static IdentityController getInstance()
    {
        // Creation is lazy: the account scan runs on the first call only, and later calls return
        // the same instance.
        if (null == sInstance)
        {
            sInstance = new IdentityController();
        }

        return sInstance;
    }

    public void identify(final IdentityListener listener)
    {
        // Sends the identities collected by the constructor. The reply handling mirrors the
        // autologin calls, with -1000 and "No error body" when no APIError is available.
        APIRequest identityRequest = new IdentifyPostRequest(identities).toAPIRequest();
        APIAsyncClient.run(identityRequest, new TypedAsyncHttpResponseHandler<IdentityPostResponse>(
                new TypeToken<APIResponse<IdentityPostResponse>>()
                {
                }
        )
        {
            @Override
            public void onSuccess(APIResponse<IdentityPostResponse> identityPostResponseAPIResponse)
            {
                APIError error = identityPostResponseAPIResponse.getError();
                if (error != null)
                {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
                else
                {
                    listener.onSuccess(identityPostResponseAPIResponse.getData());
                }
            }

            @Override
            public void onFailure(APIResponse<IdentityPostResponse> identityPostResponseAPIResponse)
            {
                int code = ERROR_NULL;
                String message = "No error body";

                if (identityPostResponseAPIResponse != null)
                {
                    APIError error = identityPostResponseAPIResponse.getError();
                    if (error != null)
                    {
                        code = error.getCode();
                        message = error.getMessage();
                    }
                }

                listener.onFailure(code, message);
            }
        });
    }

    public boolean isGoogleIdentity(IdentityPostResponse.Identity identity)
    {
        // Relies on Identity equality and hashing, so a match needs an identity the set considers
        // equal to one added for a com.google account.
        return googleIdentities.contains(identity);
    }

    @Nullable
    public String getMostUsedEmailAddress()
    {
        // start with all emails as possibilities
        List<String> possibleEmails = new ArrayList<>(accountEmailCount.keySet());

        // iterate through possible emails and eliminate any that aren't as popular as another one
        for (Iterator<String> i = possibleEmails.iterator(); i.hasNext(); )
        {
            String possibleEmail = i.next();
            for (String email : accountEmailCount.keySet())
            {
                // The strict comparison lets ties survive, and an email compared with itself is
                // never removed. With counts a=2, b=2, c=1, c is dropped and a or b is returned at
                // random.
                if (accountEmailCount.get(email) > accountEmailCount.get(possibleEmail))
                {
                    // this means that this email is not as popular
                    i.remove();
                    // Stops after the removal because Iterator.remove may be called only once per
                    // next(); removing the same element again would throw IllegalStateException.
                    break;
                }
            }
        }

        if (possibleEmails.size() > 0)
        {
            // Ties are broken with a fresh Random, so repeated calls can return different
            // addresses. With no email accounts the method returns null.
            int index = new Random().nextInt(possibleEmails.size());
            return possibleEmails.get(index);
        }
        else
        {
            return null;
        }
    }

    @Nullable
    public String getGoogleEmailAddress()
    {
        if (googleIdentities.isEmpty())
        {
            return null;
        }
        else
        {
            // With several Google identities, the pick follows HashSet iteration order, which is
            // unspecified.
            return googleIdentities.iterator().next().getEmail();
        }
    }

    public int getTotalEmailAddresses()
    {
        // Counts distinct addresses, not accounts.
        return accountEmailCount != null ? accountEmailCount.size() : 0;
    }

    public int getTotalGoogleAccounts()
    {
        return googleIdentities != null ? googleIdentities.size() : 0;
    }

    public int getTotalFacebookAccounts()
    {
        return facebookAccounts.size();
    }

    //================================================================================
    // Listeners
    //================================================================================

    public interface IdentityListener
    {
        void onSuccess(IdentityPostResponse identityPostResponse);

        void onFailure(int code, String message);
    }
}
