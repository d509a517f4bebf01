/*
 * Callback interface with separate methods for a short and a long Home press.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
