/*
 * Turns a channel list response into Channel objects for the activity's sub adapter. The
 * response's a field is turned into a string, run through MainActivity.xorDecode and parsed as
 * JSON. Each element of its "data" array is appended to the shared channels list.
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

public class ChannelResponseListener extends j<String> {
    public final MainActivity activity;
    public final ArrayList channels;

    public ChannelResponseListener(MainActivity activity, ArrayList channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public void e(l response) {
        String jsonResponse = response.a.toString();
        jsonResponse = MainActivity.xorDecode(this.activity, jsonResponse);
        try {
            JSONObject jsonObj = new JSONObject(jsonResponse);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                String title = jsonArray.getJSONObject(i).getString("channel_title");
                String imageUrl = jsonArray.getJSONObject(i).getString("channel_thumbnail");
                String url = jsonArray.getJSONObject(i).getString("channel_url");
                String player = jsonArray.getJSONObject(i).getString("video_player");
                // agent is optional: a missing key leaves it empty instead of failing the whole
                // list.
                String agent = "";
                try {
                    agent = jsonArray.getJSONObject(i).getString("agent");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Arguments follow Channel's constructor order, with url before the thumbnail.
                channels.add(new Channel(id, title, url, imageUrl, agent,player));
                // The adapter points at the same shared list and is refreshed after every item.
                this.activity.subAdapter.items =this.channels;
                this.activity.subAdapter.notifyDataSetChanged();
                activity.channelList.setLayoutAnimation(activity.layoutAnimation);
            }
            // There is no empty check here, so an empty array still hides the loader and shows the
            // list.
            this.activity.loadingLayout.setVisibility(View.GONE);
            this.activity.channelList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.loadingLayout.setVisibility(View.GONE);
            Toast.makeText(this.activity, "خطأ اثناء التحميل", Toast.LENGTH_LONG).show();
        }

    }


}
