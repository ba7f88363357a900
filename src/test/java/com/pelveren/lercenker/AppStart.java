/*
 * Drives the app from its launcher entry under Robolectric with native graphics, walking through
 * at most ten screens and saving a picture of each. Before the launch it creates a card directory
 * with emmc and tf folders and starts a local update server that serves a one-entry versions file.
 * Both locations are passed through system properties. Content providers are created first. Each
 * loop pass then builds the activity from the last started intent, pumps the main looper until the
 * next start or a 5 s timeout, and renders the screen to a PNG.
 */
package com.pelveren.lercenker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import updateserver.UpdateServer;

/**
 * The host's part of the app's start (README): launches the manifest's LAUNCHER activity as a
 * phone's launcher would, lets each screen hand over to the next, prints each activity shown and
 * writes a PNG of each screen to target/screens/. The camera stand-in's card is target/start-camera;
 * the update server stand-in runs on 127.0.0.1 with a versions file in target/start-update.
 * Not a test: run it by name (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File cameraDir = new File("target/start-camera");
        new File(cameraDir, "emmc").mkdirs();
        new File(cameraDir, "tf").mkdirs();
        System.setProperty("lercenker.camera.dir", cameraDir.getAbsolutePath());
        File versions = new File("target/start-update/versions.json");
        versions.getParentFile().mkdirs();
        // A JSON array holding a single release entry, with a version name and a detail text for
        // each language.
        Files.write(versions.toPath(), ("[{\"versionName\":\"1.0.9\",\"detailEN\":\"Faster downloads\","
                + "\"detailZH\":\"下载更快\",\"detailZHTW\":\"下載更快\"}]").getBytes(StandardCharsets.UTF_8));
        UpdateServer updateServer = new UpdateServer(versions);
        updateServer.start();
        // The base URL is read only after start, once the server is running.
        System.setProperty("lercenker.update.url", updateServer.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Providers are created before the launcher activity is set up, in the same order a device
        // uses.
        installProviders(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Only the first match is used; with no LAUNCHER activity in the manifest, get(0) throws.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, launchers.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = launch;
        // The walk stops when no activity starts within the timeout, or after ten screens, so a
        // screen that keeps restarting cannot loop forever.
        for (int shown = 1; next != null && shown <= 10; shown++) {
            // The class is loaded from the intent's component name, so each screen must be an
            // Activity subclass on the classpath.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("activity shown: " + type.getName());
            // The next screen is awaited before the snapshot, so the picture shows this screen
            // after its queued work has run.
            next = waitForNextActivity(app, 5000);
            snapshot(activity, new File(screens, shown + "-" + type.getSimpleName() + ".png"));
        }
    }

    /** Creates the manifest's content providers, as a phone does before the app's first activity. */
    public static void installProviders(Application app) throws Exception {
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // create(info) hands the provider its manifest entry, including the authority.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** Runs the main looper in real time until an activity is started, for at most timeoutMs. */
    private static Intent waitForNextActivity(Application app, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper by 100 ms and runs the tasks due in that span. The
            // real sleep below gives background threads, such as the update server's, time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            // A started intent without a component has already been taken from the queue, so it is
            // dropped and the wait goes on.
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(100);
        }
        // Null ends the walk in start.
        return null;
    }

    private static void snapshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has zero size, so 720×1280 is used instead, the
        // pixel size of 360×640 dp at xhdpi.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }
}
