/*
 * Starts the stub store server before each test and stops it after, then drives the launcher's own
 * network clients against it. The HTTP service's keyword search must return exactly one matching
 * item from its first reply. The update helper's upload is checked twice: once by the reply it
 * gets back and once by the body the server recorded under the same path.
 */
package com.melsavio.phoenixonelauncher.net;

import com.melsavio.phoenixonelauncher.store.bean.request.KeywordBody;
import com.melsavio.phoenixonelauncher.store.bean.request.SearchListBody;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.UploadParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The program's own clients against the server of stubs/, at the program's server setting. */
@RunWith(RobolectricTestRunner.class)
public class StoreServerTest {
    private StoreServer mServer;

    @Before
    public void setUp() throws Exception {
        // A new server object for each test, so the uploads read back below are the ones this
        // test's server received.
        mServer = StoreServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchThroughHttpServiceFindsTheCatalogueItem() {
        List<SearchListBody> found = HttpManager.get().getService()
                .getSearchKeyword(new KeywordBody("DRIFT")).blockingFirst().getData();
        assertEquals(1, found.size());
        assertEquals("Night Drift", found.get(0).getName());
        assertEquals("org.stubstore.game.nightdrift", found.get(0).getApp_id());
    }

    @Test
    public void sdkUploadIsStoredByTheServer() {
        UploadParams params = new UploadParams();
        params.mAPI = "/v1/track";
        params.mSendData = "{\"actions\":[{\"event_id\":\"store_tab\"}]}".getBytes(StandardCharsets.UTF_8);
        // update posts mSendData to the path in mAPI and returns the status code and body; the
        // test needs both a 200 answer and the server to keep the body under that same path.
        ReturnParams reply = CZUpdateHelper.update(params);
        assertEquals(200, reply.mRetCode);
        assertTrue(new String(reply.mRetData, StandardCharsets.UTF_8).contains("\"success\":true"));
        // get(0) relies on this being the first upload the server saw on that path.
        assertTrue(mServer.uploads("/v1/track").get(0).contains("store_tab"));
    }
}
