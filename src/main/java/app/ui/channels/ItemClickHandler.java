/*
 * Click handler that passes every row click to the activity's loadCategory with the clicked view,
 * without checking showingCategory; selection changes are ignored.
 */
package app.ui.channels;

import android.view.View;

import app.com.tvrecyclerview.TvRecyclerView;

import com.t4w.smartv.MainActivity;

public class ItemClickHandler implements TvRecyclerView.a_2 {
    public final MainActivity activity;

    public ItemClickHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void b(View itemView, int position) {
        activity.loadCategory(itemView);
    }
    @Override
    public void a(boolean isItemSelected, View itemView, int position) {
    }
}
