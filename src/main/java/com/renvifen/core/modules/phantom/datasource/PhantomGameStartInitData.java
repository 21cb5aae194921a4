/*
 * Payload marked @Expose that carries only a game-create request, with no turn data, set once in
 * the constructor.
 */
package com.renvifen.core.modules.phantom.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;

public class PhantomGameStartInitData {
    private static final String TAG = PhantomGameStartInitData.class.getCanonicalName();

    @Expose
    private GameCreateRequest gameCreateRequest;

    public PhantomGameStartInitData(GameCreateRequest gameCreateRequest) {
        this.gameCreateRequest = gameCreateRequest;
    }
}
