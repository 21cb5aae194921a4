// Stand-in for the Facebook SDK: what a share dialog reports.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
