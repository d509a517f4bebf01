/*
 * Parses one product-listing JSON string into its id, type, price, title and description, and
 * keeps the raw JSON for toString. The caller supplies the item type, which is "inapp" when the
 * one-argument constructor is used.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String itemType;
    String json;
    String sku;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        // Malformed JSON throws JSONException out of the constructor; absent fields become empty
        // strings because optString returns "" for missing keys.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
