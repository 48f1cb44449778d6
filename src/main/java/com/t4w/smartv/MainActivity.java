/*
 * Shows a two-level TV channel browser: a list of main categories drives a second grid that first
 * shows the sub-categories of the chosen main category and then, once one is picked, its channels.
 * onCreate reads the server and banner settings from the launching intent, fetches the main
 * categories and loads main category "1" by default. Every request sends the device's ANDROID_ID
 * and the digits of a per-launch key, and the main-category response is XOR-decoded with that key.
 * showingCategory and columnCount record what channelList holds, so search and Back act on the
 * right adapter and layout.
 */
package com.t4w.smartv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import app.com.tvrecyclerview.TvRecyclerView;

import com.bumptech.glide.Glide;
import app.ui.channels.ExitClickListener;
import app.ui.channels.ChannelResponseListener;
import app.ui.channels.ChannelItemClickListener;
import app.ui.channels.CategoryResponseListener;
import app.ui.channels.ItemClickHandler;
import app.ui.channels.ChannelAdapter;
import app.ui.channels.ChannelFilter;
import app.ui.channels.Category;
import app.ui.channels.Channel;
import app.ui.channels.MainCategoryAdapter;
import app.ui.channels.ChannelItemAdapter;
import d.f.a.w.j;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Replaced in onCreate by the default_player extra.
     */
    public String defaultPlayer = "1";
    /**
     * Set once in onCreate. Its digits go into the Time header of every request, and xorDecode
     * uses the same characters, so the key must not change while responses are pending.
     */
    public char[] xorKey;
    /**
     * Host from the dd extra; every API request and playerApkUrl are built from it.
     */
    public static String serverHost;
    /**
     * Sent as the id parameter with every request.
     */
    public static String deviceId;
    public static String playerApkUrl;
    public ArrayList<Category> mainItems;
    public MainCategoryAdapter mainAdapter;
    public ChannelAdapter channelAdapter;
    public ChannelItemAdapter subAdapter;
    public TvRecyclerView mainList;
    public TvRecyclerView channelList;
    public LayoutAnimationController layoutAnimation;
    /**
     * True while channelList shows the channels of a sub-category, false while it shows the
     * ChannelAdapter of sub-categories; search filtering and Back branch on it.
     */
    public boolean showingCategory = false;
    public LinearLayout loadingLayout;
    public LinearLayout bannerLayout;

    /**
     * Column mode of the current main category: 1 uses a fixed 4-span grid, 2 an auto-fit grid
     * with R.dimen.column_width, and 3 an auto-fit grid with the 82dp default. Any other value
     * leaves the current layout manager in place.
     */
    public Integer columnCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e02c4227c4795df3891476970d3a511);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        ProgressBar progressBar = findViewById(R.id.progress_loader);

        // The extras must be present: banner_image and banner_url drive the banner, default_player
        // sets defaultPlayer, and dd gives the server host.
        Bundle bundle = getIntent().getExtras();
        String img = bundle.getString("banner_image");
        String url = bundle.getString("banner_url");
        defaultPlayer = bundle.getString("default_player");
        // Seconds since the epoch, written as decimal digits, so a ten-digit value gives a
        // ten-character key. The key changes each time the activity is created.
        xorKey = String.valueOf(System.currentTimeMillis() / 1000L).toCharArray();

        serverHost = bundle.getString("dd");
        mainItems = new ArrayList<>();

        playerApkUrl = "https://" + serverHost + "/download/player.apk";

        mainList = findViewById(R.id.tv_recycler_view);
        mainList.setFocusable(true);
        mainList.setFocusableInTouchMode(true);
        // Keeps focus on the list across layout passes, so remote-control navigation is not lost
        // when the data refreshes.
        mainList.setPreserveFocusAfterLayout(true);
        mainList.A0(8, 4, 8, 4);

        channelList = findViewById(R.id.tv_recycler_view2);
        channelList.setFocusable(true);
        channelList.setFocusableInTouchMode(true);
        channelList.setPreserveFocusAfterLayout(true);
        channelList.A0(8, 4, 8, 4);

        loadingLayout = this.findViewById(R.id.loading_layout);

        ImageView infoBtn = findViewById(R.id.info_btn);

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MainActivity.this).setTitle("Sample TV").setMessage("Sample TV\nVersion:4.9 Smart").setCancelable(true).show();

            }
        });

        bannerLayout = this.findViewById(R.id.banner_layout);
        // A null banner_image extra makes equals throw here. The catch only logs it, so both the
        // visibility change and the click handler are skipped.
        try {

            ImageView imageView = findViewById(R.id.banner_image);
            if (!img.equals("")) {
                bannerLayout.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(img).into(imageView);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        EditText eText = findViewById(R.id.Search_text);
        eText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filters whichever adapter matches showingCategory. The empty catch drops any
                // error, such as a missing adapter or one of the other type, so typing does not
                // stop the screen.
                try {

                    if (showingCategory) {
                        ChannelItemAdapter adp = (ChannelItemAdapter) channelList.getAdapter();
                        ChannelItemAdapter.ItemFilter filter = adp.new ItemFilter();
                        filter.filter(s);
                    } else {
                        ChannelAdapter adp = (ChannelAdapter) channelList.getAdapter();
                        ChannelFilter filter = new ChannelFilter(adp);
                        filter.filter(s);
                    }


                } catch (Exception e) {
                }

            }

        });

        eText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Send and Go so the keyboard action does nothing more; filtering already
                // happens as the text changes.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    //For submit
                    return true;
                }
                return false;
            }
        });

        // Main-category request: main=1 and the device id, with the key digits in the Time header.
        d.f.a.w.i.b_2 request = d.c.a.a.a.a_2.z0("https://" + serverHost + "/api/v4_9_tv.php");
        request.h.b("main", "1");
        request.h.b("id", deviceId);
        request.b.a("Time", String.valueOf(xorKey));
        request.a(new j<String>() {
            @Override
            public void e(d.f.a.w.l response) {

                // Decodes with the same xorKey whose digits went into this request's Time header.
                String data = xorDecode(MainActivity.this, response.a.toString());
                try {
                    JSONObject jObj = new JSONObject(data);
                    JSONArray jArry = jObj.getJSONArray("data");

                    if (jArry.length() > 0) {
                        // Starts loading main category 1 as soon as the list is non-empty, with
                        // column mode 1.
                        loadChannels(mainList.getRootView(), "1"); // request for first main category

                        for (int i = 0; i < jArry.length(); i++) {
                            String cid = jArry.getJSONObject(i).getString("cid");
                            String name = jArry.getJSONObject(i).getString("category_name");
                            String adp = jArry.getJSONObject(i).getString("adp");
                            String image = jArry.getJSONObject(i).getString("image");
                            mainItems.add(new Category(cid, name, image, adp));
                            // The adapter is pointed at the same list and redrawn after each added
                            // category.
                            mainAdapter.items = mainItems;
                            mainAdapter.notifyDataSetChanged();
                        }
                        // If data is empty and nothing throws, the loading spinner stays visible.
                        loadingLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "خطأ اثناء التحميل", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Built on the same mainItems list that the response handler fills, so later additions
        // reach the adapter through that shared list.
        mainAdapter = new MainCategoryAdapter(MainActivity.this, mainItems);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainActivity.this, 1);
        mainList.setLayoutManager(gridLayoutManager);
        mainList.setAdapter(mainAdapter);
        mainAdapter.items = mainItems;
        mainAdapter.notifyDataSetChanged();
        // Choosing a main item hides the banner and loads its sub-categories. The empty cid makes
        // loadChannels look up the id by the item's adapter position.
        mainList.setOnItemStateListener(new TvRecyclerView.a_2() {
            @Override
            public void b(View view, int position) {
                bannerLayout.setVisibility(View.GONE);
                loadChannels(view, "");
            }

            @Override
            public void a(boolean hasFocus, View itemView, int position) {
            }
        });
    }

    /**
     * Each character is XORed with the key character at the same index modulo the key length; with
     * a ten-digit key, character 12 pairs with key[2]. Applying it twice with the same key returns
     * the input, and an empty string gives an empty result.
     */
    public static String xorDecode(MainActivity mainActivity, String encoded) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; encoded.length() > i; i++) {
            stringBuilder.append((char) (encoded.charAt(i) ^ mainActivity.xorKey[i % mainActivity.xorKey.length]));
        }
        return stringBuilder.toString();
    }

    public final void loadChannels(View view, String cid) {

        // A non-empty cid comes only from the default load in onCreate and always uses column mode
        // 1. An empty cid means a list selection: this shows the spinner, switches back to
        // sub-category mode, and takes the id and column mode from mainItems at the view's
        // position.
        if (!cid.isEmpty()) {
            columnCount = 1;
        } else {
            int pos = mainList.getChildAdapterPosition(view);
            loadingLayout.setVisibility(View.VISIBLE);
            showingCategory = false;
            cid = mainItems.get(pos).id;
            String columns = mainItems.get(pos).columns;
            // Integer.valueOf throws NumberFormatException if the columns value is not a number.
            columnCount = Integer.valueOf(columns);
        }

        layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        channelList.setLayoutAnimation(layoutAnimation);

        // Filled by CategoryResponseListener and shared with the ChannelAdapter built below.
        ArrayList<Category> categoryLists = new ArrayList<>();

        d.f.a.w.i.b_2 request = d.c.a.a.a.a_2.z0("https://" + serverHost + "/api/v4_9_tv.php");
        request.h.b("main_id", cid);
        request.h.b("id", deviceId);
        request.b.a("Time", String.valueOf(xorKey));
        request.a(new CategoryResponseListener(this, categoryLists));

        channelAdapter = new ChannelAdapter(this, categoryLists, columnCount);
        GridLayoutManager gridLayoutManager = null;
        // The layout manager follows columnCount as described on that field.
        if (columnCount == 1) {
            gridLayoutManager = new GridLayoutManager(MainActivity.this, 4);
            channelList.setLayoutManager(gridLayoutManager);

        } else if (columnCount == 2) {
            AutoFitGridLayoutManager autoFitManager = new AutoFitGridLayoutManager(this);
            gridLayoutManager = autoFitManager;
            autoFitManager.context = this;
            // Replaces the 82dp default set by the constructor with the resource width.
            autoFitManager.setColumnWidth(R.dimen.column_width);
            channelList.setLayoutManager(gridLayoutManager);
        } else if (columnCount == 3) {
            gridLayoutManager = new AutoFitGridLayoutManager(this);
            channelList.setLayoutManager(gridLayoutManager);
        }

        channelList.setAdapter(channelAdapter);
        channelAdapter.categories = categoryLists;
        channelAdapter.notifyDataSetChanged();

        channelList.setOnItemStateListener(new ItemClickHandler(this));
    }

    /**
     * Switches channelList to the channels of one sub-category. The id and column mode are read
     * from the cid and adp text views inside the selected item's view, so that layout must contain
     * both, with numeric text in adp.
     */
    public final void loadCategory(View view) {
        GridLayoutManager gridLayoutManager;
        showingCategory = true;
        // Removes the sub-category views at once, before the new adapter and its data arrive.
        channelList.removeAllViewsInLayout();
        loadingLayout.setVisibility(View.VISIBLE);

        TextView cid = view.findViewById(R.id.cid);
        TextView adp = view.findViewById(R.id.adp);

        String sId = cid.getText().toString();
        int column = Integer.valueOf(adp.getText().toString());
        if (column == 1) {
            gridLayoutManager = new GridLayoutManager(MainActivity.this, 4);
            channelList.setLayoutManager(gridLayoutManager);
        } else if (column == 2) {
            gridLayoutManager = new AutoFitGridLayoutManager(this);
            channelList.setLayoutManager(gridLayoutManager);
        } else if (column == 3) {
            gridLayoutManager = new AutoFitGridLayoutManager(this);
            channelList.setLayoutManager(gridLayoutManager);
        }
        // Reuses the animation that the last loadChannels call loaded.
        channelList.setLayoutAnimation(layoutAnimation);
        ArrayList<Channel> channels = new ArrayList<>();
        d.f.a.w.i.b_2 request = d.c.a.a.a.a_2.z0("https://" + serverHost + "/api/v4_9_tv.php");
        request.h.b("cat_id", sId);
        request.h.b("id", deviceId);
        request.b.a("Time", String.valueOf(xorKey));
        request.a(new ChannelResponseListener(this, channels));

        // The column mode is passed to the adapter as well; the layout choice above covers only
        // the values 1 to 3.
        subAdapter = new ChannelItemAdapter(this, channels, column);
        channelList.setAdapter(subAdapter);
        subAdapter.items = channels;
        subAdapter.notifyDataSetChanged();
        channelList.setOnItemStateListener(new ChannelItemClickListener(this));

    }

    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks for it
     * with request code 1000 and returns false at once, without waiting for the user's answer.
     */
    public final boolean checkStoragePermission() {
        boolean granted = false;
        int permission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            granted = false;
        } else {
            granted = true;
        }

        return granted;
    }

    /**
     * From a channel grid, Back returns to the sub-category grid: it rebuilds the layout manager
     * for columnCount and reattaches the kept channelAdapter. From the sub-category grid, it asks
     * whether to exit, and ExitClickListener handles both buttons.
     */
    @Override
    public void onBackPressed() {
        if (showingCategory) {
            GridLayoutManager gridLayoutManager = null;
            if (columnCount == 1) {
                gridLayoutManager = new GridLayoutManager(MainActivity.this, 4);
                channelList.setLayoutManager(gridLayoutManager);
            } else if (columnCount == 2) {
                AutoFitGridLayoutManager autoFitManager = new AutoFitGridLayoutManager(this);
                gridLayoutManager = autoFitManager;
                autoFitManager.context = this;
                autoFitManager.setColumnWidth(R.dimen.column_width);
                channelList.setLayoutManager(gridLayoutManager);
            } else if (columnCount == 3) {
                gridLayoutManager = new AutoFitGridLayoutManager(this);
                channelList.setLayoutManager(gridLayoutManager);
            }

            channelList.setAdapter(channelAdapter);
            showingCategory = false;
        } else {
            ExitClickListener exitClickListener = new ExitClickListener(this);
            new AlertDialog.Builder(this).setMessage("هل تريد انهاء التطبيق ؟").setPositiveButton("نعم", exitClickListener).setNegativeButton("لا", exitClickListener).show();

        }
    }

    /**
     * Downloads the URL passed to execute into the public Downloads directory and hands the file
     * to a package installer. The result is the file name, or the string "error" on any failure,
     * and onPostExecute checks for that string.
     */
    public class ApkDownloadTask extends AsyncTask {
        public ProgressDialog progressDialog;
        public String fileName;
        public String downloadDir;


        @Override
        public Object doInBackground(Object[] objArr) {
            String fileUrl = (String) objArr[0];
            String downloadError = "error";
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The content length is -1 when the server does not send it, and progress updates
                // are then skipped. The bytes are read through url.openStream, which opens a
                // separate connection.
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                // Takes the last path segment: .../download/player.apk gives player.apk.
                fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
                downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                File path = new File(downloadDir);
                if (!path.exists()) {
                    path.mkdirs();
                }
                output = new FileOutputStream(downloadDir + fileName);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int read = input.read(data);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    // Gives the percentage of the known length: 512000 of 2048000 bytes is 25. The
                    // multiplication is done in long, so large files do not overflow it.
                    if (lengthOfFile > 0)
                        publishProgress(new String[]{"" + ((int) ((100 * total) / lengthOfFile))});
                    output.write(data, 0, read);
                }
                output.flush();
                output.close();
                input.close();
                return fileName;
            } catch (Exception ignored) {
                return downloadError;
            } finally {
                // Closes the streams on every path, including after an exception partway through
                // the copy.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onPostExecute(Object obj) {
            String str1 = (String) obj;
            if (!str1.equals("error")) {
                // Installing goes ahead only with storage permission already granted. Without it,
                // the APK URL is opened in a viewer instead.
                if (checkStoragePermission()) {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/");
                    File file1 = new File(file, str1);
                    // Try a file:// URI first, then a FileProvider URI, then a file:// URI with the extension's MIME type
                    if (installWithFileUri(MainActivity.this, file1)) {
                    } else {
                        if (installWithContentUri(MainActivity.this, file1)) {
                        } else {
                            try {

                                // Last resort, reached only when both helpers failed to start an
                                // activity; a failure here is ignored.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri = Uri.fromFile(file1);
                                intent.setDataAndType(fileUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file1).toString())));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }

                } else {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(playerApkUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                // After any install or viewer attempt, the activity finishes and the process
                // exits, so the dismiss below runs only on the error path.
                MainActivity.this.finish();
                System.exit(1);
            } else {
                Toast.makeText(MainActivity.this, "خطأ اثناء التحميل", Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }

        @Override
        public void onProgressUpdate(Object[] objArr) {
            String[] strArr = (String[]) objArr;
            progressDialog.setProgress(Integer.parseInt(strArr[0]));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("جارى التحميل ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        private Boolean installWithFileUri(MainActivity mainActivity, File file) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                mainActivity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Uses a content URI from the FileProvider with authority com.t4w.smartv.provider and
         * grants the receiver read access. Returns false if the file lies outside that provider's
         * paths or if no activity accepts the intent.
         */
        private Boolean installWithContentUri(MainActivity mainActivity, File file) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uriForFile = FileProvider.getUriForFile(mainActivity, "com.t4w.smartv.provider", file);
                intent.setDataAndType(uriForFile, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }


    }
}
