// Stand-in for Amazon Device Messaging's ADM: registration gives a locally made id; no messages arrive.
package com.amazon.device.messaging;

import android.content.Context;

import java.util.UUID;

public class ADM {
    private static String registrationId;

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void startRegister() {
        if (registrationId == null) {
            registrationId = "adm-" + UUID.randomUUID();
        }
    }
}
