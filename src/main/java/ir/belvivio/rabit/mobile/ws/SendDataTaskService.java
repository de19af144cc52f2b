package ir.belvivio.rabit.mobile.ws;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ir.belvivio.rabit.mobile.Application;

public class SendDataTaskService extends Service {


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
        Log.e("RespondsTaskService:", "Started");
        // The hourly send of pending data, like ErrorLogService: both senders block on their
        // requests, so each runs on its own thread.
        if (Application.isNetworkConnected()) {
            new Thread(() -> ServiceAPIDataSender.getInstance().sendData()).start();
            new Thread(() -> ServiceAPIVoiceSender.getInstance().sendVoices()).start();
        }

        // Returns the default start mode from Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
