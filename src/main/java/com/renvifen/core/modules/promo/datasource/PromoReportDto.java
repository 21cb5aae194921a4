/*
 * Models a promo report as a list of step updates, each recording a step, a response key, a
 * numeric status and a message id, with @Expose marking the fields for Gson.
 */
package com.renvifen.core.modules.promo.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PromoReportDto {
    private static final String TAG = PromoReportDto.class.getCanonicalName();

    public static class Update {

        @Expose
        private String step;

        @Expose
        private String responseKey;

        @Expose
        private int stepStatus;

        @Expose
        private String messageId;

        public Update(String step, String responseKey, int stepStatus, String messageId) {
            this.step = step;
            this.responseKey = responseKey;
            this.stepStatus = stepStatus;
            this.messageId = messageId;
        }
    }

    @Expose
    private List<Update> updates;

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up in the
     * serialized report.
     */
    public PromoReportDto(List<Update> updates) {
        this.updates = updates;
    }

}
