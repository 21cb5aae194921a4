/*
 * Gives access to the editor used to update user profile properties.
 */
package com.cydero.analytics;

import org.jetbrains.annotations.NotNull;

interface ProfilePropertiesEditorHandler {

    @NotNull
    ProfilePropertiesEditor getProfilePropertiesEditor();
}
