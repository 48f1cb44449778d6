/*
 * Handles row clicks. Until showingCategory is true, it asks the activity to load the clicked
 * category. After that, it launches the configured external player for the clicked channel. The
 * channel's url, player and agent are read from text views in the clicked row, so the row layout
 * must contain those ids.
 */
package app.ui.channels;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.com.tvrecyclerview.TvRecyclerView;

import com.t4w.smartv.R;
import com.t4w.smartv.MainActivity;

public class ChannelItemClickListener implements TvRecyclerView.a_2 {
    public final MainActivity activity;

    public ChannelItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(View itemView, int position) {

        if (!activity.showingCategory) {
            activity.loadCategory(itemView);

        } else {
            TextView urls = itemView.findViewById(R.id.url);
            TextView players = itemView.findViewById(R.id.player);
            TextView agents = itemView.findViewById(R.id.agent);


            // With an empty defaultPlayer, a channel click does nothing.
            if (!activity.defaultPlayer.isEmpty()) {
                String packageName = activity.defaultPlayer;
                boolean isInstalled = false;
                try {
                    // If getPackageInfo throws NameNotFoundException, the player is not installed.
                    PackageManager pm = activity.getPackageManager();
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    isInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (isInstalled) {
                    // The explicit target is the player package plus the fixed
                    // ".view.MainActivity" suffix; the extras carry the row's values under the
                    // keys player, url and agent.
                    String className = activity.defaultPlayer + ".view.MainActivity";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(packageName);
                    intent.setClassName(packageName, className);
                    intent.putExtra("player", players.getText().toString());
                    intent.putExtra("url", urls.getText().toString());
                    intent.putExtra("agent", agents.getText().toString());
                    activity.startActivityForResult(intent, 0);
                } else {
                    // Without the player installed, a dialog offers two buttons, the positive one
                    // handled by GooglePlayClickListener and the negative one starting a direct
                    // download through DownloadClickListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle("Important ");
                    builder.setMessage("يجب عليك تحميل تطبيق مشغل الفيديوهات  لتشغيل القنوات . ");

                    builder.setPositiveButton("تحميل من جوجل بلاى", new GooglePlayClickListener(activity, packageName, activity))
                            .setNegativeButton("تحميل مباشر", new DownloadClickListener(activity));

                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void a(boolean isItemSelected, View itemView, int position) {

    }
}
