package com.dradania.dvideo;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the backend stand-in, started once in this JVM and reached through the
 * hosts mapping, and a way to wait for answers that arrive on OkHttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final AtomicInteger counter = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        BackendServer.startOnce();
    }

    /** A name no other test uses, for e-mails and serials kept by the backend across tests. */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000 + counter.incrementAndGet();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Registers an account on the backend and logs it in through UserBean's own requests, leaving
     * the current user as LoginActivity does.
     */
    protected static UserBean logIn(String email) {
        BackendServer.User account = BackendServer.createUser(email);
        HttpResult login = succeed(cb -> UserBean.Login(email, account.password, cb));
        HttpResult ez = succeed(cb -> UserBean.syncEzTokenRequest((String) login.data, cb));
        UserBean user = App.getInstance().getCurrentUser();
        user.userName = email;
        user.login_token = (String) login.data;
        user.ez_token = (String) ez.data;
        user.isLogin = true;
        UserBean.saveLastUser(user);
        return user;
    }

    /** Sends one of the app's requests, waits for its answer and checks that it succeeded. */
    protected static HttpResult succeed(Consumer<ResponseCallback> request) {
        AtomicReference<HttpResult> result = new AtomicReference<>();
        request.accept(into(result));
        waitFor(() -> result.get() != null);
        assertEquals(1, result.get().code);
        return result.get();
    }

    /** Adds a camera for the logged-in user through CamInfo's own request; returns its serial. */
    protected static String addCamera(String name) {
        String serial = unique("CAM");
        succeed(cb -> CamInfo.addCam(serial, "ABCDEF", name, cb));
        return serial;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A callback that keeps the result it is handed. */
    protected static ResponseCallback into(AtomicReference<HttpResult> result) {
        return new ResponseCallback() {
            @Override
            public void onResponse(HttpResult response) {
                result.set(response);
            }
        };
    }
}
