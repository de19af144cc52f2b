/*
 * Shows the phases of one project that belong to one questioner, marking each phase enabled only
 * while the current date falls inside its start and end dates. onCreate reads the ids from the
 * intent, labels the project and wires a PhaseAdapter to the list field, which is still empty at
 * that point. onResume then refills that same list from the local database through resetFilter, so
 * the phases are reloaded every time the screen returns to the foreground.
 */
package ir.belvivio.rabit.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.PhaseAdapter;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.ProjectPhase;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.LinkedList;
import java.util.List;

public class PhaseListActivity extends ToolBarActivity {
    private long projectId;
    private long questionerId;
    private String questioneeGUID;
    private List<ProjectPhase> projectPhaseList = new LinkedList<>();
    private PhaseAdapter phaseAdapter;
    private RecyclerView mRecyclerView;
    private Handler handler = new Handler();
    private Toolbar toolbar;
    private TextView textView_Title;
    private TextView textView_SubTitle;
    private ServiceAPI serviceAPI;
    TextView projectName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionee_list);
        final ProgressDialog showProg = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        textView_Title = findViewById(R.id.textView_Title);
        textView_SubTitle = findViewById(R.id.textView_SubTitle);
        // preferences is not declared in this class, so this assigns the field inherited from
        // ToolBarActivity.
        preferences = getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        Intent intent = getIntent();
        projectName = findViewById(R.id.txtProjectName);
        // Missing extras fall back to 0 for both ids and to null for questioneeGUID; the values
        // are handed to the adapter unchanged.
        questionerId = intent.getLongExtra("questionerId", 0l);
        projectId = intent.getLongExtra("projectId", 0l);
        questioneeGUID = intent.getStringExtra("questioneeGUID");
        // The DAO is keyed by a string, so the numeric project id is converted; a missing project
        // only skips the name label below.
        Project project = Entity.getProjectDao().getEntityById(String.valueOf(projectId));

        Log.e("PhasCheck", projectId + " / " + questionerId + (project != null ? " / " + project.getProjectType() + " / " + project.getProjectStructure() : ""));

        if (project != null) {
            projectName.setText("پروژه: " + project.getProjectName());
        }
        mRecyclerView = findViewById(R.id.my_recycler_view);
        // The adapter receives the same list instance that resetFilter later clears and refills in
        // place.
        phaseAdapter = new PhaseAdapter(projectPhaseList, projectId, questionerId, questioneeGUID);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(phaseAdapter);
        phaseAdapter.notifyDataSetChanged();

        showProg.dismiss();

    }

    private void resetFilter() {

        // Clearing before adding keeps rows from piling up, since onResume runs this on every
        // return to the screen.
        projectPhaseList.clear();
        projectPhaseList.addAll(Entity.getProjectPhaseDao().getByProjectIdAndQuestionerId(projectId, questionerId));
        for (ProjectPhase item : projectPhaseList) {
            // The enabled flag is recomputed on each load, so a phase whose window opens or closes
            // while the app is running is updated on the next resume.
            item.setEnabled(checkProjectPhaseValidity(item, null));
        }
        mRecyclerView.setAdapter(phaseAdapter);
        // The adapter is reattached, and the change notification runs 500 ms later through the
        // handler created with the activity.
        handler.postDelayed(() -> phaseAdapter.notifyDataSetChanged(), 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetFilter();
    }

    // A phase is valid when today's date lies between its start and end dates
    private boolean checkProjectPhaseValidity(ProjectPhase phase, Questionee questionee) {
        // The check compares strings: with the fixed, zero-padded yyyy/MM/dd layout, character
        // order matches date order, e.g. month 02 sorts before 11 because '0' < '1'. This relies
        // on the stored phase dates using the same layout. A null start or end leaves that side
        // open, and a date equal to either bound still counts as valid.
        String currentDate = DateUtil.getDateString("yyyy/MM/dd");

        if (phase.getPersianStartDate() != null && currentDate.compareTo(phase.getPersianStartDate()) < 0) return false;
        if (phase.getPersianEndDate() != null && currentDate.compareTo(phase.getPersianEndDate()) > 0) return false;
        return true;
    }
}
