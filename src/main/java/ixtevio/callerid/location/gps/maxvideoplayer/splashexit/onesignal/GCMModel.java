/*
 * Holds the fields of one promoted app read from a push payload; the string fields stay null and
 * priority stays 0 until their setters run.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.onesignal;

/**
 * One promoted app of a push payload. The priority doubles as the notification id.
 */
public class GCMModel {
    private String message;
    private String banner;
    private String icon;
    private String playlink;
    private String appname;
    /**
     * Because the priority is also used as the notification id, two apps with equal priority share
     * one id.
     */
    private int priority;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPlaylink() {
        return playlink;
    }

    public void setPlaylink(String playlink) {
        this.playlink = playlink;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
