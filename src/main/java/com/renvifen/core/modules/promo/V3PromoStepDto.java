/*
 * Describes one promo step: its name, content and image links, a string map, a sound file name, a
 * display type and an alert that stays null unless set.
 */
package com.renvifen.core.modules.promo;

import java.util.Map;

public class V3PromoStepDto {
    public String name;
    public
    String contentUrl;
    public
    Map<String, String> modalText;
    public
    String contentImageUrl;
    public
    String soundFileName;
    public
    int displayType;

    public V3PromoStepAlertDto alert;
}
