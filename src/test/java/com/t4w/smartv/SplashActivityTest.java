/*
 * Runs SplashActivity against a local backend whose config is varied per test, and checks where
 * the app goes. The outcomes are storing config and opening MainActivity, showing an error
 * message, passing VPN extras, opening another installed package, or offering and installing an
 * update. Static fields of SplashActivity are cleared before each test, and the server and any
 * security manager are undone after. The helpers wait on the main looper: next for the next
 * started activity, error for the error panel to become visible.
 */
package com.t4w.smartv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String NO_NET = "لا يوجد اتصال بالانترنت";
    private BackendServer server;

    @Before
    public void resetStatics() throws Exception {
        // Every static field of SplashActivity is set to null by reflection so a launch starts
        // without values from an earlier test.
        for (Field f : SplashActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // Removes any security manager a test installed to catch System.exit.
        System.setSecurityManager(null);
        if (server != null) server.stop();
    }

    private JSONObject data(String... keyValues) throws Exception {
        JSONObject data = BackendServer.loadData();
        // Arguments are key and value pairs put into the config object. An odd count overruns the
        // array on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.getJSONObject("config").put(keyValues[i], keyValues[i + 1]);
        return data;
    }

    private void serve(JSONObject data) throws Exception {
        // Stops an earlier server so only one runs. startBackend then rewrites the Firestore
        // document with the new port.
        if (server != null) server.stop();
        server = Start.startBackend(data);
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private Intent next(SplashActivity a) throws Exception {
        Start.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private String error(SplashActivity a) throws Exception {
        // Fails unless the error panel becomes visible within the wait.
        assertTrue(Start.idleUntil(() -> a.findViewById(R.id.error).getVisibility() == View.VISIBLE));
        return ((TextView) a.findViewById(R.id.error_msg)).getText().toString();
    }

    // Firestore answers on the main looper after onCreate: the network drops before that, and comes back after.
    private SplashActivity launchNetworkDropsShowsNoNet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored once the error is shown.
        NetworkInfo net = cm.getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(cm).setActiveNetworkInfo(null));
        SplashActivity a = launch();
        assertEquals(NO_NET, error(a));
        // Restored after the error so later launches in the same test see a network again.
        shadowOf(cm).setActiveNetworkInfo(net);
        return a;
    }

    @Test
    public void startStoresConfigAndOpensMain() throws Exception {
        JSONObject data = data();
        serve(data);
        SplashActivity a = launch();
        Intent i = next(a);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
        String dd = p.getString("dd", null);
        // dd holds the host from the Firestore document, localhost with the server's port.
        assertTrue(dd, dd.matches("localhost:\\d+"));
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(dd, i.getStringExtra("dd"));
        JSONObject c = data.getJSONObject("config");
        for (String k : new String[]{"banner_image", "banner_url", "default_player", "default_player_version"}) {
            // Config values may contain a {host} placeholder, which the app replaces with dd
            // before storing and passing them on. For example, {host}/b.png becomes
            // localhost:41234/b.png.
            String v = c.getString(k).replace("{host}", dd);
            assertEquals(k, v, p.getString(k, null));
            assertEquals(k, v, i.getStringExtra(k));
        }
        // website and default_package are checked only in preferences, not as extras.
        assertEquals(c.getString("website"), p.getString("website", null));
        assertEquals(c.getString("default_package"), p.getString("default_package", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void splashErrorsShowTheirMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // No active network from the start of the launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NO_NET, error(launch()));
        shadowOf(cm).setActiveNetworkInfo(net);

        JSONObject noId = data();
        // Without the config id, a loading error is shown instead of the no-network message.
        noId.getJSONObject("config").remove("id");
        serve(noId);
        assertEquals("خطأ اثناء التحميل", error(launch()));
        // An empty app_version_code also ends in the no-network message.
        serve(data("app_version_code", ""));
        assertEquals(NO_NET, error(launch()));

        File noDoc = File.createTempFile("firestore", ".json");
        noDoc.deleteOnExit();
        // The file has collection c but no document c/c. The app gets no host, shows the
        // no-network message and leaves host null.
        Files.writeString(noDoc.toPath(), "{\"c\": {}}");
        System.setProperty("firestore.data", noDoc.getPath());
        SplashActivity a = launch();
        assertEquals(NO_NET, error(a));
        assertNull(a.host);

        serve(data());
        // With a valid document, host is read even though the network then drops.
        a = launchNetworkDropsShowsNoNet();
        assertTrue(a.host, a.host.startsWith("localhost:"));

        // When firestore.data names a file that does not exist, host falls back to
        // v45.backend.example.
        System.setProperty("firestore.data", noDoc.getPath() + ".missing");
        a = launchNetworkDropsShowsNoNet();
        assertEquals("v45.backend.example", a.host);
    }

    @Test
    public void vpnCodeOpensMainWithVpnExtras() throws Exception {
        // vpn_code, host, port, user and pass from the config reach MainActivity unchanged as
        // extras.
        serve(data("vpn_code", "v1", "host", "vpn.example", "port", "1194", "user", "u", "pass", "p"));
        Intent i = next(launch());
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        String[] expected = {"vpn_code", "v1", "host", "vpn.example", "port", "1194", "user", "u", "pass", "p"};
        for (int k = 0; k < expected.length; k += 2) assertEquals(expected[k + 1], i.getStringExtra(expected[k]));
    }

    @Test
    public void newVersionOpensInstalledDefaultPackage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.tv";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // With app_version_code 5.0 and default_package installed, the splash starts an activity
        // in that package and finishes.
        serve(data("app_version_code", "5.0", "default_package", "com.other.tv"));
        SplashActivity a = launch();
        // The component is compared as a fixed flattened string.
        assertEquals("com.other.tv/com.other.tv.e02c4227c4795df3891476970d3a528",
                next(a).getComponent().flattenToString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void newVersionOffersUpdateDownloadsAndInstalls() throws Exception {
        serve(data("app_version_code", "5.0"));
        SplashActivity a = launch();
        // Without that package installed, the update dialog is shown with the update panel visible
        // behind it.
        assertTrue(Start.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("يوجد اصدار جديد من التطبيق", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.update).getVisibility());

        // Clears intents started so far, so next sees only the one from the dialog button.
        shadowOf(a).clearNextStartedActivities();
        // The negative button opens update.apk in a browser on the server's https address.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent browser = next(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().matches("https://localhost:\\d+/download/update.apk"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every check passes except exit, which throws. The app's System.exit(1) can then be
        // caught, and tearDown removes this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        // With storage permission, the update button downloads update.apk, starts the installer on
        // the saved file and calls System.exit(1).
        a.findViewById(R.id.update_btn).performClick();
        assertEquals("exit 1", assertThrows(SecurityException.class, () -> Start.idleUntil(() -> false)).getMessage());
        Intent installer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getDataString(), installer.getDataString().endsWith("/update.apk"));
        // The saved file must match the served update.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/download/update.apk")),
                Files.readAllBytes(Paths.get(Uri.parse(installer.getDataString()).getPath())));
        assertTrue(a.isFinishing());
    }
}
