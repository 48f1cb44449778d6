/*
 * Checks small rules of the app without a running backend. Replies XORed with a key string must
 * decode back to the same text in both MainActivity and SplashActivity. AutoFitGridLayoutManager
 * must derive its span count from the padded space and its column width. The category and channel
 * filters must match in any case and restore the full list on empty text. NetworkChecker must
 * follow the current active network.
 */
package com.t4w.smartv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.channels.Category;
import app.ui.channels.Channel;
import app.ui.channels.ChannelAdapter;
import app.ui.channels.ChannelFilter;
import app.ui.channels.ChannelItemAdapter;
import app.ui.channels.NetworkChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * XORs each char with the key repeated cyclically. Applying it twice with the same key returns
     * the input, so the app's decoders must undo it. With a 10-char key, text index 12 uses key
     * char 12 % 10 = 2.
     */
    private static String xor(String text, String key) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return out.toString();
    }

    @Test
    public void repliesAreDecodedWithTheRequestTimeKey() {
        String json = "{\"data\":[{\"category_name\":\"أخبار\"}]}\n";
        MainActivity main = new MainActivity();
        // Each activity reads its key from its own field, so the key is set directly on an
        // instance that was never started.
        main.xorKey = "1765000000".toCharArray();
        assertEquals(json, MainActivity.xorDecode(main, xor(json, "1765000000")));
        SplashActivity splash = new SplashActivity();
        splash.key = "1765000001".toCharArray();
        assertEquals(json, SplashActivity.decrypt(splash, xor(json, "1765000001")));
    }

    /**
     * Measures and lays out a real RecyclerView at an exact size with padding 30 left, 20 top, 10
     * right and 40 bottom. The manager sees that space before the span count is read.
     */
    private int spanCount(AutoFitGridLayoutManager manager, int width, int height) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(manager);
        list.setAdapter(new ChannelAdapter(context, new ArrayList<>(), 1));
        list.setPadding(30, 20, 10, 40);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        return manager.getSpanCount();
    }

    @Test
    public void autoFitSpanCountComesFromTheSpaceAndColumnWidth() {
        AutoFitGridLayoutManager manager = new AutoFitGridLayoutManager(context);
        manager.setColumnWidth(R.dimen.column_width);
        float column = context.getResources().getDimension(R.dimen.column_width);
        // Vertical: width 1000 minus left and right padding 40 leaves 960, which is divided by the
        // column width and floored.
        assertEquals((int) Math.floor((1000 - 40) / column), spanCount(manager, 1000, 300));

        AutoFitGridLayoutManager horizontal = new AutoFitGridLayoutManager(context);
        horizontal.setOrientation(GridLayoutManager.HORIZONTAL);
        // Horizontal: height 900 minus top and bottom padding 60 leaves 840. With no column width
        // set, the manager uses 82 dp converted by the screen density.
        float defaultColumn = 82 * context.getResources().getDisplayMetrics().density;
        assertEquals((int) Math.floor((900 - 60) / defaultColumn), spanCount(horizontal, 200, 900));

        // A 50 by 50 list has room for less than one default column, and the span count is held at
        // 1.
        assertEquals(1, spanCount(new AutoFitGridLayoutManager(context), 50, 50));
    }

    @Test
    public void filtersMatchNamesAndTitlesWhateverTheCase() {
        Category news = new Category("11", "News", "", "1");
        Category sports = new Category("12", "Sports", "", "3");
        ChannelAdapter categories = new ChannelAdapter(context, new ArrayList<>(Arrays.asList(news, sports)), 1);
        ChannelFilter filter = new ChannelFilter(categories);
        // publishResults is called directly with the result of performFiltering, so no background
        // thread or looper is involved.
        filter.publishResults("sPo", filter.performFiltering("sPo"));
        assertEquals(Arrays.asList(sports), categories.categories);
        filter.publishResults("", filter.performFiltering(""));
        assertEquals(Arrays.asList(news, sports), categories.categories);

        Channel one = new Channel("111", "News One", "u1", "", "", "exo");
        Channel world = new Channel("112", "World Report", "u2", "", "", "exo");
        // A null activity is enough here because filtering never binds rows.
        ChannelItemAdapter channels = new ChannelItemAdapter(null, new ArrayList<>(Arrays.asList(one, world)), 1);
        ChannelItemAdapter.ItemFilter itemFilter = channels.new ItemFilter();
        itemFilter.publishResults("WORLD", itemFilter.performFiltering("WORLD"));
        assertEquals(Arrays.asList(world), channels.items);
        itemFilter.publishResults("", itemFilter.performFiltering(""));
        assertEquals(Arrays.asList(one, world), channels.items);
    }

    @Test
    public void networkCheckerFollowsTheActiveNetwork() {
        NetworkChecker checker = NetworkChecker.getInstance(context);
        assertTrue(checker.checkConnected());
        // The same checker instance reports false after the network is cleared, so it reads the
        // current state on each call.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(checker.checkConnected());
    }
}
