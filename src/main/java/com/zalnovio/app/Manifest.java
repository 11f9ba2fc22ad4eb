/*
 * Holds permission name strings as public static final fields of the nested permission class, so
 * other code can refer to each one by field name.
 */
package com.zalnovio.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalnovio.app_265b0b46a2a14fa5be95985288bed5ac.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zalnovio.app_265b0b46a2a14fa5be95985288bed5ac.app.permission.MAPS_RECEIVE";
        public static final String RECEIVE_ADM_MESSAGE = "com.zalnovio.app_265b0b46a2a14fa5be95985288bed5ac.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
