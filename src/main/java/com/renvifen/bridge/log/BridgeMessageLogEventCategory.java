/*
 * Defines a log event category labelled "Bridge Message" and exposes a shared instance as a
 * constant. Its subcategories are not stored here but come from
 * BridgeMessageLogEventSubcategoryEnum.
 */
package com.renvifen.bridge.log;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.List;

public class BridgeMessageLogEventCategory extends LogEventCategory
{
  private static final String TAG = BridgeMessageLogEventCategory.class.getCanonicalName();

  /**
   * The constructor stays public, so other instances can still be created.
   */
  public static final BridgeMessageLogEventCategory BRIDGE_MESSAGE_LOG_EVENT_CATEGORY =
      new BridgeMessageLogEventCategory();

  public BridgeMessageLogEventCategory()
  {
    super("Bridge Message");
  }

  @Override
  public List<LogEventSubcategory> getSubcategoryList()
  {
    return BridgeMessageLogEventSubcategoryEnum.getSubcategoryList();
  }
}
