/*
 * Builds the API call that uploads a picture file for one user. The constructor stores the user id
 * and file. toAPIRequest puts the id into the endpoint path, attaches the file and routes the
 * request to the users server.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.io.File;
import java.util.Locale;

/**
 * Uploads a new profile picture (JPEG file) as a multipart POST.
 */
public class UserSetPictureRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/users/%d/picture/";
    private long userId;
    private File file;

    public UserSetPictureRequest(long userId, File file) {
        this.userId = userId;
        this.file = file;
    }

    @Override
    public APIRequest toAPIRequest() {
        // %d under Locale.US always writes the id in ASCII digits, whatever the device locale; id
        // 42 gives /v2/users/42/picture/.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, userId));
        request.setFile(file);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
