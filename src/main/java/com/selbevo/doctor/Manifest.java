/*
 * Holds the JPush message permission name as a string constant.
 */
package com.selbevo.doctor;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selbevo.doctor.permission.JPUSH_MESSAGE";
    }


}
