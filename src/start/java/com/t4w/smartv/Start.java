/*
 * Each pass builds one activity through its full setup and runs the main looper until that
 * activity asks to start another. It then prints the activity's view tree and any open dialog, and
 * builds the class named in the intent. The loop ends when an activity starts nothing within the
 * wait, or when it hands an intent to something outside the app's package. startBackend and
 * idleUntil are public because the tests launch the app the same way.
 */
package com.t4w.smartv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the backend stand-in on this machine, points the Firestore stand-in at it and
 * plays the Android system's part: starts SplashActivity as the launcher does, then each activity that the
 * app asks for, with the app's own intent, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // The backend is started and the Firestore document is written before the first activity
        // is built, so both are in place from the first screen.
        BackendServer server = startBackend(BackendServer.loadData());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> screen = SplashActivity.class;
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // The wait ends as soon as an activity start is queued. If none comes within
            // idleUntil's limit, getNextStartedActivity returns null and the loop stops after
            // printing this screen.
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("\n=== " + screen.getSimpleName() + " ===");
            print(activity.getWindow().getDecorView(), "");
            // Only the most recently created dialog is checked, and only while it is still
            // showing, so a dismissed one is not printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[dialog]");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            if (intent != null) {
                // A null component (an implicit intent such as a store or browser link) or a
                // component in another package leaves no class in this app to build next.
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                    System.out.println("\n=== the app hands on to another app: " + intent + " ===");
                    break;
                }
                // The next screen is loaded by the class name in the app's own intent, and that
                // same intent, extras included, is passed to buildActivity.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
        server.stop();
    }

    // Starts the backend stand-in with this data and points the Firestore stand-in's document c/c at it.
    public static BackendServer startBackend(JSONObject data) throws Exception {
        BackendServer server = new BackendServer(data);
        // start returns the port, giving a host such as localhost:41234.
        String host = "localhost:" + server.start();
        File firestore = File.createTempFile("firestore", ".json");
        firestore.deleteOnExit();
        // The host is stored Base64-encoded without line wraps as field d of document c/c. Tests
        // that point firestore.data at a different file change what the app finds there.
        Files.writeString(firestore.toPath(), "{\"c\": {\"c\": {\"d\": \""
                + Base64.encodeToString(host.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}}}");
        System.setProperty("firestore.data", firestore.getPath());
        return server;
    }

    // Lets the app work (its replies come on the main looper) until done, for three seconds at most.
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // 100 passes with a 30 ms sleep give the three-second bound. The check runs right after
        // each idle, so work finished by that idle is seen on the same pass. On timeout it returns
        // false, which callers either assert or ignore.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(30);
        }
        return false;
    }

    // Prints the visible texts, and each item of a list on one line.
    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before ViewGroup because a RecyclerView is also a ViewGroup. Only its laid-out
        // children are walked, one output line per row.
        if (view instanceof RecyclerView) {
            System.out.println(indent + "[list]");
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder item = new StringBuilder();
                texts(list.getChildAt(i), item);
                System.out.println(indent + "  - " + item.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, so a blank search box shows as
            // [hint]. Other empty texts print nothing.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? "[" + text.getHint() + "]" : text.getText();
            if (shown.length() > 0) {
                System.out.println(indent + shown);
            }
        }
    }

    /**
     * Collects every visible text under a row, each followed by a space that print trims off at
     * the end.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
    }
}
