/*
 * Declares an empty class in the bridge log package, with no fields or methods.
 */
package com.renvifen.bridge.log;

public class DailyBonusDto
{
}
