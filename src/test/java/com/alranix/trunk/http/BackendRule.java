/*
 * A JUnit rule that starts a local backend server on a free port before each test and stops it
 * afterwards, publishing its URL through the server.address system property. Static helpers pump
 * the Robolectric main looper until a condition holds, build a bare activity and answer confirm
 * dialogs. Result turns HTTP and string callbacks into one value that can be waited for.
 */
package com.alranix.trunk.http;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.alranix.stub.server.Backend;
import com.alranix.stub.server.BackendServer;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;

import com.prirevio.ctdialog.dialog.ConfirmDialog;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in backend on a free port, with the server-address setting pointed at it. */
public class BackendRule extends ExternalResource {
    public BackendServer server;
    public Backend backend;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port; a temporary directory holds the server's data.
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        backend = server.backend();
        // Set before any request is made; after() clears it so that no later test reaches a
        // stopped server.
        System.setProperty("server.address", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("server.address");
    }

    /** Idles the main looper, where replies are delivered, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds of idle plus a 10 ms sleep, about 30 s in all; the sleep gives
        // background threads time to post their replies.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // One last idle and check after the loop, so a condition met on the final round still
        // passes.
        if (!condition.call()) throw new AssertionError("timed out");
    }

    public static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Taps a button of the confirm dialog once it shows. */
    public static void answer(int buttonId) throws Exception {
        // Waits until the latest dialog is a showing ConfirmDialog before tapping, since it may
        // appear only after a reply arrives.
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    /** Logs in by a WeChat code; returns the passport id. */
    public int login(String code) throws Exception {
        Result result = new Result();
        // wxLogin reports into result, and await pumps the looper until it does; the passport id
        // is then read from the backend, not from the reply.
        RequestController.INSTANCE.wxLogin(code, result);
        result.await();
        return backend.passportIdOfWechat(code);
    }

    /** Keeps "ok:" or "fail:" and what it is given. */
    public static class Result implements StringResultListener, HttpCallback {
        /**
         * volatile so that a value set in a callback is seen by the test thread polling it.
         */
        volatile String value;

        @Override
        public void onSuccess(ESResponse result) {
            value = "ok:" + result.err;
        }

        @Override
        public void onException(Throwable t) {
            value = "fail:" + t;
        }

        @Override
        public void onSuccess(String data) {
            value = "ok:" + data;
        }

        @Override
        public void onFailure(String message) {
            value = "fail:" + message;
        }

        /**
         * Returns the value and then clears it, so the same Result can be awaited again for a
         * later reply.
         */
        public String await() throws Exception {
            BackendRule.await(() -> value != null);
            String result = value;
            value = null;
            return result;
        }
    }
}
