/*
 * Boots the app as a launcher would and reports what appears. It builds the launcher activity
 * named in the package's launch intent, pointed at the test server, and lets three seconds of wall
 * time pass. It then prints the activity's name, any activity it started, its visible texts and
 * its drawer menu titles, and draws the window into target/start-screen.png. It asserts nothing.
 */
package com.ixrezo.mobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the back-end replacement on a free loopback port, then the manifest's launcher activity with
 * the mwLink extra pointing at it. Prints the screen shown with its texts and writes target/start-screen.png.
 * Run with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra(Global.INTENT_EXTRA_MW, server.prefix());
        // The activity class is loaded from the launch intent's component name, so the activity
        // the manifest marks as launcher is the one that starts.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The condition becomes true only after three seconds, so this is a fixed pause that still
        // goes through waitUntil's polling.
        long settle = System.currentTimeMillis() + 3000;
        waitUntil("the first screen to settle", () -> System.currentTimeMillis() > settle);
        // peek leaves the started intent queued instead of removing it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (next != null ? " (started " + next.getComponent().getShortClassName() + ")" : ""));
        View root = activity.getWindow().getDecorView();
        for (String text : visibleTexts(root)) System.out.println("  text: " + text);
        NavigationView drawer = root.findViewById(R.id.nav_main);
        if (drawer != null)
            for (int i = 0; i < drawer.getMenu().size(); i++)
                System.out.println("  menu: " + drawer.getMenu().getItem(i).getTitle());
        // Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero width or
        // height when the view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. try-with-resources closes the
            // stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
