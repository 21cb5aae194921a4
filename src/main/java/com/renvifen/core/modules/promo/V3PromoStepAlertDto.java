/*
 * Describes an alert by its title, its message and a button list.
 */
package com.renvifen.core.modules.promo;

import java.util.List;

public class V3PromoStepAlertDto {
    public String title;
    public String message;

    public List<V3PromoStepAlertButtonDto> buttons;
}
