/*
 * Settings screen that shows the app version and offers two actions, database sync and data
 * upload, each run only when Application reports a network connection. Sync runs
 * ServiceAPIDataSyncer on a new thread with this fragment as its listener; upload runs
 * ServiceAPIDataSender on one new thread and ServiceAPIErrorSender.sendLogs on another. Listener
 * callbacks may arrive off the main thread, so every view change is posted through the handler. A
 * questionerId of -1 raises a dialog whose button opens the login screen.
 */
package ir.belvivio.rabit.mobile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.LoginActivity;
import ir.belvivio.rabit.mobile.ws.APISendDataListener;
import ir.belvivio.rabit.mobile.ws.APISyncListener;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSender;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;
import ir.belvivio.rabit.mobile.ws.log.ServiceAPIErrorSender;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingFragment extends Fragment implements APISyncListener {

    private long questionerId;

    private View view;
    private TextView textView_navigation;
    private RelativeLayout relativeLayout_SendData;
    private RelativeLayout relativeLayout_UpdateDatabase;
    CircularProgressIndicator progressIndicator;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private ProgressDialog dialog;

    /**
     * Created without a looper argument, the handler uses the looper of the thread that constructs
     * the fragment, and posted view updates run there.
     */
    Handler handler = new Handler();

    TextView textView_result;

    public static Fragment newInstance(long questionerId) {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        args.putLong("questionerId", questionerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_setting, container, false);
        questionerId = getArguments().getLong("questionerId");

        // initActivity binds the views and the dialog builder that initListeners uses, so the two
        // must stay in this order after inflation.
        initActivity();
        initNavigation();
        initListeners();

        return view;
    }

    private void initActivity() {
        alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        alertDialogBuilder.setIcon(R.drawable.logo);

        // The dialog does not stop setup; the rest of the screen is still bound after it is shown.
        if (questionerId == -1) {
            alertDialogBuilder.setMessage("لطفاً دوباره وارد نرم افزار شوید")
                    .setCancelable(false)
                    .setPositiveButton("بستن", (di, i) -> startActivity(new Intent(getActivity(), LoginActivity.class)));

            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        relativeLayout_UpdateDatabase = view.findViewById(R.id.relativeLayout_UpdateDatabase);
        relativeLayout_SendData = view.findViewById(R.id.relativeLayout_SendData);
        textView_result = view.findViewById(R.id.textView_result);
        progressIndicator = view.findViewById(R.id.circular_progress);
        progressIndicator.setMaxProgress(100);
        progressIndicator.setCurrentProgress(0);
        // The indicator counts from 0 to 100 and shows the value followed by a percent sign.
        progressIndicator.setProgressTextAdapter(currentProgress -> currentProgress + "  " + "%");
    }

    private void initNavigation() {
        try {
            textView_navigation = view.findViewById(R.id.textView_navigation);

            // If the package lookup fails, the exception is printed and the version label keeps
            // its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            textView_navigation.setText("نسخه: " + pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        // Both click handlers reuse one builder, so each call resets message, cancelable and
        // button before a new dialog is created.
        relativeLayout_UpdateDatabase.setOnClickListener(view -> {
            if (!Application.isNetworkConnected()) {
                alertDialogBuilder.setMessage("اتصال اینترنت برقرار نمی باشد. از اتصال خود به اینترنت مطمئن شوید")
                        .setCancelable(false)
                        .setPositiveButton("بستن", null);

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                sync();
            }
        });

        relativeLayout_SendData.setOnClickListener(view -> {
            if (!Application.isNetworkConnected()) {
                alertDialogBuilder.setMessage("اتصال اینترنت برقرار نمی باشد. از اتصال خود به اینترنت مطمئن شوید")
                        .setCancelable(false)
                        .setPositiveButton("بستن", null);

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                sendData();
            }
        });
    }

    private void sync() {
        // The fragment is registered as a listener before the thread starts, so beforeSyncStarted
        // can reach it.
        ServiceAPIDataSyncer.getInstance().addAPISyncListener(this);

        new Thread(() -> ServiceAPIDataSyncer.getInstance().sync(questionerId)).start();
    }

    private void sendData() {
        // Rounds to at most two decimals before parsing back, e.g. 33.3333 becomes 33.33; English
        // digits and point whatever the device's language, so parseDouble reads the text.
        final DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        new Thread(() -> {
            // The listener is added on the worker thread just before sendData on that same thread,
            // so it is in place when sending begins.
            ServiceAPIDataSender.getInstance().addAPISendDataListener(new APISendDataListener() {
                @Override
                public void onBeforeSendingDataStarted() {
                    handler.post(() -> {
                        textView_result.setVisibility(View.GONE);
                        progressIndicator.setCurrentProgress(0);
                        progressIndicator.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onAfterSendingDataFinished(double totalSurveyAnswer, double totalNumberOfNoSendedSurveyAnswers, double totalNumberOfSendedSurveyAnswers) {
                    handler.post(() -> {
                        // Zero total means nothing was pending and counts as success; unsent
                        // records with none sent means a full failure; a mix gives the partial
                        // message; otherwise all were sent.
                        if (totalSurveyAnswer == 0)
                            textView_result.setText("اطلاعات با موفقیت ارسال شد.");
                        else if (totalNumberOfNoSendedSurveyAnswers > 0) {
                            if (totalNumberOfSendedSurveyAnswers == 0) {
                                textView_result.setText("مشکلی در ارسال اطلاعات پیش آمده است. لطفا دوباره تلاش کنید. در صورت تکرار مشکل با پشتیبانی تماس بگیرید");
                            } else {
                                // The counts are doubles, so 10 records with 7 sent appear in the
                                // text as 10.0 and 7.0.
                                textView_result.setText("از مجموع " + totalSurveyAnswer + " رکورد اطلاعاتی، تعداد " + totalNumberOfSendedSurveyAnswers + " انها با موفقیت ارسال شد. لطفا برای ارسال رکورد های باقیمانده دوباره ارسال اطلاعات را انجام دهید.");
                            }
                        } else
                            textView_result.setText("اطلاعات با موفقیت ارسال شد.");

                        progressIndicator.setCurrentProgress(0);
                        progressIndicator.setVisibility(View.GONE);
                        textView_result.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onSendingDataProgress(double percent) {
                    // The percent is rounded through df, so 66.6666 becomes the text 66.67 and is
                    // set as 66.67.
                    handler.post(() -> progressIndicator.setCurrentProgress(Double.parseDouble(df.format(percent))));
                }
            });

            ServiceAPIDataSender.getInstance().sendData();
        }).start();

        // Error logs are sent on their own thread, at the same time as the data upload, and report
        // nothing back to this screen.
        new Thread(() -> ServiceAPIErrorSender.getInstance().sendLogs()).start();
    }

    @Override
    public void beforeSyncStarted() {
        handler.post(() -> {
            // A fragment that has left its activity shows no dialog.
            if (getActivity() == null) return;
            textView_result.setVisibility(View.GONE);
            dialog = ProgressDialog.show(getActivity(), "", "لطفا کمی صبر کنید ...", true);
        });
    }

    @Override
    public void afterSyncFinished(boolean syncResult) {
        handler.post(() -> {
            if (dialog != null) dialog.dismiss();
            // The result text is shown whether or not a progress dialog was shown before it.
            textView_result.setText(syncResult ? "همگام سازی با موفقیت انجام شد." : "مشکلی در همگام سازی پیش آمده است. لطفا دوباره تلاش کنید. در صورت تکرار مشکل با پشتیبانی تماس بگیرید");
            textView_result.setVisibility(View.VISIBLE);
        });
    }
}
