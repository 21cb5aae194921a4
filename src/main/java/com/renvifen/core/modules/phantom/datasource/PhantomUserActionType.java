/*
 * Ties each user action type to a numeric value, the class of its payload and the route segment
 * text that getRouteSegment returns.
 */
package com.renvifen.core.modules.phantom.datasource;

public enum PhantomUserActionType  {
    GameStart(1, PhantomGameStartData.class),
    GameStartInit(2, PhantomGameStartInitData.class, "GameStart/init");

    private int value;
    private Class payloadType;
    /**
     * This initializer runs before either constructor body, so GameStart keeps "GameStart", while
     * the three-argument constructor overwrites it, giving GameStartInit "GameStart/init".
     */
    private String routeSegment = name();

    PhantomUserActionType(int value, Class payloadType) {
        this.value = value;
        this.payloadType = payloadType;
    }

    PhantomUserActionType(int value, Class payloadType, String routeSegment) {
        this.value = value;
        this.payloadType = payloadType;
        this.routeSegment = routeSegment;
    }

    public Class getPayloadType() {
        return this.payloadType;
    }

    public String getRouteSegment() {
        return this.routeSegment;
    }
}
