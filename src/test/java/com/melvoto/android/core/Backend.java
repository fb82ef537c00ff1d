package com.melvoto.android.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.config.Config;
import com.symenix.server.BackendServer;

import org.joda.time.DateTimeZone;
import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The backend stand-in for tests: started on a free port, with the app's service URLs pointed at it. */
public final class Backend {
    private Backend() {
    }

    /** The stand-in for one test: started (see start()) before it, stopped after it. */
    public static final class Server extends ExternalResource {
        private BackendServer mServer;

        /** Also drops the local broadcast receivers that screens of earlier tests left registered. */
        @Override
        protected void before() throws Exception {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            mServer = start();
        }

        /** Lets answers still on their way land first, so no feed manager is left loading for the next test. */
        @Override
        protected void after() {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            mServer.stop();
        }

        public String baseUrl() {
            return mServer.baseUrl();
        }

        public void stop() {
            mServer.stop();
        }
    }

    /** The device's zone (Java's and Joda's) set to UTC for one test, and put back after it. */
    public static final class Utc extends ExternalResource {
        private final TimeZone mZone = TimeZone.getDefault();
        private final DateTimeZone mJodaZone = DateTimeZone.getDefault();

        @Override
        protected void before() {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            DateTimeZone.setDefault(DateTimeZone.UTC);
        }

        @Override
        protected void after() {
            TimeZone.setDefault(mZone);
            DateTimeZone.setDefault(mJodaZone);
        }
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(new File("stubs/server/data"));
        server.start(0);
        pointAt(server);
        return server;
    }

    /** Points the app's service URLs (keys 101-114) at the server. */
    public static void pointAt(BackendServer server) {
        SparseArray<String> urls = new SparseArray<String>();
        for (int key = 101; key <= 114; key++) {
            urls.put(key, server.baseUrl());
        }
        Config.Instance.loadAppConfig(urls);
    }

    /** Sets the app's channel and destination on the server. */
    public static void target(String channel, String destination) {
        setting(3, channel);
        setting(2, destination);
    }

    /** Lays one app setting (a ConfigValue key) over the current ones, as the server config does. */
    public static void setting(int key, String value) {
        SparseArray<String> values = new SparseArray<String>();
        values.put(key, value);
        Config.Instance.loadAppConfig(values);
    }

    /** Runs an app call as the screens do and waits for its answer on the main looper: the error code. */
    public static int call(Consumer<OperationListener> operation) throws InterruptedException {
        final AtomicReference<Integer> code = new AtomicReference<>();
        operation.accept(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                code.set(errorCode);
            }
        });
        await(() -> code.get() != null);
        assertNotNull("no answer", code.get());
        return code.get();
    }

    /** Runs the main looper until done holds, as answers of background requests arrive there; at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 5000);
    }

    /** Runs the main looper until done holds, as answers of background requests arrive there; at most ms. */
    public static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
