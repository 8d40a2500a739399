/*
 * Declares the permission name string used for receiving GCM messages, so code can reference it by
 * constant.
 */
package com.midavex.bladeofgod;

public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive GCM messages
         */
        public static final String C2D_MESSAGE="com.midavex.bladeofgod.permission.C2D_MESSAGE";
    }
}
