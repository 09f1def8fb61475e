/*
 * Holds the app's custom Maps receive permission name as a string constant.
 */
package com.belvezo.measymenu;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.belvezo.measymenu.permission.MAPS_RECEIVE";
    }
}
