package com.renvifen.core.modules.login;

/**
 * Login experience variants
 */

public enum LoginVariants {
    NEW_LOGIN_WITH_INVITE(0), // Our new login experience, and invite friends screen
    NEW_LOGIN_WITHOUT_INVITE(1), // Our new login experience, but no invite friends screen
    OLD_LOGIN(2); // Our old login experience

    /**
     * Values are set explicitly, so reordering the constants does not change getValue().
     */
    private final int value;
    LoginVariants(int value){
        this.value = value;
    }

    public int getValue() { return value; }

}
