/*
 * Tests NetworkHelper's reply handling and ConnectionManager's handling of a bad address. A JSON
 * post is made through the listener below, and the test waits until one of its two fields is set.
 * It covers a normal body, an error reply, a stopped server, and an address with no scheme.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.ConnectionManager;
import com.ixrezo.mobil.utils.Global;

import org.json.JSONObject;
import org.junit.Test;

/** The reply envelope: Success true hands the body on, Success false maps Error onto ServiceError. */
public class NetworkHelperTest extends AppTestBase {

    /**
     * Written only by the listener callbacks and polled by waitUntil; JUnit builds a new instance
     * per test, so both start as null.
     */
    String mResult;
    ServiceError mError;

    final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {
            mResult = result;
        }

        @Override
        public void onServerError(ServiceError error) {
            mError = error;
        }
    };

    @Test
    public void successHandsOnTheBodyAndFailureMapsTheError() throws Exception {
        new NetworkHelper().requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject().put("productId", "1001"), networkRequestListener);
        waitUntil("the product", () -> mResult != null);
        assertEquals("1001", new JSONObject(mResult).getJSONArray("Products").getJSONObject(0).getString("ID"));

        // The release request with only an entityId is answered with an error, which must arrive
        // as code MWERR1000 with a non-empty message.
        new NetworkHelper().requestJsonPost(Global.URL_GET_RELEASE, new JSONObject().put("entityId", "1001"), networkRequestListener);
        waitUntil("the error", () -> mError != null);
        assertEquals("MWERR1000", mError.getErrorCode());
        assertTrue(mError.getMessage().length() > 0);
    }

    @Test
    public void unreachableServerGivesTheConnectionError() throws Exception {
        // With the server stopped, the transport failure becomes the app's own ServiceError, code
        // DP100002 with the title "Hata".
        server.stop();
        new NetworkHelper().requestJsonPost(Global.URL_CATEGORIES, null, networkRequestListener);
        waitUntil("the error", () -> mError != null);
        assertEquals("DP100002", mError.getErrorCode());
        assertEquals("Hata", mError.getMessageTitle());
    }

    @Test
    public void connectionToAnAddressWithoutProtocolGivesNoResult() {
        ConnectionManager connection = new ConnectionManager(Global.URL_INIT.replace("http://", ""), ConnectionManager.RequestType.POST, true);
        assertNull(connection.ExecuteHttp());
        assertNull(connection.Execute());
    }
}
