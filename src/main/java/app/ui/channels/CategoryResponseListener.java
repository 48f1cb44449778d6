/*
 * Turns a category list response into Category objects for the activity's channel adapter. The
 * response's a field is turned into a string, run through MainActivity.xorDecode and parsed as
 * JSON. Each element of its "data" array becomes a category read from the keys cid, category_name,
 * image and adp.
 */
package app.ui.channels;

import android.view.View;
import android.widget.Toast;

import com.t4w.smartv.MainActivity;

import d.f.a.w.j;
import d.f.a.w.l;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryResponseListener extends j<String> {
    public final MainActivity activity;
    public final ArrayList categories;

    public CategoryResponseListener(MainActivity activity, ArrayList categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public void e(l response) {
        String jsonResponse = response.a.toString();
        jsonResponse = MainActivity.xorDecode(this.activity, jsonResponse);
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            // An empty array changes nothing, so the loading layout stays visible.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = jsonArray.getJSONObject(i).getString("cid");
                    String name = jsonArray.getJSONObject(i).getString("category_name");
                    String imageUrl = jsonArray.getJSONObject(i).getString("image");
                    String columns = jsonArray.getJSONObject(i).getString("adp");
                    this.categories.add(new Category(id, name,imageUrl, columns));
                    // The adapter shares this list and is refreshed after every appended item.
                    this.activity.channelAdapter.categories = this.categories;
                    this.activity.channelAdapter.notifyDataSetChanged();
                    activity.channelList.setLayoutAnimation(activity.layoutAnimation);
                }
                this.activity.loadingLayout.setVisibility(View.GONE);
                this.activity.channelList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.loadingLayout.setVisibility(View.GONE);
            Toast.makeText(this.activity, "خطأ اثناء التحميل", Toast.LENGTH_LONG).show();
        }

    }


}
