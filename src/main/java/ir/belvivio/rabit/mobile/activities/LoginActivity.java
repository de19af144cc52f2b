/*
 * Drives phone-number login with a four-digit one-time code. onCreate binds the views, seeds the
 * web-service URL, jumps straight to MainActivity when a questioner id is already stored, and
 * schedules two hourly background services. Tapping login checks the number and asks the server to
 * send a code. On success a code panel slides in with a 59-second resend timer, and confirm sends
 * the number plus the joined code to the login endpoint. A successful login stores the returned
 * token and questioner, then goToNext records the id and hands over to MainActivity, while the
 * settings button picks the web-service host from a server-supplied list.
 */
package ir.belvivio.rabit.mobile.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.LoginPackage;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.ui.DrawableTextView;
import ir.belvivio.rabit.mobile.ws.SendDataTaskService;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;
import ir.belvivio.rabit.mobile.ws.log.ErrorLogService;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves the login, confirm, resend and settings buttons by comparing the clicked view
 * with each field; the back image button and the code boxes use their own anonymous listeners
 * instead.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText txtUserName;
    private TextInputEditText txtCode;
    private MaterialCheckBox materialCheckBox;
    private RelativeLayout btnLogin;
    private ProgressBar progressBar;
    /**
     * Preferences file holding the current questioner id, mobile, token and web-service URL. It is
     * public and static, so it is reachable as LoginActivity.preferences, but only after an
     * instance's onCreate has assigned it; until then it is null.
     */
    public static SharedPreferences preferences;
    /**
     * Panel holding the four code boxes. Its visibility is the state that tells generateCode, the
     * failure handlers and onKeyDown whether the user is on the number step or the code step.
     */
    private RelativeLayout linearLayout_Code;
    private TextInputLayout userNameTextField;
    private TextView btnCodeConfirm;
    private TextView btnSendCodeAgain;
    private TextView textView_TermOfConditions;
    private TextView version_txt;
    private ConstraintLayout loginRootLayout, linearLayout_Mobile;
    private CountdownView countdownView;
    private ImageView settingBtn;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;

    /**
     * Single-character code boxes whose texts are joined in the order code1, code2, code3, code4
     * to form the code sent to the server.
     */
    EditText code1, code2, code3, code4;
    /**
     * Resend timer, replaced by a new instance on each successful generateCode and cancelled
     * whenever the code panel is dismissed.
     */
    CountDownTimer countdownTimer;
    /**
     * countDownSecond shows the remaining resend seconds and also acts as the resend gate, because
     * onClick allows a resend only when its text is exactly "00". phoneNumber echoes the number
     * the code was sent to.
     */
    TextView countDownSecond, phoneNumber;
    ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        version_txt = findViewById(R.id.version_txt);
        textView_TermOfConditions = findViewById(R.id.textView_TermOfConditions);
        txtUserName = findViewById(R.id.txtUserName);
        txtCode = findViewById(R.id.txtCode);
        btnLogin = findViewById(R.id.btnLogin);
        btnSendCodeAgain = findViewById(R.id.btnSendCodeAgain);
        btnCodeConfirm = findViewById(R.id.btnCodeConfirm);
        linearLayout_Code = findViewById(R.id.linearLayout_Code);
        loginRootLayout = findViewById(R.id.loginRootLayout);
        countdownView = findViewById(R.id.countdownView);
        materialCheckBox = findViewById(R.id.materialCheckBox);
        settingBtn = findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnCodeConfirm.setOnClickListener(this);
        btnSendCodeAgain.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);

        // Assigned before anything else here because the URL seeding, the auto-login check and
        // goToNext all read or write this file.
        preferences = getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        // A stored id of 0, which is also the default when nothing was saved, means no one is
        // logged in. goToNext writes this key after a successful login.
        Long currentQuestioner = preferences.getLong("CURRENT_QUESTIONER_ID", 0);

        String text = "من تمامی <a href='https://terms.example/rules'>قوانین و مقررات</a>" +
                " استفاده از این نرم افزار را خوانده و پذیرفته ام.";
        // Html.fromHtml turns the anchor into a clickable span. LinkMovementMethod is what makes a
        // tap on that span open the link instead of doing nothing.
        textView_TermOfConditions.setText(Html.fromHtml(text));
        textView_TermOfConditions.setMovementMethod(LinkMovementMethod.getInstance());


        // Must stay after txtUserName is bound above, because initCodeBoxes calls
        // txtUserName.requestFocus().
        initCodeBoxes();


        // The "not set" default acts as a marker for a missing key. The default host is therefore
        // written only on first run, and a host chosen later in the settings dialog is kept.
        if(preferences.getString("WEB_SERVICE_URL", "not set").equals("not set")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("WEB_SERVICE_URL", "https://panel.service.example/rest/");
            editor.apply();
        }

        alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogCustom);
        alertDialogBuilder.setIcon(R.drawable.logo);

        // Auto-login: when an id is stored, the questioner is loaded from the local DAO and
        // MainActivity is started. The finish call inside goToNext does not end this method, so
        // the service scheduling and the version label below still run.
        if (currentQuestioner != 0) {
            goToNext(Entity.getQuestionerDao().getEntityById("" + currentQuestioner));
        }
        startServices();

        try {
            // Reads versionName from this app's own package. NameNotFoundException is only logged,
            // which leaves the label as the layout defines it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_txt.setText(" نسخه : " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the code boxes and wires their behaviour. Focus listeners give the focused box the
     * selected background and reset the other three. Text watchers advance to the next box after
     * one character and step back when a box is emptied. The back image button leaves the code
     * step.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initCodeBoxes() {
        code1 = findViewById(R.id.code1);
        code2 = findViewById(R.id.code2);
        code3 = findViewById(R.id.code3);
        code4 = findViewById(R.id.code4);
        back = findViewById(R.id.back);
        txtUserName.requestFocus();

        countDownSecond = findViewById(R.id.txtCountDownSecond);
        phoneNumber = findViewById(R.id.txtPhoneNumber);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the code step: slides the panel out, lets the number be edited again and
                // clears all four boxes so a new code starts empty, then stops the resend timer.
                // onKeyDown repeats the same steps for the hardware back key.
                Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_out_left2);
                linearLayout_Code.setAnimation(animation);
                linearLayout_Code.setVisibility(View.GONE);
                txtUserName.setEnabled(true);
                code1.setText("");
                code2.setText("");
                code3.setText("");
                code4.setText("");
                countdownTimer.cancel();
            }
        });

        code1.setOnFocusChangeListener(new View.OnFocusChangeListener() { //OTPCode changed Focus event

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the box gaining focus reacts. The box losing focus is repainted when
                // another box gains focus, because each gaining box resets the other three to the
                // plain background.
                if (hasFocus) {
                    code1.setBackgroundResource(R.drawable.otp_selected);
                    code2.setBackgroundResource(R.drawable.otp_code);
                    code3.setBackgroundResource(R.drawable.otp_code);
                    code4.setBackgroundResource(R.drawable.otp_code);
                }

            }
        });
        code2.setOnFocusChangeListener(new View.OnFocusChangeListener() { //OTPCode changed Focus event

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i("OtpCode", "" + code2.getText().toString().length());

                    code2.setBackgroundResource(R.drawable.otp_selected);
                    code1.setBackgroundResource(R.drawable.otp_code);
                    code3.setBackgroundResource(R.drawable.otp_code);
                    code4.setBackgroundResource(R.drawable.otp_code);
                }

            }
        });

        code3.setOnFocusChangeListener(new View.OnFocusChangeListener() { //OTPCode changed Focus event

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i("OtpCode", "" + code2.getText().toString().length());

                    code3.setBackgroundResource(R.drawable.otp_selected);
                    code1.setBackgroundResource(R.drawable.otp_code);
                    code2.setBackgroundResource(R.drawable.otp_code);
                    code4.setBackgroundResource(R.drawable.otp_code);
                }

            }
        });
        code4.setOnFocusChangeListener(new View.OnFocusChangeListener() { //OTPCode changed Focus event

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i("OtpCode", "" + code2.getText().toString().length());

                    code4.setBackgroundResource(R.drawable.otp_selected);
                    code1.setBackgroundResource(R.drawable.otp_code);
                    code2.setBackgroundResource(R.drawable.otp_code);
                    code3.setBackgroundResource(R.drawable.otp_code);
                }

            }
        });
        code1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                        // One character moves focus on to code2. An emptied code1 keeps the focus,
                        // since there is no box before it.
                        if (code1.getText().toString().length() == 1) {
                            code2.requestFocus();
                        }
                        if (code1.getText().toString().length() == 0) {
                            code1.requestFocus();
                        }
            }
        });
        code2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing into code2 advances to code3. Deleting its character sends focus back to
                // code1, so repeated deletes walk backwards through the boxes.
                if (code2.getText().toString().length() == 1) {
                    code3.requestFocus();
                }
                if (code2.getText().toString().length() == 0) {
                    code1.requestFocus();
                }

            }
        });
        code3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same forward and backward stepping as the other boxes: filled goes to code4,
                // emptied goes back to code2.
                if (code3.getText().toString().length() == 1) {
                    code4.requestFocus();
                }
                if (code3.getText().toString().length() == 0) {
                    code2.requestFocus();
                }


            }
        });
        code4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // code4 is the last box, so once it holds any text the keyboard is hidden instead
                // of focus advancing. Emptying it returns focus to code3.
                if (code4.getText().toString().length() > 0) {
                    Application.hideKeyBoard(LoginActivity.this, code4);
                }
                if (code4.getText().toString().length() == 0) {
                    code3.requestFocus();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // The terms checkbox must be ticked before any request is made. Otherwise only a
            // snackbar is shown and nothing is sent.
            if (materialCheckBox.isChecked()) {
                progressBar.setVisibility(View.VISIBLE);
                // Disabled while the code request is in flight so repeated taps send no duplicate
                // requests. generateCode's callbacks re-enable it, and the else and catch branches
                // below do so when no request was sent.
                btnLogin.setEnabled(false);
                try {
                    if (checkMobileNumber(v)) {
                        generateCode();
                    } else {
                        btnLogin.setEnabled(true);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnLogin.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                Snackbar snackbar = Snackbar
                        .make(v, "قوانین و مقررات را قبول نکرده اید.", Snackbar.LENGTH_LONG);
                // Forces the snackbar text to right-to-left for this message. setLayoutDirection
                // exists only from API 17 (JELLY_BEAN_MR1), hence the version check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                snackbar.show();
            }
        } else if (v == btnCodeConfirm) {
            // checkCode blocks only an entirely empty code; loginRemotely then sends whatever the
            // four boxes hold.
            if (checkCode(v)) {
                loginRemotely();
            }
        } else if (v == btnSendCodeAgain) {
            // A resend is allowed only after the timer's onFinish has written "00". onTick writes
            // plain numbers such as "5" or "0", which never match, so the previous timer has
            // always finished before generateCode creates a new one.
            if (countDownSecond.getText().toString().equals("00")) {
                progressBar.setVisibility(View.VISIBLE);
                generateCode();
            } else {
                Toast.makeText(this, "لطفا تا زمان تمام شدن زمان کد تایید فعلی منتظر بمانید", Toast.LENGTH_SHORT).show();
            }
        } else if (v == settingBtn) {
            // The host list comes from the main host service, which is separate from the
            // createService used for the code and login calls.
            ServiceAPI serviceAPI = ServiceGenerator.createMainHostService(ServiceAPI.class);
            Call<List<String>> call = serviceAPI.hosts();
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    // A null body is treated as a retryable failure, and no dialog is built.
                    if (response.body() == null) {
                        Toast.makeText(LoginActivity.this, R.string.retry, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Dialog dialog = new Dialog(LoginActivity.this, R.style.FullWidth_Dialog);
                    dialog.setContentView(R.layout.dialog_select_hosts);
                    TextView txtAccept = dialog.findViewById(R.id.selectHosts_Accept);
                    TextView txtCancel = dialog.findViewById(R.id.selectHosts_Cancel);
                    Spinner spHosts = dialog.findViewById(R.id.spHosts);
                    DrawableTextView dtvClose = dialog.findViewById(R.id.selectHosts_Close);
                    // The adapter lists the server's host strings directly, so the spinner's
                    // selected item is the URL string itself.
                    ArrayAdapter<String> hostSpinnerAdapter = new ArrayAdapter<>(LoginActivity.this, R.layout.simple_hosts, response.body());
                    spHosts.setAdapter(hostSpinnerAdapter);

                    dialog.show();


                    // Preselect the currently configured host
                    for (int i = 0; i < response.body().size(); i++) {
                        // Preselects the entry equal to the stored URL. If no entry matches, the
                        // spinner stays on its first entry.
                        if (response.body().get(i).equals(preferences.getString("WEB_SERVICE_URL",
                                "https://panel.service.example/rest/"))) {
                            spHosts.setSelection(i);
                            break;
                        }
                    }

                    dtvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    txtCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();

                        }
                    });

                    txtAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (spHosts.getSelectedItem().toString().equals(
                                    preferences.getString("WEB_SERVICE_URL", "https://panel.service.example/rest/"))) {

                            }
                            // Saves the selected entry under WEB_SERVICE_URL, the same key
                            // onCreate seeds, then closes the dialog.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("WEB_SERVICE_URL", spHosts.getSelectedItem().toString());
                            editor.apply();
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {
                    t.printStackTrace();
                    // The failure message is chosen in order: no network connection, then a
                    // network with no internet, then a generic retry.
                    if (!Application.isNetworkConnected()) {
                        Toast.makeText(LoginActivity.this, R.string.internet_connection_problem,
                                Toast.LENGTH_LONG).show();
                    } else if (!Application.isInternetAvailable()) {
                        Toast.makeText(LoginActivity.this, R.string.internet_is_not_available,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.retry,
                                Toast.LENGTH_LONG).show();
                    }
                    btnCodeConfirm.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    btnSendCodeAgain.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Both alarms first fire 60 minutes from now and then every hour, using RTC_WAKEUP so they
     * wake the device. For example, a call at 10:15 fires at 11:15, 12:15 and so on. Each onCreate
     * calls this again; the PendingIntent matches the earlier one, so AlarmManager replaces the
     * existing alarm rather than adding another.
     */
    private void startServices() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 60);
        Intent sendDataServiceIntent = new Intent(this, SendDataTaskService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, sendDataServiceIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);

        // Error Service
        Intent errorServiceIntent = new Intent(this, ErrorLogService.class);
        // Request code 0 is reused, but the intents target different service classes. The two
        // PendingIntents therefore stay distinct, and neither alarm replaces the other.
        PendingIntent errorPendingIntent = PendingIntent.getService(this, 0, errorServiceIntent, 0);
        AlarmManager errorAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        errorAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, errorPendingIntent);
    }

    /**
     * Asks the server to send a code to the text in the number field. Both callbacks hide the
     * progress bar and give control back to the step the user is on.
     */
    private void generateCode() {
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        Call<Boolean> call = serviceAPI.GenerateCode(txtUserName.getText().toString());
        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                // Only a body of true counts as success. A false or null body goes to the error
                // branch.
                if (response.body() != null && response.body()) {
                    btnLogin.setEnabled(true);
                    btnCodeConfirm.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);

                    // The panel animates in only on the first successful request. On a resend it
                    // is already visible, so only the echoed number and the timer are refreshed.
                    if (linearLayout_Code.getVisibility() != View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_right);
                        linearLayout_Code.setVisibility(View.VISIBLE);
                        linearLayout_Code.setAnimation(animation);
                        txtUserName.setEnabled(false);
                        code1.requestFocus();
                        Application.showKeyBoard(LoginActivity.this);
                    }
                    phoneNumber.setText(txtUserName.getText().toString());
                    // Runs for 59000 ms with 1000 ms ticks. onTick shows millisUntilFinished /
                    // 1000, so a tick with 42500 ms left shows "42". onFinish then writes "00",
                    // which unlocks the resend.
                    countdownTimer = new CountDownTimer(59000L, 1000) {

                        public void onTick(long millisUntilFinished) {
                            countDownSecond.setText(String.valueOf(millisUntilFinished / 1000));
                        }

                        @SuppressLint("SetTextI18n")
                        public void onFinish() {
                            countDownSecond.setText("00");
                        }
                    }.start();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.retry,
                            Toast.LENGTH_LONG).show();

                    progressBar.setVisibility(View.INVISIBLE);
                    // Which control comes back depends on the step. On the code step the resend
                    // button and confirm are re-enabled; on the number step the login button that
                    // onClick disabled is.
                    if (linearLayout_Code.getVisibility() == View.VISIBLE) {
                        btnSendCodeAgain.setVisibility(View.VISIBLE);
                        btnCodeConfirm.setEnabled(true);
                    } else {
                        btnLogin.setEnabled(true);
                    }
                }


            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                t.printStackTrace();
                // The raw exception message is toasted first, followed by the classified
                // connectivity message.
                Toast.makeText(LoginActivity.this, t.getMessage(),
                        Toast.LENGTH_LONG).show();
                if (!Application.isNetworkConnected()) {
                    Toast.makeText(LoginActivity.this, R.string.internet_connection_problem,
                            Toast.LENGTH_LONG).show();
                } else if (!Application.isInternetAvailable()) {
                    Toast.makeText(LoginActivity.this, R.string.internet_is_not_available,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.retry,
                            Toast.LENGTH_LONG).show();
                }

                progressBar.setVisibility(View.INVISIBLE);
                if (linearLayout_Code.getVisibility() == View.VISIBLE) {
                    btnSendCodeAgain.setVisibility(View.VISIBLE);
                    btnCodeConfirm.setEnabled(true);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });
    }

    /**
     * Sends the typed number and the four boxes joined in order; boxes holding 1, 2, 3 and 4 give
     * "1234". Confirm stays disabled and a modal progress dialog stays up until either callback
     * dismisses it.
     */
    private void loginRemotely() {

        btnCodeConfirm.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("لطفا منتظر بمانید");
        progressDialog.show();

        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        Call<LoginPackage> call = serviceAPI.login(txtUserName.getText().toString(),
                code1.getText().toString() +
                code2.getText().toString() +
                code3.getText().toString() +
                code4.getText().toString());


        call.enqueue(new Callback<LoginPackage>() {
            @Override
            public void onResponse(Call<LoginPackage> call, Response<LoginPackage> response) {
                progressDialog.dismiss();
                // A missing body, or a body without a questioner, is reported as a wrong code. The
                // resend button is shown so the user can retry or ask for a new code.
                if (response.body() == null || response.body().getQuestioner() == null) {
                    Toast.makeText(LoginActivity.this, "کد وارد شده اشتباه است", Toast.LENGTH_LONG).show();
                    btnCodeConfirm.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    btnSendCodeAgain.setVisibility(View.VISIBLE);
                } else {
                    // The token is stored before goToNext, so it is already in preferences when
                    // MainActivity starts. The questioner is upserted locally so the auto-login in
                    // onCreate can load it by id on a later launch.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("CURRENT_QUESTIONER_WS_PASS", response.body().getJwToken());
                    editor.apply();
                    Entity.getQuestionerDao().insertOrUpdate(response.body().getQuestioner());
                    btnCodeConfirm.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    goToNext(response.body().getQuestioner());
                }
            }

            @Override
            public void onFailure(Call<LoginPackage> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                if (!Application.isNetworkConnected()) {
                    Toast.makeText(LoginActivity.this, R.string.internet_connection_problem,
                            Toast.LENGTH_LONG).show();
                } else if (!Application.isInternetAvailable()) {
                    Toast.makeText(LoginActivity.this, R.string.internet_is_not_available,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.retry,
                            Toast.LENGTH_LONG).show();
                }
                btnCodeConfirm.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                btnSendCodeAgain.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Looks up a questioner saved on this device by the typed mobile. If one is found, it resets
     * the login controls and moves on without contacting the server; it returns false when none is
     * stored.
     */
    private boolean loginLocally() {
        Questioner questioner = Entity.getQuestionerDao().getByMobile(txtUserName.getText().toString());
        if (questioner != null) {
            progressBar.setVisibility(View.INVISIBLE);
            btnLogin.setEnabled(true);
            goToNext(questioner);
            return true;
        }
        return false;
    }

    /**
     * Accepts an 11-character value starting with 0, after rewriting "+98" to "0". For example,
     * "+989000000000" becomes "09000000000" and passes, while "9000000000" fails for lacking the
     * leading 0. Only the length and the first character are checked, not that every character is
     * a digit.
     */
    private boolean checkMobileNumber(View view) {
        String mobile = txtUserName.getText().toString();
        if (mobile.startsWith("+98")) {
            mobile = mobile.replace("+98", "0");
        }
        if (mobile.isEmpty() || !mobile.startsWith("0") || mobile.length() != 11) {
            Snackbar snackbar = Snackbar
                    .make(view, getResources().getString(R.string.error_fill_user_mobile), Snackbar.LENGTH_LONG);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            snackbar.show();
            return false;
        }
        return true;
    }

    /**
     * Rejects only a fully empty code. A partial entry such as "12" in the first two boxes passes
     * here and is sent as it is.
     */
    private boolean checkCode(View view) {
        String code = code1.getText().toString() + code2.getText().toString() +
                code3.getText().toString() + code4.getText().toString();
        if (code.isEmpty()) {
            Snackbar snackbar = Snackbar
                    .make(view, getResources().getString(R.string.error_fill_code), Snackbar.LENGTH_LONG);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            snackbar.show();
            return false;
        }
        return true;
    }

    /**
     * Records the questioner's id and mobile so the next onCreate can skip login. It then starts
     * MainActivity with the id as the questionerId extra and finishes this activity, so pressing
     * back in MainActivity does not return here.
     */
    private void goToNext(Questioner questioner) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("CURRENT_QUESTIONER_ID", questioner.getId());
        editor.putString("CURRENT_QUESTIONER_MOBILE", questioner.getMobile());
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("questionerId", questioner.getId());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On the code step, back returns to the number step with the same reset as the back image
     * button and consumes the key. On the number step it finishes the activity and still passes
     * the key on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (linearLayout_Code.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_out_left2);
                linearLayout_Code.setAnimation(animation);
                linearLayout_Code.setVisibility(View.GONE);
                txtUserName.setEnabled(true);
                code1.setText("");
                code2.setText("");
                code3.setText("");
                code4.setText("");
                countdownTimer.cancel();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
