/*
 * Told which incentivized provider has been invalidated.
 */
package com.cydero.ads.incentivized.interfaces;

public interface IncentivizedInvalidationListener {
    void onIncentivizedInvalidated(IncentivizedAdProvider provider);
}
