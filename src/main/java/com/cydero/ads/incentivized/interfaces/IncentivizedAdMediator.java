/*
 * An incentivized provider acting as a mediator; it adds no methods.
 */
package com.cydero.ads.incentivized.interfaces;

public interface IncentivizedAdMediator extends IncentivizedAdProvider {
}
