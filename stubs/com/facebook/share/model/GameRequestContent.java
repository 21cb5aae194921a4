// Stand-in for the Facebook SDK: a game request; only the recipients are kept (nothing is sent).
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    private List<String> recipients;

    public List<String> getRecipients() {
        return recipients;
    }

    public enum ActionType {
        SEND
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        /**
         * The message and the action type are dropped here, unlike the SDK builder, which keeps
         * both.
         */
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
