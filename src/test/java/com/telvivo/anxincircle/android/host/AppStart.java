package com.telvivo.anxincircle.android.host;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.telvivo.anxincircle.android.stubs.backend.BackendServer;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: runs it in its host, Robolectric, against the backend stand-in and the
 * BLE device stand-in. Launches the manifest's LAUNCHER activity, lets it settle, prints every
 * window's views (class, id, text) and writes a PNG of the screen to target/screen.png.
 * Run: mvn -q test-compile exec:java
 */
public class AppStart {

    public static void main(String[] args) {
        // The URL is read back from the server itself, so the property matches whatever port it
        // ended up on.
        BackendServer backend = BackendServer.start(0);
        // Set before JUnitCore loads the Robolectric test, so app code that reads the property
        // during the run sees this server.
        System.setProperty("anxincircle.base_url", backend.baseUrl());
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        backend.stop();
        // Robolectric leaves a non-daemon thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void start() throws IOException {
            Application application = RuntimeEnvironment.getApplication();
            // Installed before the launcher activity is built, so it is in place from the app's
            // first screen on.
            BleDeviceStandIn.install(application);
            // the user allows the location permission when the system asks
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            // getLaunchIntentForPackage resolves the manifest's LAUNCHER activity; Host.launch
            // then builds it through Robolectric.
            Intent launcher = application.getPackageManager()
                    .getLaunchIntentForPackage(application.getPackageName());
            Host host = new Host();
            host.launch(launcher);
            // 1.5 s of real time, during which Host runs the main looper and serves the services
            // and activities the app starts.
            host.pump(1500);

            // The first entry is the full-screen activity window and dialog windows follow;
            // writePng depends on that order.
            List<View> windows = Host.windows();
            StringBuilder out = new StringBuilder();
            for (View window : windows) {
                out.append("window ").append(window.getWidth()).append('x').append(window.getHeight()).append('\n');
                Host.print(window, "  ", out);
            }
            System.out.println(out);
            writePng(windows, "target/screen.png");
        }

        /**
         * The bitmap takes its size from the first window, and every later window is drawn centred
         * over a dimmed layer; e.g. a 600x400 dialog on a 1080x1920 screen is offset by 240, 760.
         */
        private static void writePng(List<View> windows, String path) throws IOException {
            View screen = windows.get(0);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (int i = 0; i < windows.size(); i++) {
                View window = windows.get(i);
                // save and restore keep one dialog's translation from carrying over into the next
                // window.
                canvas.save();
                if (i > 0) {
                    // a dialog window: dim what is below and centre it
                    canvas.drawColor(0x99000000);
                    canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
                            (screen.getHeight() - window.getHeight()) / 2f);
                }
                window.draw(canvas);
                canvas.restore();
            }
            // The stream is closed in the finally block even when compress throws.
            FileOutputStream stream = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
            System.out.println("screen written to " + path);
        }
    }
}
