/*
 * Holds the user id, name, secret key and Facebook flag of an autologin reply. It has no setters,
 * so other code only reads these values.
 */
package com.renvifen.jarcore.login.datasource;

public class AutologinGetResponse
{
    private long userId;
    private String name;
    private String secretKey;
    private boolean hasFacebook;

    public String getName()
    {
        return name;
    }
    public boolean hasFacebook()
    {
        return hasFacebook;
    }
    public String getSecretKey()
    {
        return secretKey;
    }

    public long getUserId()
    {
        return userId;
    }
}
