package com.melvoto.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;

import com.symenix.android.base.config.Config;
import com.symenix.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The backend stand-in for tests: started on a free port, with the app's service URLs pointed at it. */
public final class Backend {
    private Backend() {
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(new File("stubs/server/data"));
        server.start(0);
        SparseArray<String> urls = new SparseArray<String>();
        for (int key = 101; key <= 114; key++) {
            urls.put(key, server.baseUrl());
        }
        Config.Instance.loadAppConfig(urls);
        return server;
    }

    /** Sets the app's channel and destination on the server. */
    public static void target(String channel, String destination) {
        SparseArray<String> ids = new SparseArray<String>();
        ids.put(3, channel);
        ids.put(2, destination);
        Config.Instance.loadAppConfig(ids);
    }

    /** Runs the main looper until done holds, as answers of background requests arrive there; at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
