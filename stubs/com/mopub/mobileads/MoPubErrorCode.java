// Stand-in for the MoPub SDK's error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    UNSPECIFIED,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR
}
