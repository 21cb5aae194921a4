package com.renvifen.core.modules.game.api.v3;

/**
 * The engine's round state kept as raw JSON text; BridgeData reads and writes it verbatim.
 */
public class GenericRoundState {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
