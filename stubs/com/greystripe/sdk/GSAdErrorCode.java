// Stand-in for the Greystripe SDK: why an ad failed (the blank ad never fails).
package com.greystripe.sdk;

public enum GSAdErrorCode {
}
