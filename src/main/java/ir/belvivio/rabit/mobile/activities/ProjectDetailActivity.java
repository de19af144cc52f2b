/*
 * Shows the details of one project received as a serializable intent extra and offers three
 * actions: opening its surveys in demo mode, sending a membership request for the current
 * questioner after a confirmation dialog, and opening a chat about the project. The network
 * actions go through a Retrofit ServiceAPI created in onCreate and run asynchronously, so their
 * results arrive in callbacks that show toasts or start ChatActivity. The project and questionerId
 * fields set in onCreate are read later by every action, including those callbacks.
 */
package ir.belvivio.rabit.mobile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class ProjectDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private Project project;
    private long questionerId;

    private SharedPreferences preferences;

    private TextView det_title;
    private TextView det_structure;
    private TextView det_startDate;
    private TextView det_endDate;
    private AppCompatImageView expandedImage;

    private MaterialButton button_demo;
    private MaterialButton button_request;
    private MaterialButton button_message;

    private ServiceAPI service;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content transitions have to be requested on the window before setContentView adds any
        // content, which is why this block runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }

        preferences = getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        service = ServiceGenerator.createService(ServiceAPI.class);

        setContentView(R.layout.activity_project_detail);

        toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        project = (Project) getIntent().getSerializableExtra("project");
        // -1 marks a missing questioner id; any id passed in the intent replaces it.
        questionerId = getIntent().getLongExtra("questionerId", -1l);

        alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        alertDialogBuilder.setIcon(R.drawable.logo);

        // Without a questioner the user gets a non-cancelable prompt whose only button opens
        // LoginActivity; onCreate still continues and fills in the screen below.
        if (questionerId == -1l) {
            alertDialogBuilder.setMessage("لطفاً دوباره وارد نرم افزار شوید")
                    .setCancelable(false)
                    .setPositiveButton("بستن",
                            (dialog, which) -> {
                                startActivity(new Intent(ProjectDetailActivity.this, LoginActivity.class));
                            });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        det_title = findViewById(R.id.det_title);
        det_structure = findViewById(R.id.det_structure);
        det_startDate = findViewById(R.id.det_startDate);
        det_endDate = findViewById(R.id.det_endDate);

        button_demo = findViewById(R.id.button_demo);
        button_request = findViewById(R.id.button_request);
        button_message = findViewById(R.id.button_message);

        expandedImage = findViewById(R.id.expandedImage);

        // nextInt(5) yields 0 to 4 and % 4 folds 4 back to 0, so header_01 is picked two times in
        // five and each other header one time in five.
        switch (new Random().nextInt(5) % 4) {
            case 0:
                expandedImage.setImageResource(R.drawable.header_01);
                break;
            case 1:
                expandedImage.setImageResource(R.drawable.header_02);
                break;
            case 2:
                expandedImage.setImageResource(R.drawable.header_03);
                break;
            case 3:
                expandedImage.setImageResource(R.drawable.header_04);
                break;
        }

        // The project extra is required here: if it is absent, project is null and these calls
        // throw.
        det_title.setText(project.getProjectName());
        det_structure.setText(String.format("نوع پروژه: %s", project.getProjectStructure()));
        det_startDate.setText("تاریخ شروع: " + project.getStartDate());
        det_endDate.setText("تاریخ پایان: " + project.getEndDate());

        button_demo.setOnClickListener(view -> showDemo(project));
        button_request.setOnClickListener(view -> sendRequest(project));
        button_message.setOnClickListener(view -> startChat(project));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_back) {
            onBackPressed();
        }

        // Every menu item is reported as handled, but only menu_back triggers navigation.
        return true;
    }

    private void startChat(Project project) {
        // Chat opens whether or not the lookup succeeds: a failed call passes null, and Retrofit's
        // body() is null for an unsuccessful HTTP response, so both cases start a fresh
        // conversation.
        service.getConversationOfProject(project.getId(), questionerId).enqueue(new retrofit2.Callback<Conversation>() {
            @Override
            public void onResponse(Call<Conversation> call, Response<Conversation> response) {
                startConversation(response.body());
            }

            @Override
            public void onFailure(Call<Conversation> call, Throwable t) {
                startConversation(null);
            }
        });
    }

    private void showDemo(Project project) {

        // The demo path sets isDemo and passes the project's survey list and name instead of any
        // questioner or questionee ids.
        Intent intent = new Intent(this, SurveyListActivity.class);
        intent.putExtra("isDemo", true);
        intent.putExtra("surveyList", project.getSurveyList());
        intent.putExtra("projectTitle", project.getProjectName());
        startActivity(intent);

    }

    private void sendRequest(Project project) {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle("درخواست همکاری در پروژه")
                .setMessage("آیا برای ارسال درخواست همکاری در پروژه " + project.getProjectName() + " مطمئن هستید؟")
                .setIcon(R.drawable.logo)
                .setPositiveButton("بله", (dialog, which) -> {
                    // The request is sent only after the user confirms with the positive button;
                    // the negative button just closes the dialog.
                    service.ProposeMembershipByQuestioner(project.getId(), questionerId).enqueue(new retrofit2.Callback<Boolean>() {
                        @Override
                        public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                            // Success requires a non-null true body; false, null or an error
                            // status all fall through to the retry message.
                            if (response.body() != null && response.body()) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), R.string.retry, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(Call<Boolean> call, Throwable t) {
                            t.printStackTrace();
                            // Failures are classified in order: no network connection first, then
                            // a connection without internet access, and only otherwise a generic
                            // retry.
                            if (!Application.isNetworkConnected())
                                Toast.makeText(getApplicationContext(), R.string.internet_connection_problem, Toast.LENGTH_LONG).show();
                            else if (!Application.isInternetAvailable())
                                Toast.makeText(getApplicationContext(), R.string.internet_is_not_available, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getApplicationContext(), R.string.retry, Toast.LENGTH_LONG).show();
                        }
                    });
                })
                .setNegativeButton("خیر", null)
                .show();
    }

    private void startConversation(Conversation conversation) {
        // A null conversation from startChat is replaced by an empty one so the chat can still
        // start.
        if (conversation == null) conversation = new Conversation();
        Intent intent = new Intent(this, ChatActivity.class);
        // Project and questioner fields are always overwritten from this activity's project field
        // and questionerId, so ChatActivity receives them even when the server returned nothing.
        conversation.setProjectId(project.getId());
        conversation.setProjectName(project.getProjectName());
        conversation.setProjectOwnerId(project.getUserId());
        conversation.setQuestionerId(questionerId);
        conversation.setUserName(project.getUserFullName());
        intent.putExtra("conversation", conversation);

        startActivity(intent);
    }
}
