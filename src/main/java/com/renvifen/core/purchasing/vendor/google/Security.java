package com.renvifen.core.purchasing.vendor.google;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Security-related helpers: purchase request nonces and random numbers.
 */
public class Security {
    private static String TAG = Security.class.getCanonicalName();

    /**
     * Nonces are kept in memory as their decimal strings, so lookups must pass the same form, e.g.
     * "-42" for -42L.
     */
    private static HashSet<String> sKnownNonces = new HashSet<String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Generates and returns a nonce to use in a purchase request.
     */
    public static long generateNonce() {
        long nonce = RANDOM.nextLong();
        // Registered before returning so that a reply to this request can be checked with
        // isNonceKnown.
        sKnownNonces.add("" + nonce);
        return nonce;
    }

    /**
     * Removes the specified nonce.
     */
    public static void removeNonce(String nonce) {
        sKnownNonces.remove(nonce);
    }

    /**
     * Is this a nonce we created?
     */
    public static boolean isNonceKnown(String nonce) {
        return sKnownNonces.contains(nonce);
    }

    /**
     * Returns a value in [0, i), so i must be positive. If SHA1PRNG is unavailable it returns 0,
     * which looks the same as a real draw of 0.
     */
    public static int getInt(int i){
        SecureRandom r;
        int n = 0;
        try {
            r = java.security.SecureRandom.getInstance("SHA1PRNG");
            n = r.nextInt(i);

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm", e);
        }
        return n;
    }
}
