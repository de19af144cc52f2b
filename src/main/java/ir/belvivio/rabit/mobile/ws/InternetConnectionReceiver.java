/*
 * For each broadcast delivered to it, looks up the connectivity service, reads the active network
 * info and writes a fixed error-level log line.
 */
package ir.belvivio.rabit.mobile.ws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetConnectionReceiver extends BroadcastReceiver {
    /**
     * A public no-argument constructor lets the system instantiate the receiver.
     */
    public InternetConnectionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        Log.e("YourTag", "inside InternetConnectionReceiver");
    }
}
