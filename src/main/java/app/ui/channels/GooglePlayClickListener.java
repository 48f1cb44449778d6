/*
 * Dialog button handler that opens a package's store page. It starts a VIEW intent on a market URI
 * built from packageName, using the activity passed as the first constructor argument.
 */
package app.ui.channels;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.t4w.smartv.MainActivity;

public class GooglePlayClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String packageName;

    public GooglePlayClickListener(MainActivity activity, String packageName, MainActivity context) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
