/*
 * Dialog button handler that, whatever button id arrives, starts the activity's ApkDownloadTask on
 * MainActivity.playerApkUrl, but only when checkStoragePermission returns true.
 */
package app.ui.channels;

import android.content.DialogInterface;

import com.t4w.smartv.MainActivity;

public class DownloadClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public DownloadClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int id) {

        if (activity.checkStoragePermission()) {
            activity.new ApkDownloadTask().execute(MainActivity.playerApkUrl);
        } else if (activity.checkStoragePermission()) {
            activity.new ApkDownloadTask().execute(MainActivity.playerApkUrl);
        }
    }
}
