/*
 * Holds the custom permission name as a string constant under a nested class.
 */
package com.pelvarex.soltaoleao;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelvarex.soltaoleao.permission.C2D_MESSAGE";
    }
}
