/*
 * Computes an HMAC-SHA1 request signature and returns it Base64-encoded, or null on any failure.
 * The MAC key is the application key, Base64-decoded and passed through StringUtils.decode, with
 * the session token appended. A null or empty token falls back to DEFAULT_SESSION_TOKEN. The
 * signed bytes are the UTF-8 device UUID followed directly by the UTF-8 content.
 */
package com.renvifen.core.util.signature;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class Signature {
    private static final String TAG = Signature.class.getCanonicalName();
    private static final String DEFAULT_SESSION_TOKEN = "DEFAULT_SESSION_TOKEN_PLACEHOLDER";

    public static String getSignature(String content, String deviceUuid) {
        return getSignature(DEFAULT_SESSION_TOKEN, content, deviceUuid);
    }

	public static String getSignature(String sessionToken, String content, @Nullable String deviceUuid) {
        if ((sessionToken == null) || (sessionToken.length() == 0))
            sessionToken = DEFAULT_SESSION_TOKEN;
		String password = null, signature = null;
		try {
			String key = StringUtils.decode(Base64.decode(Application.getInstance().getKey()), "KEY_DECODE_SECRET_PLACEHOLDER");
            password = key + sessionToken;
		} catch(Base64DecoderException e) {
            Timber.e(e, "b64 exception");
            return null;
        }

		try {
	        Mac mac = Mac.getInstance("HmacSHA1");
	        mac.init(new SecretKeySpec(password.getBytes("UTF-8"), mac.getAlgorithm()));

            // A null UUID adds no bytes, so only the content is signed; for example, UUID "ab"
            // with content "xyz" signs the 5 bytes "abxyz".
            byte[] deviceUuidData = new byte[0];
	        if (deviceUuid != null) {
                deviceUuidData = deviceUuid.getBytes("UTF-8");
            }
	        byte[] requestContent = content.getBytes("UTF-8");

            // The array is sized to exactly both parts, so the two puts fill it with no spare
            // bytes.
            byte[] signatureData = new byte[deviceUuidData.length + requestContent.length];
            ByteBuffer buffer = ByteBuffer.wrap(signatureData);
            buffer.put(deviceUuidData).put(requestContent);

	        signature = Base64.encode(mac.doFinal(signatureData));
	    } catch(Exception e) {
            Timber.e(e, "Signing exception");
	        signature = null;
	    }

        Timber.d("Produced signature: %s", signature);
		return signature;
	}
}
