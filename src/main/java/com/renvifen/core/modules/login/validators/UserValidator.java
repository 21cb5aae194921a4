package com.renvifen.core.modules.login.validators;

import android.util.Patterns;

/**
 * Checks user input before it is sent to the server, which has the last word.
 */
public class UserValidator {

    public static boolean isValidUsername(String username) {
        return username != null && !username.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && !password.isEmpty();
    }
}
