/*
 * Calls FeedService.getFeedByName against a server from Backend.start and turns its callback into
 * a return value. page resets the shared code holder, issues the request, waits until the listener
 * stores an error code and returns the data. The test pages the news feed, then asks for an
 * unknown feed, then repeats the call with the server stopped.
 */
package com.melvoto.android.core.sal.feed;

import static org.junit.Assert.*;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.symenix.server.BackendServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedServiceTest {

    private static FeedServiceBlockResponse page(String feed, int page, int size, AtomicReference<Integer> code) throws Exception {
        final AtomicReference<FeedServiceBlockResponse> result = new AtomicReference<>();
        // Resetting to null first lets the await below tell this call's answer from the previous
        // one, since the same holder is reused across calls.
        code.set(null);
        FeedService.Instance.getFeedByName(feed, "0", page, size, new OperationDataListener<FeedServiceBlockResponse>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, FeedServiceBlockResponse data) {
                code.set(errorCode);
                result.set(data);
            }
        });
        Backend.await(() -> code.get() != null);
        return result.get();
    }

    @Test
    public void pagesANamedFeed() throws Exception {
        BackendServer server = Backend.start();
        try {
            AtomicReference<Integer> code = new AtomicReference<>();
            FeedServiceBlockResponse first = page("news", 1, 2, code);
            assertEquals(Integer.valueOf(0), code.get());
            FeedServiceBlockResponse second = page("news", 2, 2, code);
            assertEquals(2, first.getData().length);
            assertEquals(2, second.getData().length);
            // A total above four means both pages of size two are full, and different first ids
            // show that page 2 is not page 1 again.
            assertTrue(first.totalCount > 4);
            assertNotEquals(first.getData()[0].getId(), second.getData()[0].getId());

            // an unknown feed passes the server's code 5 on, without data
            assertNull(page("nosuchfeed", 1, 2, code));
            assertEquals(Integer.valueOf(5), code.get());

            // a server that can't be reached gives code 3
            server.stop();
            assertNull(page("news", 1, 2, code));
            assertEquals(Integer.valueOf(3), code.get());
        } finally {
            // The finally block stops the server even when an assertion throws before the planned
            // stop.
            server.stop();
        }
    }
}
