/*
 * Builds the JSON text of one purchase outcome. A static factory calls the private constructor to
 * set "success", then adds either purchaseData, signature and userData or errorType, errorCode and
 * userData, and toJsonString renders the result. Every key is written even when its value is null.
 */
package com.cydero.services.purchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase outcome as sent to the receiver: success with the receipt, or failure with its type
 * and code.
 */
class PurchaseResultDto {
    private final JSONObject json = new JSONObject();

    private PurchaseResultDto(boolean success) {
        put("success", success);
    }

    static PurchaseResultDto createSuccessDto(String purchaseData, String signature, String userData) {
        PurchaseResultDto dto = new PurchaseResultDto(true);
        dto.put("purchaseData", purchaseData);
        dto.put("signature", signature);
        dto.put("userData", userData);
        return dto;
    }

    static PurchaseResultDto createFailureDto(int errorType, int errorCode, String userData) {
        PurchaseResultDto dto = new PurchaseResultDto(false);
        dto.put("errorType", errorType);
        dto.put("errorCode", errorCode);
        dto.put("userData", userData);
        return dto;
    }

    private void put(String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL, because org.json's put with null removes
            // the key, and the receiver would then miss a field such as userData.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so neither factory needs a throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    String toJsonString() {
        return json.toString();
    }
}
