// Stand-in for Google Play services auth: hands out a local token for a Google account on the device.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** Tokens handed out, to their account, as Google would tell a server verifying one. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();

    private GoogleAuthUtil() {
    }

    /** The same account and scope always get the same token. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("Account name must not be empty");
        }
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = "local-" + UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8));
                ACCOUNTS.put(token, accountName);
                return token;
            }
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }

    /** The account a token was handed out for, or null. */
    public static String accountOf(String token) {
        return token == null ? null : ACCOUNTS.get(token);
    }
}
