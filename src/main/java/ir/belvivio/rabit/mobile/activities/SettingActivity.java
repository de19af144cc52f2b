/*
 * Screen with two network actions for the current questioner: pulling fresh data from the server
 * (sync) and pushing locally stored data (send), each run only when a connection is present. Both
 * run on worker threads through the ServiceAPIDataSyncer and ServiceAPIDataSender singletons,
 * which report back through listener callbacks. Those callbacks post every view change through
 * handler, so the views are touched on the main thread. Sending also drives a circular progress
 * indicator and then shows a result text, and error logs are sent alongside on their own thread.
 * onDestroy unregisters both listeners from the singletons.
 */
package ir.belvivio.rabit.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.ws.APISendDataListener;
import ir.belvivio.rabit.mobile.ws.APISyncListener;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSender;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;
import ir.belvivio.rabit.mobile.ws.log.ServiceAPIErrorSender;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingActivity extends ToolBarActivity implements APISyncListener {

    /**
     * Read from preferences with a default of 0 when the key is absent; the value -1 triggers the
     * login prompt in initActivity.
     */
    private long questionerId;
    TextView textView_result;
    CircularProgressIndicator progressIndicator;
    private RelativeLayout relativeLayout_SendData;
    private RelativeLayout relativeLayout_UpdateDatabase;
    private TextView textView_navigation;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private ProgressDialog dialog;
    private APISendDataListener sendDataListener;
    /**
     * Created with the activity on the main thread, so runnables posted from sync and send worker
     * threads run on the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Order matters: preferences is only set inside setContentView, which initActivity reads,
        // and initListeners needs the layouts that initActivity looks up.
        initActivity();
        initNavigation();
        initListeners();

        // Hide the settings icon on this screen whenever the base class holds one.
        if (imageView_setting != null) {
            imageView_setting.setVisibility(View.GONE);
        }
    }

    private void initActivity() {
        questionerId = preferences.getLong("CURRENT_QUESTIONER_ID",0);
        // One builder serves every alert on this screen; each use sets its message and button
        // again before calling create.
        alertDialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
        alertDialogBuilder.setIcon(R.drawable.logo);
        // The prompt cannot be cancelled, and its only button starts LoginActivity; this screen
        // itself stays on the back stack.
        if(questionerId==-1){
            alertDialogBuilder.setMessage("لطفاً دوباره وارد نرم افزار شوید")
                    .setCancelable(false)
                    .setPositiveButton("بستن",(dialog, which) -> startActivity(new Intent(this, LoginActivity.class)));
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        relativeLayout_UpdateDatabase = findViewById(R.id.relativeLayout_UpdateDatabase);
        relativeLayout_SendData = findViewById(R.id.relativeLayout_SendData);
        textView_result = findViewById(R.id.textView_result);
        progressIndicator = findViewById(R.id.circular_progress);
        // Progress runs from 0 to 100, and the adapter appends "  %" to the number, so 42.5 is
        // shown as "42.5  %".
        progressIndicator.setMaxProgress(100);
        progressIndicator.setCurrentProgress(0);
        progressIndicator.setProgressTextAdapter(value -> value+"  %");
    }

    private void initNavigation() {
        try {
            textView_navigation = findViewById(R.id.textView_navigation);
            // If the package lookup fails, the stack trace is printed and the label keeps its
            // layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            textView_navigation.setText("نسخه: "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {

        // Both buttons follow the same rule: with no network they show a dismiss-only alert and
        // start nothing; otherwise they start their job.
        relativeLayout_UpdateDatabase.setOnClickListener(view -> {
            if (!Application.isNetworkConnected())
            {
                alertDialogBuilder.setMessage("اتصال اینترنت برقرار نمی باشد. از اتصال خود به اینترنت مطمئن شوید")
                        .setCancelable(false)
                        .setPositiveButton("بستن", null);
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            else {
                sync();
            }
        });

        relativeLayout_SendData.setOnClickListener(view -> {
            if (!Application.isNetworkConnected())
            {
                alertDialogBuilder.setMessage("اتصال اینترنت برقرار نمی باشد. از اتصال خود به اینترنت مطمئن شوید")
                        .setCancelable(false)
                        .setPositiveButton("بستن", null);
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            else {
                sendData();
            }
        });
    }

    private void sync() {

        // Read again from preferences, with 0 when the key is absent. The listener is added before
        // the thread starts so that beforeSyncStarted reaches this screen.
        Long questionerId = preferences.getLong("CURRENT_QUESTIONER_ID",0);
        ServiceAPIDataSyncer.getInstance().addAPISyncListener(this);
        new Thread(() -> ServiceAPIDataSyncer.getInstance().sync(questionerId)).start();
    }


    private void sendData() {

        // "##.##" keeps at most two fraction digits before the value is parsed back. For example,
        // 33.3333 becomes 33.33. US symbols give the digits and point that parseDouble reads.
        DecimalFormat f = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        // The worker thread registers a new listener and then starts sending. Keeping the listener
        // in sendDataListener lets onDestroy remove it; each press replaces the field with a new
        // listener.
        new Thread(() -> {

            ServiceAPIDataSender.getInstance().addAPISendDataListener(sendDataListener = new APISendDataListener() {

                @Override
                public void onBeforeSendingDataStarted() {
                    // Clear any earlier result and restart the indicator at 0 before progress
                    // updates arrive.
                    handler.post(() -> {
                        textView_result.setVisibility(View.GONE);
                        progressIndicator.setCurrentProgress(0);
                        progressIndicator.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onAfterSendingDataFinished(double totalToSend, double shouldBeSentAgain, double sent) {

                    handler.post(() -> {

                        // Outcome: nothing to send, or nothing left to resend, shows success;
                        // records left over with none sent shows failure; otherwise a partial
                        // message shows the counts. Because they are doubles, total 10 and sent 7
                        // appear as "10.0" and "7.0".
                        if (totalToSend == 0) {
                            textView_result.setText("اطلاعات با موفقیت ارسال شد.");
                        } else if (shouldBeSentAgain > 0) {

                            if (sent == 0) {
                                textView_result.setText("مشکلی در ارسال اطلاعات پیش آمده است. لطفا دوباره تلاش کنید. در صورت تکرار مشکل با پشتیبانی تماس بگیرید");
                            } else {
                                textView_result.setText("از مجموع " + totalToSend + " رکورد اطلاعاتی، تعداد " + sent + " انها با موفقیت ارسال شد. لطفا برای ارسال رکورد های باقیمانده دوباره ارسال اطلاعات را انجام دهید.");
                            }

                        } else {
                            textView_result.setText("اطلاعات با موفقیت ارسال شد.");
                        }

                        progressIndicator.setCurrentProgress(0);
                        progressIndicator.setVisibility(View.GONE);
                        textView_result.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onSendingDataProgress(double percentage) {
                    handler.post(() -> {
                        // Runs once per progress report; the value is rounded to two decimals, so
                        // 66.6666 is shown as 66.67.
                        progressIndicator.setCurrentProgress(Double.parseDouble(f.format(percentage)));
                    });
                }
            });

            ServiceAPIDataSender.getInstance().sendData();

        }).start();

        // Error logs are sent on a separate thread at the same time as the data, and no result
        // from them reaches this screen.
        new Thread(() -> ServiceAPIErrorSender.getInstance().sendLogs()).start();
    }

    @Override
    public void beforeSyncStarted() {

        handler.post(() -> {
            textView_result.setVisibility(View.GONE);
            // The indeterminate dialog is kept in a field because afterSyncFinished dismisses it,
            // so it relies on beforeSyncStarted having been posted first.
            dialog = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);
        });
    }

    @Override
    public void afterSyncFinished(boolean result) {

        handler.post(() -> {
            dialog.dismiss();
            // true shows the success text, false shows the failure text.
            textView_result.setText((result) ? "همگام سازی با موفقیت انجام شد." : "مشکلی در همگام سازی پیش آمده است. لطفا دوباره تلاش کنید. در صورت تکرار مشکل با پشتیبانی تماس بگیرید");
            textView_result.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onDestroy() {
        // A sync or send still running goes on; only its callbacks to this screen stop.
        ServiceAPIDataSyncer.getInstance().removeAPISyncListener(this);
        // sendDataListener is still null if no send was started on this screen.
        ServiceAPIDataSender.getInstance().removeAPISendDataListener(sendDataListener);
        super.onDestroy();
    }
}
