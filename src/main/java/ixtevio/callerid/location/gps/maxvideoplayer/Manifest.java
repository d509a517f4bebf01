/*
 * Holds one constant naming a custom permission, so code can reference it without retyping the
 * string.
 */
package ixtevio.callerid.location.gps.maxvideoplayer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ixtevio.callerid.location.gps.maxvideoplayer.permission.C2D_MESSAGE";
    }
}
