/*
 * Receives GLES 2.0 error codes from the particle library's Utilities and logs each one to Timber
 * at error level.
 */
package com.renvifen.core.util.gfx;

import com.cydero.gfx.particles.gl20.Utilities;

import timber.log.Timber;

public class LoggingGles20ErrorDelegate implements Utilities.GLES20ErrorDelegate {

    private static final String TAG = LoggingGles20ErrorDelegate.class.getCanonicalName();

    @Override
    public void handleErrors( int error )
    {
        Timber.e("GL error %d", error);
    }

}
