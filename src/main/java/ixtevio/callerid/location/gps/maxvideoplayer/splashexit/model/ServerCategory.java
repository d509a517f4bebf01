/*
 * Holds a server category's name and image string as a plain mutable bean; both fields start null
 * and change only through their setters, which store any value, null included, without checks.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model;

public class ServerCategory {
    private String serverCategoryName;
    private String serverCategoryImage;

    public String getServerCategoryName() {
        return serverCategoryName;
    }

    public void setServerCategoryName(String serverCategoryName) {
        this.serverCategoryName = serverCategoryName;
    }

    public String getServerCategoryImage() {
        return serverCategoryImage;
    }

    public void setServerCategoryImage(String serverCategoryImage) {
        this.serverCategoryImage = serverCategoryImage;
    }
}
