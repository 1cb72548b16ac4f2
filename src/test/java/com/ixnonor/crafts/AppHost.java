package com.ixnonor.crafts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** What the host does for the app here: the content server stand-in, the network wait, the screen. */
public class AppHost {
    private static ContentServer server;

    /** The content server stand-in with the sample data, started once for the whole run. */
    public static synchronized ContentServer server() throws IOException {
        if (server == null) {
            server = new ContentServer(new File("stubs/content"), ContentServer.PORT);
        }
        return server;
    }

    /** Before each test: the sample data served, and the process-wide state of the main screen reset
     * (no splash message, next opening without an interstitial). */
    public static void resetApp() throws Exception {
        serve("stubs/content");
        setStatic(com.ixnonor.crafts.activity.MainActivity.class, "splashShown", true);
        com.ixnonor.crafts.activity.MainActivity.adCounter = 1;
    }

    /** The content server serving another folder instead, or none when folder is null. */
    public static synchronized void serve(String folder) throws IOException {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (folder != null) {
            server = new ContentServer(new File(folder), ContentServer.PORT);
        }
    }

    /** How many requests the content server has had. */
    public static synchronized int serverRequests() {
        return server == null ? 0 : server.requests.size();
    }

    /** Taps a dialog's button and lets its handler run. */
    public static void click(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a static field that the app keeps for the whole process. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the main looper has due within the given milliseconds. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The app's own preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kitty.funny.cat.videos", Context.MODE_PRIVATE);
    }

    /** Switches the device's network on or off. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds or about five seconds pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts and web pages a window shows, one line each. */
    public static String describe(View decor) {
        StringBuilder out = new StringBuilder();
        describe(decor, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            out.append("[page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws a window into target/NAME.png. */
    public static File screenshot(View decor, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
