/*
 * Callback for profile property changes: an update carries a non-null value, while a deletion
 * carries only the key.
 */
package com.cydero.analytics;

import org.jetbrains.annotations.NotNull;

interface OnProfilePropertiesChanged {
  void onPropertyUpdated(String key, @NotNull Object value);
  void onPropertyDeleted(String key);
}
