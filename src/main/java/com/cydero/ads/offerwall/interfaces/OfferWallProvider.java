/*
 * The offer wall mediator type under the provider name; it adds no methods.
 */
package com.cydero.ads.offerwall.interfaces;

public interface OfferWallProvider extends OfferWallMediator {
}
