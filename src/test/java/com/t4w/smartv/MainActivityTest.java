/*
 * Drives MainActivity end to end against a local backend. setUp clears static state, starts the
 * server, runs SplashActivity, builds MainActivity from the intent it starts, and waits until two
 * categories are shown. Each test then clicks rows, buttons or dialog buttons and reads back row
 * titles, started intents and dialogs. Rows are found by the text of their category_name view, so
 * names, choose and expect see only rows currently laid out, and expect waits for a list to settle
 * before it asserts.
 */
package com.t4w.smartv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.channels.ChannelAdapter;
import app.ui.channels.ChannelItemAdapter;
import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class MainActivityTest {
    /**
     * The package the tests either install or leave absent, which decides whether a channel click
     * starts the player or offers a download.
     */
    private static final String PLAYER = "com.player.stand.in";
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Static fields are cleared so values left by an earlier test are not reused by this
        // launch.
        ChannelAdapter.allCategories = null;
        MainActivity.serverHost = null;
        MainActivity.playerApkUrl = null;
        server = Start.startBackend(BackendServer.loadData());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(Start.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // setUp fails here unless two categories appear within the wait.
        assertTrue(Start.idleUntil(() -> names(main.channelList).size() == 2));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        return out;
    }

    private static void choose(RecyclerView list, String name) {
        // indexOf gives -1 for a name that is not shown. getChildAt then returns null, so the
        // click throws.
        list.getChildAt(names(list).indexOf(name)).performClick();
    }

    private void expect(RecyclerView list, String... shown) throws InterruptedException {
        // The wait's result is ignored, and the assert that follows reports the mismatch if the
        // list never settled.
        Start.idleUntil(() -> names(list).equals(List.of(shown)));
        assertEquals(List.of(shown), names(list));
    }

    private void openNews() throws InterruptedException {
        choose(main.channelList, "News");
        expect(main.channelList, "News One", "World Report");
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        latestDialog().getButton(button).performClick();
        // Idling runs what the click posted to the main looper before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenListsMainCategoriesBannerAndFirstCategories() throws Exception {
        expect(main.mainList, "Live TV", "Entertainment");
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_layout).getVisibility());
        expect(main.channelList, "News", "Sports");
    }

    @Test
    public void choosingMainCategoryListsItsCategoriesInItsColumnStyle() throws Exception {
        RecyclerView.LayoutManager first = main.channelList.getLayoutManager();
        assertEquals(GridLayoutManager.class, first.getClass());
        // Before any main category is chosen, the list uses a plain GridLayoutManager with four
        // spans.
        assertEquals(4, ((GridLayoutManager) first).getSpanCount());

        choose(main.mainList, "Entertainment");
        expect(main.channelList, "Movies", "Kids");
        AutoFitGridLayoutManager lm = (AutoFitGridLayoutManager) main.channelList.getLayoutManager();
        assertEquals(main.getResources().getDimension(R.dimen.column_width), lm.columnWidth, 0.001f);
        int usable = lm.getWidth() - lm.getPaddingLeft() - lm.getPaddingRight();
        assertTrue(usable > 0);
        // The span count is the usable width divided by the column width, floored and held at
        // least 1. For example, 1000 usable pixels with 200-pixel columns gives 5.
        assertEquals((int) Math.max(1, Math.floor(usable / lm.columnWidth)), lm.getSpanCount());
    }

    @Test
    public void choosingCategoryListsItsChannels() throws Exception {
        openNews();
        assertTrue(main.showingCategory);
    }

    @Test
    public void choosingChannelOpensInstalledDefaultPlayer() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PLAYER;
        // Registering the package makes it count as installed, so the click starts it directly
        // instead of showing a dialog.
        shadowOf(main.getPackageManager()).installPackage(info);
        openNews();
        choose(main.channelList, "News One");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PLAYER, intent.getComponent().getPackageName());
        assertEquals(PLAYER + ".view.MainActivity", intent.getComponent().getClassName());
        assertEquals("exo", intent.getStringExtra("player"));
        // The url extra is built from the host the app read at startup, here localhost with the
        // server's port.
        assertEquals("https://" + MainActivity.serverHost + "/live/111.m3u8", intent.getStringExtra("url"));
        assertEquals("StandIn/1.0", intent.getStringExtra("agent"));
    }

    @Test
    public void missingPlayerOffersStorePageOrDirectDownload() throws Exception {
        openNews();
        choose(main.channelList, "World Report");
        // With no player installed, the first click opens a dialog. Its positive button opens the
        // store page for PLAYER.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PLAYER, shadowOf(main).getNextStartedActivity().getDataString());

        // With storage permission granted, the negative button downloads the player file instead.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(main.channelList, "World Report");
        SecurityManager old = System.getSecurityManager();
        // This manager allows everything except exit. The app's System.exit(1) during the download
        // flow therefore surfaces as a SecurityException, the JVM keeps running, and the install
        // intent can still be inspected.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The condition is never true, so idleUntil ends only through the exception thrown
            // from the exit call.
            SecurityException exit = assertThrows(SecurityException.class, () -> Start.idleUntil(() -> false));
            assertEquals("exit 1", exit.getMessage());
        } finally {
            // Restored in finally so a failed assertion does not leave exit blocked for later
            // tests.
            System.setSecurityManager(old);
        }
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getDataString(), install.getDataString().endsWith("player.apk"));
        // The file the install intent points at must match the served player.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/download/player.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void searchFiltersCategoriesThenChannels() throws Exception {
        EditText search = main.findViewById(R.id.Search_text);
        // The search box filters categories by name in any case. Here spo keeps Sports.
        search.setText("spo");
        expect(main.channelList, "Sports");
        search.setText("");
        expect(main.channelList, "News", "Sports");
        openNews();
        // Once a category is open, the same box filters its channels instead, so REPORT keeps
        // World Report.
        search.setText("REPORT");
        expect(main.channelList, "World Report");
        search.setText("");
        expect(main.channelList, "News One", "World Report");
    }

    @Test
    public void infoShowsAboutBoxAndBannerOpensBannerUrl() throws Exception {
        main.findViewById(R.id.info_btn).performClick();
        assertEquals("Sample TV\nVersion:4.9 Smart", shadowOf(latestDialog()).getMessage().toString());
        main.findViewById(R.id.banner_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/", intent.getDataString());
    }

    @Test
    public void backReturnsToCategoriesThenAsksToExit() throws Exception {
        openNews();
        // The first back leaves the channel list and puts the category adapter back.
        main.onBackPressed();
        assertSame(main.channelAdapter, main.channelList.getAdapter());
        assertFalse(main.showingCategory);
        expect(main.channelList, "News", "Sports");

        main.onBackPressed();
        AlertDialog dialog = latestDialog();
        // The second back asks before exiting, and the process is killed only after the positive
        // button.
        assertEquals("هل تريد انهاء التطبيق ؟", shadowOf(dialog).getMessage().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
