// Stand-in for the InMobi SDK: an ad request (its parameters are not used by the blank ad).
package com.inmobi.androidsdk;

import java.util.Map;

public class IMAdRequest {
    public void setRequestParams(Map<String, String> params) {
    }

    public enum ErrorCode {
        NO_FILL;

        public int getErrorCode() {
            return ordinal();
        }
    }
}
