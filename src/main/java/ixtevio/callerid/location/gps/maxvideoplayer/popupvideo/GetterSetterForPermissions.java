package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo;

public class GetterSetterForPermissions {
  /**
   * Eagerly created single instance; the flag lives only in memory and resets with the process.
   */
  private static GetterSetterForPermissions GetterSetterForPermissions = new  GetterSetterForPermissions();
    private boolean NeverAskAgain = false;

    private  GetterSetterForPermissions() {

    }
    public static GetterSetterForPermissions getInstance() {
        return GetterSetterForPermissions;
    }


    public boolean isNeverAskAgain() {
        return NeverAskAgain;
    }

    public void setNeverAskAgain(boolean neverAskAgain) {
        NeverAskAgain = neverAskAgain;
    }
}
