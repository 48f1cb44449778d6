/*
 * Dialog handler that kills the app's own process when the positive button is pressed; any other
 * button does nothing.
 */
package app.ui.channels;

import android.content.DialogInterface;
import android.os.Process;

import com.t4w.smartv.MainActivity;

public class ExitClickListener implements  DialogInterface.OnClickListener {

    public ExitClickListener(MainActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            Process.killProcess(Process.myPid());
        }
    }
}
