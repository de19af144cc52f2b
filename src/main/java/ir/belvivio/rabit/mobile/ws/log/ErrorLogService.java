/*
 * Starts an upload of stored error logs on each start command while the network is connected, on a
 * new thread so the start returns at once.
 */
package ir.belvivio.rabit.mobile.ws.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ir.belvivio.rabit.mobile.Application;

public class ErrorLogService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("RespondsTaskService:", "Destroyed");

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ErrorLogService:", "Started");
        // A start during a running upload adds nothing, since the sender returns early then.
        if (Application.isNetworkConnected())
            new Thread(() -> ServiceAPIErrorSender.getInstance().sendLogs()).start();
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
