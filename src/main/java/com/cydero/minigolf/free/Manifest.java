/*
 * Holds the custom C2D messaging permission name as a string constant.
 */
package com.cydero.minigolf.free;

public final class Manifest {
    public static final class permission {
        public static final  String C2D_MESSAGE="com.cydero.ads.permission.C2D_MESSAGE";
    }
}
