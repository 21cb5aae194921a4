/*
 * Common view of an inbox entry: display name, Facebook id, avatar URL.
 */
package com.renvifen.core.social.aid.api.dto;

public interface InboxRequestDto {

    String getName();
    String getFacebookId();
    String getAvatarUrl();

}
