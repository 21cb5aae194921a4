/*
 * Empty class with no fields or methods, so instances carry only their type.
 */
package com.renvifen.core.modules.home.gamelist;

public class StoreOnSaleEvent {
}
