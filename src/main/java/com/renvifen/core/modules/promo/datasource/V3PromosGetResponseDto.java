/*
 * Holds the inbox response, a version string and the list of promo messages it carries.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.modules.promo.V3PromoMessageDto;

import java.util.List;

public class V3PromosGetResponseDto {
    private static final String TAG = V3PromosGetResponseDto.class.getCanonicalName();

    public String version;
    public List<V3PromoMessageDto> promoMessages;
}
