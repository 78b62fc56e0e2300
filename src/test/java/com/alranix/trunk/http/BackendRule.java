package com.alranix.trunk.http;

import android.os.Looper;

import com.alranix.stub.server.Backend;
import com.alranix.stub.server.BackendServer;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.util.AppPreferences;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend on a free port and points the server-address setting at it.
 */
public class BackendRule extends ExternalResource {
    public BackendServer server;
    public Backend backend;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer(Files.createTempDirectory("backend").toFile()).start(0);
        backend = server.backend();
        System.setProperty("server.address", server.url());
        AppPreferences.getInstance().setUserCookie("");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("server.address");
    }

    /** Idles the main looper, where replies are delivered, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.call()) throw new AssertionError("timed out");
    }

    /** Logs in by a WeChat code, storing the session cookie; returns the passport id. */
    public int login(String code) throws Exception {
        final ESResponse[] reply = new ESResponse[1];
        RequestController.INSTANCE.wxLogin(code, new Reply(reply));
        await(() -> reply[0] != null);
        return backend.passportIdOfWechat(code);
    }

    /** Keeps the reply or the error it is given. */
    public static class Reply implements HttpCallback {
        final Object[] into;

        public Reply(Object[] into) {
            this.into = into;
        }

        @Override
        public void onSuccess(ESResponse result) {
            into[0] = result;
        }

        @Override
        public void onException(Throwable t) {
            into[0] = t;
        }
    }
}
