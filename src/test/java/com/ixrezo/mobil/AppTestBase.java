package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubserver.MiddlewareServer;

/**
 * Starts the back-end replacement on a free loopback port, points the app at it (Global.setPrefix, as
 * IntroActivity does with the mwLink extra) and grants the manifest's permissions as an installer would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MiddlewareServer server;
    protected Application app;

    protected static final String MAIL = "ayse@ornek.com", PASSWORD = "Ayse.1234";

    /** Requests queued and not yet ended. */
    private final Set<Request<?>> mOpenRequests = ConcurrentHashMap.newKeySet();

    /** The device's zone, given back after a test that moves it. */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        server = MiddlewareServer.start(0);
        app = RuntimeEnvironment.getApplication();
        grantManifestPermissions(app);
        Global.clearData(app);
        Global.setChannelList(null);
        Global.setEpisodes(null);
        Global.setPrefix(server.prefix());
        DigiPlayApp.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) mOpenRequests.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mOpenRequests.remove(request);
        });
    }

    @After
    public void stopServer() {
        TimeZone.setDefault(mZone);
        // Requests still in flight end here, so their answers reach no later test.
        waitUntil("open requests", mOpenRequests::isEmpty);
        DigiPlayApp.getInstance().getRequestQueue().stop();
        server.stop();
    }

    static void grantManifestPermissions(Application app) throws Exception {
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    /** Runs the main looper until the condition holds; Volley answers arrive from its own threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the steps with the request queue held, then lets their requests go and waits until each has ended. */
    protected void answerAfter(Runnable steps) {
        RequestQueue queue = DigiPlayApp.getInstance().getRequestQueue();
        queue.stop();
        steps.run();
        queue.start();
        waitUntil("the answers", mOpenRequests::isEmpty);
    }

    /** Scrolls to the end while the server answers with an error, waits for its dialog, then scrolls there again. */
    protected void failThenScrollAgain(View progress, Runnable toEnd, Runnable toStart) {
        Global.setPrefix(server.prefix() + "/yok");
        Dialog before = ShadowDialog.getLatestDialog();
        toEnd.run();
        waitUntil("the error", () -> ShadowDialog.getLatestDialog() != before);
        assertEquals(View.GONE, progress.getVisibility());
        Global.setPrefix(server.prefix());
        ShadowDialog.getLatestDialog().dismiss();
        toStart.run();
        waitUntil("the start", () -> true);
        toEnd.run();
    }

    /** Logs in through LoginActivity as a user would, and waits for the stored login state. */
    protected LoginActivity login(String mail, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(mail);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("login", () -> login.isFinishing() || ShadowDialog.getLatestDialog() != before);
        return login;
    }

    /** The texts of the visible TextViews under a view. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }
}
