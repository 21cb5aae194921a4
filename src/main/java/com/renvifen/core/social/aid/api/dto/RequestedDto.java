/*
 * Requested aid entry with exactly the fields and getters of AcceptedDto.
 */
package com.renvifen.core.social.aid.api.dto;

public class RequestedDto extends AcceptedDto {
    private static final String TAG = RequestedDto.class.getCanonicalName();

}
