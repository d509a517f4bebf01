/*
 * Turns a billing response code into a readable label prefixed with the code itself, for logs and
 * error messages.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.util;

/**
 * Describes in-app billing response codes. Codes 0 to 8 are the billing service's answers; the
 * negative ones are errors raised on this side of the connection.
 */
public class IabHelper {

    public static String getResponseDesc(int code) {
        String desc;
        switch (code) {
            case 0: desc = "OK"; break;
            case 1: desc = "User Canceled"; break;
            case 2: desc = "Service Unavailable"; break;
            case 3: desc = "Billing Unavailable"; break;
            case 4: desc = "Item Unavailable"; break;
            case 5: desc = "Developer Error"; break;
            case 6: desc = "Error"; break;
            case 7: desc = "Item Already Owned"; break;
            case 8: desc = "Item Not Owned"; break;
            case -1001: desc = "Remote exception during initialization"; break;
            case -1002: desc = "Bad response received"; break;
            case -1003: desc = "Purchase signature verification failed"; break;
            case -1004: desc = "Send intent failed"; break;
            case -1005: desc = "User cancelled"; break;
            case -1006: desc = "Unknown purchase response"; break;
            case -1007: desc = "Missing token"; break;
            case -1008: desc = "Unknown error"; break;
            case -1009: desc = "Subscriptions not available"; break;
            case -1010: desc = "Invalid consumption attempt"; break;
            // Any code outside the listed ones, such as 9 or -1011, still gets a label rather than
            // failing.
            default: desc = "Unknown"; break;
        }
        // Keeping the number lets codes be told apart even when their labels look alike:
        // getResponseDesc(7) gives "7:Item Already Owned", getResponseDesc(42) gives "42:Unknown",
        // and codes 1 and -1005 are told apart mainly by their prefix.
        return code + ":" + desc;
    }
}
