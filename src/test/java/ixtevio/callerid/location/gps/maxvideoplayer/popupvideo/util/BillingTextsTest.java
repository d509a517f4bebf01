/*
 * Checks the text that IabResult, IabException and SkuDetails produce from billing response codes
 * and product JSON: success and failure flags, a message that appends the code and its name to the
 * caller's text, an exception that carries the same result object and message, and getters that
 * read SkuDetails fields.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTextsTest {

    @Test
    public void resultsExceptionsAndSkuDetailsReadAsBillingReportsThem() throws Exception {
        IabResult ok = new IabResult(0, null);
        assertTrue(ok.isSuccess());
        assertEquals("0:OK", ok.getMessage());

        IabResult failed = new IabResult(7, "Purchase failed");
        assertTrue(failed.isFailure());
        assertEquals("Purchase failed (response: 7:Item Already Owned)", failed.getMessage());
        // A message that is only a space gives the bare code and name, just as the null message
        // does for code 0.
        assertEquals("-1005:User cancelled", new IabResult(-1005, " ").getMessage());
        // Code 42 has no known name, so it reads Unknown.
        assertEquals("Query (response: 42:Unknown)", new IabResult(42, "Query").getMessage());

        IabException exception = new IabException(failed);
        assertSame(failed, exception.getResult());
        assertEquals(failed.getMessage(), exception.getMessage());
        IabException fromCode = new IabException(3, "Setup failed");
        assertEquals(3, fromCode.getResult().getResponse());
        assertEquals("Setup failed (response: 3:Billing Unavailable)", fromCode.getMessage());

        SkuDetails sku = new SkuDetails("{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"title\":\"Remove ads\",\"description\":\"No more ads\"}");
        assertEquals("remove_ads", sku.getSku());
        assertEquals("inapp", sku.getType());
        assertEquals("$1.99", sku.getPrice());
        assertEquals("Remove ads", sku.getTitle());
        assertEquals("No more ads", sku.getDescription());
        // A field missing from the JSON reads as an empty string rather than null.
        assertEquals("", new SkuDetails("{}").getPrice());
    }
}
