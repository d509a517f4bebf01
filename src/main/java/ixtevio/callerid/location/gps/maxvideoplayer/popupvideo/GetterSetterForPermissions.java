/*
 * Holds a single in-memory neverAskAgain flag in an instance created eagerly and shared
 * process-wide. The flag starts false and is not stored anywhere, so it resets when the process
 * restarts.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo;

public class GetterSetterForPermissions {
  private static GetterSetterForPermissions instance = new  GetterSetterForPermissions();
    private boolean neverAskAgain = false;

    private  GetterSetterForPermissions() {

    }
    public static GetterSetterForPermissions getInstance() {
        return instance;
    }


    public boolean isNeverAskAgain() {
        return neverAskAgain;
    }

    public void setNeverAskAgain(boolean neverAskAgain) {
        this.neverAskAgain = neverAskAgain;
    }
}
