/*
 * Exposes the app's custom permission name as a string constant for other code to reference.
 */
package com.elvalio.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elvalio.irunner.app.permission.C2D_MESSAGE";
    }
}
