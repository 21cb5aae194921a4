/*
 * Lists the kinds of user suggestion a client can request, each tied to a numeric code.
 */
package com.renvifen.core.modules.game.api.v3;

public enum UserSuggestionType {
    DEFAULT(0),
    NUX(1),
    FACEBOOK(2);

    private int value;
    UserSuggestionType(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code that matches no constant, such as 7, falls back to DEFAULT.
     */
    public static UserSuggestionType valueOf(int value)
    {
        for(UserSuggestionType type: UserSuggestionType.values())
            if(type.getValue() == value)
                return type;

        return DEFAULT;
    }
}
