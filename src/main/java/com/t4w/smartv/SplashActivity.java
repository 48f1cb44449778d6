/*
 * Launch screen that finds the API host in a Firestore document, asks that host for the app
 * settings, then opens MainActivity, hands off to another installed package, or offers an update.
 * onCreate fixes the display density, reads field "d" of document c/c as Base64, and falls back to
 * a fixed host when decoding or the read fails. It sends the device id, client version 4.9,
 * country and a seconds timestamp, then decodes the reply with decrypt, using those timestamp
 * digits as the key. Parsed values go into public static fields and default SharedPreferences for
 * other screens. Updates run through ApkDownloadTask, gated by hasStoragePermission.
 */
package com.t4w.smartv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.channels.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-launch state lives in the instance fields host and key. Server settings are published
 * through the static fields, which stay set for the life of the process and are overwritten each
 * time a reply parses.
 */
public class SplashActivity extends Activity {
    /**
     * Starts null and is set inside the Firestore callback, either from the decoded field "d" or
     * from the fixed fallback host; the request URL is built from it right after.
     */
    public String host;
    /**
     * Assigned only on the path where the Firestore read succeeded; a non-empty value sends the
     * user straight to MainActivity with the VPN extras and skips the version check.
     */
    public static String vpnCode;
    public static String websiteUrl;
    /**
     * Compared against the literal "4.9": an equal value opens MainActivity, an empty value shows
     * the no-connection message, and any other value leads to the update path.
     */
    public static String latestVersionCode;
    /**
     * Read when an update button is clicked, so a download always uses the most recently parsed
     * "update" value; ApkDownloadTask also opens it directly when storage permission is missing.
     */
    public static String updateUrl;
    public static String bannerImage;
    public static String bannerUrl;
    public static String defaultPlayer;
    public static String defaultPlayerVersion;
    /**
     * Names the package checked with PackageManager on the update path; if it is installed and is
     * not this app, control is handed to it instead of showing the update dialog.
     */
    public static String defaultPackage;
    /**
     * Holds the decimal digits of the Unix time in seconds at request time; for example 1234567890
     * becomes ten chars. The same digits are passed under "Time", and decrypt reuses them on the
     * reply, so key must be set before either happens.
     */
    public char[] key;

    // XORs every character with the request timestamp key
    public static String decrypt(SplashActivity splashActivity, String str) {
        // The output has the same length as the input, and each char is XORed with the key digit
        // at position i modulo the key length. For key "12", input "ab" becomes 'a'^'1' then
        // 'b'^'2', and running decrypt again with the same key gives back "ab".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // The key is read from the passed activity, so this only works after onCreate has
            // assigned key; a null key would throw here.
            builder.append((char) (str.charAt(i) ^ splashActivity.key[i % splashActivity.key.length]));
        }
        return builder.toString();
    }

    /**
     * All real work happens in callbacks: the Firestore read and the API request both finish
     * later. The views looked up below are captured by the inner listeners, so they must be found
     * after setContentView and before those listeners are registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force a fixed screen density
        Configuration configuration = this.getResources().getConfiguration();
        if (configuration != null) {
            // Any density of 200 or more is raised or lowered to 300, and anything below 200
            // becomes 200; for example 160 maps to 200, while 200 and 480 both map to 300.
            if (configuration.densityDpi >= 200) {
                configuration.densityDpi = 300;
            } else if (configuration.densityDpi <= 200) {
                configuration.densityDpi = 200;
            } else {
                configuration.densityDpi = 250;
            }
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // scaledDensity is the forced dpi times the device density factor; with 300 and a
            // factor of 2.0 it becomes 600.
            dm.scaledDensity = configuration.densityDpi * dm.density;
            // This has to run before setContentView so that the layout inflated next is measured
            // against the forced density.
            this.getResources().updateConfiguration(configuration, dm);
        }
        setContentView(R.layout.e02c4227c4795df3891476970d3a512);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The single document "c" in collection "c" supplies the API host in field "d".
        DocumentReference ref = firestore.collection("c").document("c");
        // The secure ANDROID_ID is sent as "id" with every settings request from this screen.
        final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ProgressBar progress = findViewById(R.id.progress_loader);
        LinearLayout errorLayout = findViewById(R.id.error);
        TextView errorMessage = findViewById(R.id.error_msg);
        LinearLayout updateLayout = findViewById(R.id.update);
        Button updateButton = findViewById(R.id.update_btn);
        // getInstance is called first so that NetworkChecker.instance is ready when checkConnected
        // is read on the next line; the same pair is repeated before each request.
        NetworkChecker.getInstance(getApplicationContext());
        if (NetworkChecker.instance.checkConnected()) {
            // The document read is asynchronous, and onComplete runs later on the main thread,
            // which is why it can touch views directly.
            ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    // There are three outcomes. A successful read of an existing document uses
                    // field "d", a failed read falls back to the fixed host, and a successful read
                    // of a missing document only shows the no-connection message.
                    if (task.isSuccessful()) {
                        DocumentSnapshot snapshot = task.getResult();
                        if (snapshot.exists()) {
                            // Field "d" holds the Base64 encoded API host
                            host = snapshot.get("d").toString();
                            try {
                                // Malformed Base64 throws from Base64.decode, and the catch then
                                // uses the fixed host so the request still goes out.
                                host = new String(Base64.decode(host, Base64.DEFAULT), "UTF-8");
                            } catch (Exception e) {
                                host = "v45.backend.example";
                            }
                            // The key is taken just before the request is built, so the "Time"
                            // value and the decrypt key are the same digits.
                            key = String.valueOf(System.currentTimeMillis() / 1000).toCharArray();
                            // From Android N the first entry of the locale list is used; older
                            // versions use the single configuration locale. Only the region code
                            // is sent, upper-cased.
                            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                    getApplicationContext().getResources().getConfiguration().getLocales().get(0) : getApplicationContext().getResources().getConfiguration().locale;
                            String country = locale.getCountry();
                            // The button only becomes visible on the update path, but its listener
                            // is set now; it reads updateUrl at click time.
                            updateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // When permission is missing, each call asks the system for it
                                    // and returns false. The download therefore starts only on a
                                    // click made after the user has granted access.
                                    hasStoragePermission();
                                    if (hasStoragePermission()) {
                                        SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                        as.execute(updateUrl);
                                    } else if (hasStoragePermission()) {
                                        SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                        as.execute(updateUrl);
                                    }
                                }
                            });
                            NetworkChecker.getInstance(getApplicationContext());
                            if (NetworkChecker.instance.checkConnected()) {
                                // The request targets the api path on the resolved host over https
                                // and carries the device id, the fixed client code "4.9", the
                                // country and the key digits under "Time".
                                d.f.a.w.i.b_2 request = d.c.a.a.a.a_2.z0("https://" + host + "/api/v4_9_tv_api.php");
                                request.h.b("id", android_id);
                                request.h.b("ac", "4.9");
                                request.h.b("c", country.toUpperCase());
                                request.b.a("Time", String.valueOf(key));
                                request.a(new d.f.a.w.j<String>() {
                                    @Override
                                    public void e(d.f.a.w.l response) {
                                        // The text of response.a is decoded with the key set above
                                        // before any JSON parsing.
                                        String decrypted = decrypt(SplashActivity.this, response.a.toString());
                                        try {
                                            // First pass: only the first element of "data" is
                                            // read. Any missing field or malformed JSON lands in
                                            // the empty catch and falls through to the settings
                                            // parse below.
                                            JSONArray jsonArray = new JSONObject(decrypted).getJSONArray("data");
                                            vpnCode = jsonArray.getJSONObject(0).getString("vpn_code");
                                            String host = jsonArray.getJSONObject(0).getString("host");
                                            String port = jsonArray.getJSONObject(0).getString("port");
                                            String user = jsonArray.getJSONObject(0).getString("user");
                                            String pass = jsonArray.getJSONObject(0).getString("pass");
                                            // A non-empty vpn_code passes the code, host, port,
                                            // user and pass to MainActivity and ends the splash.
                                            // The return keeps the settings parse from also
                                            // running.
                                            if (!vpnCode.isEmpty()) {
                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                intent.putExtra("vpn_code", vpnCode);
                                                intent.putExtra("host", host);
                                                intent.putExtra("port", port);
                                                intent.putExtra("user", user);
                                                intent.putExtra("pass", pass);
                                                startActivityForResult(intent, 0);
                                                finish();
                                                return;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Second pass: every field is mandatory. getString throws
                                        // JSONException for a missing key, so "id" and
                                        // "app_version_name" are read only to require their
                                        // presence. Any failure shows the loading-error text and
                                        // stops.
                                        try {
                                            JSONArray jsonArray = new JSONObject(decrypted).getJSONArray("data");
                                            jsonArray.getJSONObject(0).getString("id");
                                            latestVersionCode = jsonArray.getJSONObject(0).getString("app_version_code");
                                            jsonArray.getJSONObject(0).getString("app_version_name");
                                            websiteUrl = jsonArray.getJSONObject(0).getString("website");
                                            updateUrl = jsonArray.getJSONObject(0).getString("update");
                                            bannerImage = jsonArray.getJSONObject(0).getString("banner_image");
                                            bannerUrl = jsonArray.getJSONObject(0).getString("banner_url");
                                            defaultPlayer = jsonArray.getJSONObject(0).getString("default_player");
                                            defaultPlayerVersion = jsonArray.getJSONObject(0).getString("default_player_version");
                                            defaultPackage = jsonArray.getJSONObject(0).getString("default_package");

                                            // The settings are also saved so they outlive this
                                            // activity; apply writes in the background, and the
                                            // values are already in the static fields for
                                            // immediate use.
                                            SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putString("dd", host);
                                            editor.putString("banner_url", bannerUrl);
                                            editor.putString("banner_image", bannerImage);
                                            editor.putString("default_player", defaultPlayer);
                                            editor.putString("default_player_version", defaultPlayerVersion);
                                            editor.putString("default_package", defaultPackage);
                                            editor.putString("website", websiteUrl);
                                            editor.apply();
                                        } catch (Exception e) {
                                            progress.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            errorMessage.setText("خطأ اثناء التحميل");
                                            return;
                                        }
                                        try {
                                            // latestVersionCode is non-null here because getString
                                            // returned it. For example, "4.9" opens MainActivity,
                                            // "" shows the no-connection text, and "5.0" goes to
                                            // the update branch.
                                            if (("4.9").equals(latestVersionCode) || latestVersionCode.isEmpty()) {
                                                if (latestVersionCode.isEmpty()) {
                                                    progress.setVisibility(View.GONE);
                                                    errorLayout.setVisibility(View.VISIBLE);
                                                    errorMessage.setText("لا يوجد اتصال بالانترنت");
                                                } else {
                                                    // Only the host and the banner and player values
                                                    // travel as extras; default_package and website are
                                                    // available only through the static fields and
                                                    // preferences.
                                                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                                    i.putExtra("dd", host);
                                                    i.putExtra("banner_image", bannerImage);
                                                    i.putExtra("banner_url", bannerUrl);
                                                    i.putExtra("default_player", defaultPlayer);
                                                    i.putExtra("default_player_version", defaultPlayerVersion);
                                                    startActivity(i);
                                                    finish();
                                                }

                                            } else {
                                                // The result is ignored; the call is made so the
                                                // permission prompt appears before the user reaches
                                                // the update buttons.
                                                hasStoragePermission();
                                                boolean exists = false;
                                                try {
                                                    // getPackageInfo throws NameNotFoundException when
                                                    // defaultPackage is not installed, which leaves
                                                    // exists false and leads to the update dialog.
                                                    getPackageManager().getPackageInfo(defaultPackage, PackageManager.GET_ACTIVITIES);
                                                    exists = true;
                                                } catch (PackageManager.NameNotFoundException e) {
                                                }
                                                // The getPackageName check keeps this app from
                                                // relaunching itself when defaultPackage names it.
                                                // The target class is the package name plus the
                                                // fixed activity name.
                                                if (exists && !getPackageName().equals(defaultPackage)) {
                                                    final String activity = "e02c4227c4795df3891476970d3a528";
                                                    String pkg = defaultPackage;
                                                    String cls = defaultPackage + "." + activity;
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setPackage(pkg);
                                                    intent.setClassName(pkg, cls);
                                                    startActivityForResult(intent, 0);
                                                    finish();

                                                } else {
                                                    // The update layout stays visible behind the dialog,
                                                    // so a user who cancels it can still start the
                                                    // download from the button.
                                                    progress.setVisibility(View.GONE);
                                                    updateLayout.setVisibility(View.VISIBLE);
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                                    builder.setMessage("يوجد اصدار جديد من التطبيق");
                                                    builder.setCancelable(true);
                                                    // Starts the in-app download, subject to the same
                                                    // permission rule as the update button.
                                                    builder.setPositiveButton("ابدأ التحديث", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            if (hasStoragePermission()) {
                                                                SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                                                as.execute(updateUrl);
                                                            } else if (hasStoragePermission()) {
                                                                SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                                                as.execute(updateUrl);
                                                            }
                                                        }
                                                    });
                                                    // Hands updateUrl to whatever app handles
                                                    // ACTION_VIEW for it, without needing storage
                                                    // permission.
                                                    builder.setNegativeButton("تحميل خارجى", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                            browserIntent.setData(Uri.parse(updateUrl));
                                                            startActivity(browserIntent);
                                                        }
                                                    });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }

                                            }
                                        } catch (Exception e) {
                                            progress.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            errorMessage.setText("خطأ فى الاتصال بسيرفر التطبيق");
                                        }
                                    }
                                });

                            } else {
                                progress.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                errorMessage.setText("لا يوجد اتصال بالانترنت");
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessage.setText("لا يوجد اتصال بالانترنت");
                        }

                    } else {
                        // A failed Firestore read uses the fixed host. The rest of this branch
                        // mirrors the success path, except that the reply never goes through the
                        // vpn_code check.
                        host = "v45.backend.example";
                        // As on the other path, the key digits are fixed here and reused for both
                        // the "Time" value and decrypt.
                        key = String.valueOf(System.currentTimeMillis() / 1000).toCharArray();
                        Locale locale;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
                        } else {
                            locale = getApplicationContext().getResources().getConfiguration().locale;
                        }
                        String country = locale.getCountry();
                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hasStoragePermission();
                                if (hasStoragePermission()) {
                                    SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                    as.execute(updateUrl);
                                } else if (hasStoragePermission()) {
                                    SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                    as.execute(updateUrl);
                                }
                            }
                        });
                        NetworkChecker.getInstance(getApplicationContext());
                        if (NetworkChecker.instance.checkConnected()) {
                            d.f.a.w.i.b_2 request = d.c.a.a.a.a_2.z0("https://" + host + "/api/v4_9_tv_api.php");
                            request.h.b("id", android_id);
                            request.h.b("ac", "4.9");
                            request.h.b("c", country.toUpperCase());
                            request.b.a("Time", String.valueOf(key));
                            request.a(new d.f.a.w.j<String>() {
                                @Override
                                public void e(d.f.a.w.l response) {
                                    // On this path the decoded reply goes straight to the settings
                                    // parse, so vpnCode keeps whatever value it already had.
                                    String decrypted = decrypt(SplashActivity.this, response.a.toString());
                                    try {
                                        JSONArray jsonArray = new JSONObject(decrypted).getJSONArray("data");
                                        jsonArray.getJSONObject(0).getString("id");
                                        latestVersionCode = jsonArray.getJSONObject(0).getString("app_version_code");
                                        jsonArray.getJSONObject(0).getString("app_version_name");
                                        websiteUrl = jsonArray.getJSONObject(0).getString("website");
                                        updateUrl = jsonArray.getJSONObject(0).getString("update");
                                        bannerImage = jsonArray.getJSONObject(0).getString("banner_image");
                                        bannerUrl = jsonArray.getJSONObject(0).getString("banner_url");
                                        defaultPlayer = jsonArray.getJSONObject(0).getString("default_player");
                                        defaultPlayerVersion = jsonArray.getJSONObject(0).getString("default_player_version");
                                        defaultPackage = jsonArray.getJSONObject(0).getString("default_package");

                                        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("dd", host);
                                        editor.putString("banner_url", bannerUrl);
                                        editor.putString("banner_image", bannerImage);
                                        editor.putString("default_player", defaultPlayer);
                                        editor.putString("default_player_version", defaultPlayerVersion);
                                        editor.putString("default_package", defaultPackage);
                                        editor.putString("website", websiteUrl);
                                        editor.apply();
                                    } catch (Exception e) {
                                        progress.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorMessage.setText("خطأ اثناء التحميل");
                                        return;
                                    }
                                    try {
                                        // Same three-way version decision as the success path:
                                        // "4.9" opens MainActivity, empty shows the no-connection
                                        // text, and anything else leads to handoff or update.
                                        if (("4.9").equals(latestVersionCode) || latestVersionCode.isEmpty()) {
                                            if (latestVersionCode.isEmpty()) {
                                                progress.setVisibility(View.GONE);
                                                errorLayout.setVisibility(View.VISIBLE);
                                                errorMessage.setText("لا يوجد اتصال بالانترنت");
                                            } else {
                                                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                                i.putExtra("dd", host);
                                                i.putExtra("banner_image", bannerImage);
                                                i.putExtra("banner_url", bannerUrl);
                                                i.putExtra("default_player", defaultPlayer);
                                                i.putExtra("default_player_version", defaultPlayerVersion);
                                                startActivity(i);
                                                finish();
                                            }

                                        } else {
                                            hasStoragePermission();
                                            boolean exists = false;
                                            try {
                                                getPackageManager().getPackageInfo(defaultPackage, PackageManager.GET_ACTIVITIES);
                                                exists = true;
                                            } catch (PackageManager.NameNotFoundException e) {
                                            }
                                            // Hands off only to a different installed package;
                                            // otherwise the update dialog below is shown.
                                            if (exists && !getPackageName().equals(defaultPackage)) {
                                                final String activity = "e02c4227c4795df3891476970d3a528";
                                                String pkg = defaultPackage;
                                                String cls = defaultPackage + "." + activity;
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setPackage(pkg);
                                                intent.setClassName(pkg, cls);
                                                startActivityForResult(intent, 0);
                                                finish();

                                            } else {
                                                progress.setVisibility(View.GONE);
                                                updateLayout.setVisibility(View.VISIBLE);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                                builder.setMessage("يوجد اصدار جديد من التطبيق");
                                                builder.setCancelable(true);
                                                builder.setPositiveButton("ابدأ التحديث", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        if (hasStoragePermission()) {
                                                            SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                                            as.execute(updateUrl);
                                                        } else if (hasStoragePermission()) {
                                                            SplashActivity.ApkDownloadTask as = new SplashActivity.ApkDownloadTask();
                                                            as.execute(updateUrl);
                                                        }
                                                    }
                                                });
                                                builder.setNegativeButton("تحميل خارجى", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                        browserIntent.setData(Uri.parse(updateUrl));
                                                        startActivity(browserIntent);
                                                    }
                                                });
                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                            }

                                        }
                                    } catch (Exception e) {
                                        progress.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorMessage.setText("خطأ فى الاتصال بسيرفر التطبيق");
                                    }
                                }
                            });

                        } else {
                            progress.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessage.setText("لا يوجد اتصال بالانترنت");
                        }
                    }
                }
            });

        } else {
            // Without a connection at start, neither Firestore nor the API is contacted.
            progress.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorMessage.setText("لا يوجد اتصال بالانترنت");
        }

    }

    /**
     * An inner class so it can use the activity for dialogs, startActivity and finish. It is
     * started with execute(updateUrl) and expects exactly one URL. onPreExecute, onProgressUpdate
     * and onPostExecute run on the UI thread, and doInBackground runs on a worker thread.
     */
    public class ApkDownloadTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        public String fileName, downloadDirPath;
        Uri uri = Uri.parse("file://" + downloadDir);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user waits until onPostExecute either ends the
            // process or dismisses it.
            progressDialog = new ProgressDialog(SplashActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("جارى التحميل ...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            URLConnection connection;
            try {
                // The content length comes from the connection opened here, while the bytes are
                // read from url.openStream. getContentLength returns -1 when the server sends no
                // length.
                URL url = new URL(params[0]);
                connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                // The file name is the text after the last '/'; for example ".../files/tv.apk"
                // gives "tv.apk". With no '/' at all, lastIndexOf returns -1 and the whole string
                // is used.
                fileName = params[0].substring(params[0].lastIndexOf('/') + 1);

                downloadDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

                File dir = new File(downloadDirPath);

                // mkdirs creates the public Downloads folder if it is missing; writing fails into
                // the catch if it cannot.
                if (!dir.exists())
                    dir.mkdirs();
                output = new FileOutputStream(downloadDirPath + fileName);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage uses long arithmetic so large files do not overflow; 3000000
                    // of 12000000 bytes gives 25. It is skipped when the length is unknown, so the
                    // bar stays at 0.
                    if (lengthOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The file name is the success result, and any exception returns "error", which
                // onPostExecute checks for.
                return fileName;
            } catch (Exception e) {
                return "error";
            } finally {
                // Closes whatever was opened when an exception cut the copy short; failures while
                // closing are ignored so the result above stands.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            // The value always comes from the integer publishProgress call above, so parseInt sees
            // plain digits from 0 to 100.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        public void onPostExecute(String file_url) {

            // Rebuilds the path in the same Downloads folder that doInBackground wrote to, using
            // the returned file name.
            if (!file_url.equals("error")) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/");
                File apkFile = new File(file, file_url);
                Intent intent;
                // Without storage permission, the installer is not tried and updateUrl is opened
                // externally instead.
                if (hasStoragePermission()) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // The first attempt passes a file URI with the APK MIME type. On newer
                        // Android versions this can throw when the app targets N or later, which
                        // moves on to the FileProvider attempt.
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        startActivity(intent);
                    } catch (Exception q) {
                        try {

                            intent = new Intent(Intent.ACTION_VIEW);
                            // getUriForFile needs a provider declared with this exact authority
                            // whose paths cover Downloads, or it throws and the last attempt runs.
                            // The read grant lets the installer open the content URI.
                            Uri apkUri = FileProvider.getUriForFile(SplashActivity.this, "com.t4w.smartv.provider", apkFile);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(apkFile).toString());
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            intent.setDataAndType(apkUri, mimeType);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                // The last attempt uses the file URI with the extension-derived
                                // MIME type; a failure here is silently ignored.
                                intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = Uri.fromFile(apkFile);
                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(apkFile).toString());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                intent.setDataAndType(fileUri, mimeType);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (Exception w) {
                            }
                        }

                    }
                } else {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateUrl));
                        startActivity(intent);
                    } catch (Exception w) {
                    }
                }
                // The activity closes and the process exits whether or not an installer started.
                // System.exit does not return, so the dismiss below runs only on the error path.
                finish();
                System.exit(1);
            } else {
                // On failure the app stays open; the dialog is dismissed next so the user can
                // retry from the update button or dialog.
                Toast.makeText(SplashActivity.this, "خطأ اثناء التحميل", Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks for it
     * with request code 1000 and returns false at once, because the user's answer arrives later;
     * callers must call again after granting to see true.
     */
    public final boolean hasStoragePermission() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }
}
