package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model;

/**
 * One promoted app as the promo server lists it; the fields stay null until their setters run.
 */
public class CategoryAppList {
    private String appName;
    private String appPackageName;
    private String appBanner;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppBanner() {
        return appBanner;
    }

    public void setAppBanner(String appBanner) {
        this.appBanner = appBanner;
    }
}
