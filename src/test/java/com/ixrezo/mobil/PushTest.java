/*
 * Drives push messaging end to end against the test server. A Before step makes the app see two
 * signed packages, com.google.android.gms and com.android.vending, as installed. startAndOpenHome
 * then launches the intro screen with the server link, waits for init, logs in and opens
 * MainActivity on the packet home. The first test hands a RECEIVE broadcast to the app, catches
 * the GcmIntentService start that follows, runs that service itself and checks the notification it
 * posts. The other tests check that the notification preference gates registration, and that
 * GcmRegistration called directly stores and then clears the key.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.ixrezo.mobil.gcm.GcmIntentService;
import com.ixrezo.mobil.gcm.GcmRegistration;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

/** Push: registration from the packet home, a received message shown as a notification. */
public class PushTest extends AppTestBase {

    @Before
    public void installPlayServices() throws Exception {
        // get(null) reads the static array zzafK by reflection. Calling getBytes on its first
        // element supplies the bytes of the one signature that both installed packages carry.
        Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        known.setAccessible(true);
        Object first = Array.get(known.get(null), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(first));
        // Both packages go through install with the same signature, so the app finds them present
        // in the shadow package manager. The version codes are passed as they stand.
        install("com.google.android.gms", 8487000, google);
        install("com.android.vending", 80000000, google);
        // The package stands installed; its services (the ads' advertising id) do not answer here.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Builds a minimal PackageInfo holding a name, a version code, exactly one signature, and an
     * enabled ApplicationInfo with the same package name. It then adds that PackageInfo to
     * Robolectric's shadow package manager.
     */
    void install(String name, int version, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = version;
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The README's start: the intro screen with mwLink (init), then login opens the packet home. */
    ActivityController<MainActivity> startAndOpenHome() {
        // The launch intent comes from the package manager, so it carries the launcher action and
        // category. The extra points the app at the test server.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra(Global.INTENT_EXTRA_MW, server.prefix());
        Robolectric.buildActivity(IntroActivity.class, launch).setup();
        // waitUntil polls until init data is stored, and only then does the login run.
        waitUntil("init", () -> Global.getInitData(app) != null);
        // login returns the LoginActivity. The next activity it started is the MainActivity
        // intent, which is built here.
        Intent home = shadowOf(login(MAIL, PASSWORD)).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        // The home counts as loaded once the text Kanal Bir is visible anywhere in the window's
        // view tree.
        waitUntil("the home", () -> visibleTexts(main.get().getWindow().getDecorView()).contains("Kanal Bir"));
        return main;
    }

    @Test
    public void homeRegistersAndAMessageIsShownAsANotificationThatOpensItsUrl() {
        startAndOpenHome();
        // Opening the home registers by itself. The server must end up with exactly one key
        // containing the package name, and that same key must become the stored registration id.
        waitUntil("the key on the server", () -> server.notificationKeys().size() == 1);
        String key = server.notificationKeys().iterator().next();
        assertTrue(key, key.contains(app.getPackageName()));
        waitUntil("the stored id", () -> key.equals(SPreferencesHelper.getRegistrationId(app)));

        // A message shaped as the push channel delivers it: the RECEIVE action scoped to this
        // package, with Content as the text and Url as the page to open.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("Content", "Derbi bu akşam 20.00'de canlı!").putExtra("Url", server.prefix() + "/page/derbi");
        // Clears earlier service starts, so the poll below only sees the starts that follow the
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(message, null);
        Intent[] work = new Intent[1];
        // Each poll takes the next started service and keeps it only if it targets
        // GcmIntentService, skipping any other service. work is a one-element array so the lambda
        // can assign to it.
        waitUntil("the receiver", () -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(GcmIntentService.class.getName()))
                work[0] = started;
            return work[0] != null;
        });
        // Robolectric does not run a started service by itself, so the test builds
        // GcmIntentService with the caught intent and sends it one start command.
        Robolectric.buildIntentService(GcmIntentService.class, work[0]).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each poll interrupts every thread whose name contains GcmIntentService, which ends any
        // sleep or blocking wait in them. The poll succeeds once exactly one notification is
        // posted.
        waitUntil("the notification", () -> {
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().contains("GcmIntentService")) t.interrupt();
            return shadowOf(manager).size() == 1;
        });
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // The notification text must equal the Content extra. Its content PendingIntent must hold
        // a VIEW intent on the Url extra.
        assertEquals("Derbi bu akşam 20.00'de canlı!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(server.prefix() + "/page/derbi"), open.getData());
    }

    @Test
    public void notificationsSwitchedOffMakeNoRegistration() {
        // The notification preference is switched off before anything starts. The home, plus a
        // pause and resume, must then leave no key on the server and an empty stored id.
        SPreferencesHelper.storeBoolean(app, SPreferencesHelper.PREFS_KEY_NOTIFICATION, false);
        ActivityController<MainActivity> main = startAndOpenHome();
        main.pause().resume();
        waitUntil("the home again", () -> visibleTexts(main.get().getWindow().getDecorView()).contains("Kanal Bir"));
        assertTrue(server.notificationKeys().isEmpty());
        assertEquals("", SPreferencesHelper.getRegistrationId(app));

        // After switching the preference on, a resume alone, without restarting the activity, is
        // enough to register.
        SPreferencesHelper.storeBoolean(app, SPreferencesHelper.PREFS_KEY_NOTIFICATION, true);
        main.pause().resume();
        waitUntil("the key on the server", () -> server.notificationKeys().size() == 1);
    }

    @Test
    public void registrationMadeWithAnActivityStoresThenRemovesTheKey() {
        // A plain Activity is enough here. The key is passed in directly, so no login or home
        // screen is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GcmRegistration(activity, "anahtar-1").registerDevice();
        waitUntil("the stored id", () -> "anahtar-1".equals(SPreferencesHelper.getRegistrationId(app)));
        // Set.of compares the whole key set, so the server must hold this one key and no other.
        assertEquals(Set.of("anahtar-1"), server.notificationKeys());
        // Unregistering with the same key brings the stored id back to the empty string.
        new GcmRegistration(activity, "anahtar-1").unRegisterDevice();
        waitUntil("the id removed", () -> "".equals(SPreferencesHelper.getRegistrationId(app)));
    }
}
