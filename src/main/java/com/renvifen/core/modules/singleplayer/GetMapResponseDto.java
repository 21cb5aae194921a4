/*
 * Abstract Gson JsonElement subtype that declares only a logging tag.
 */
package com.renvifen.core.modules.singleplayer;

import com.google.gson.JsonElement;

abstract class GetMapResponseDto extends JsonElement {
	private static final String TAG = GetMapResponseDto.class.getCanonicalName();
}
