/*
 * Lists the saved survey responses for one project and one questionee, read from the local
 * database when the screen is created, and offers a floating button that starts SurveyListActivity
 * with the same questioner, questionee and project ids to take a new survey. Each response is
 * joined with its Survey to build a History row for HistoryAdapter. The button extends while the
 * list scrolls up or stays still and shrinks while it scrolls down.
 */
package ir.belvivio.rabit.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.HistoryAdapter;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.History;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuestioneeHistory extends AppCompatActivity {

    private Toolbar toolbar;
    List<History> histories;
    public RecyclerView recyclerView;
    public HistoryAdapter historyAdapter;
    /**
     * Both ids are static, so they are shared by every instance and reachable from other classes,
     * and they are overwritten each time this screen is created.
     */
    public static long projectId;
    public static String questioneeId;
    List<SurveyRespond> surveyResponds;
    ExtendedFloatingActionButton extendedFAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionee_history);
        toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.History);
        histories = new ArrayList<>();
        recyclerView = findViewById(R.id.questioneeHistoryList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        historyAdapter = new HistoryAdapter(histories, this);
        recyclerView.setAdapter(historyAdapter);
        // A missing projectId becomes 0 and a missing questioneeId null, and both go straight into
        // the query.
        projectId = getIntent().getLongExtra("projectId",0);
        questioneeId = getIntent().getStringExtra("questioneeId");
        surveyResponds = Entity.getSurveyRespondDao().getByProjectIdAndQuestioneeId(projectId,questioneeId);
        for (int i = 0; i < surveyResponds.size(); i++) {
            // Each response's survey must exist locally; a null survey would throw when its name
            // is read on the next line.
            Survey survey = Entity.getSurveyDao().getById(surveyResponds.get(i).getSurveyId());
            Entity.getQuestionerDao().getById(surveyResponds.get(i).getQuestionerId());
            // The questioner id goes in twice, once converted to text and once as a number.
            History history = new History(surveyResponds.get(i).getGuid(),survey.getSurveyName(),surveyResponds.get(i).getPersianCreatedDate(),surveyResponds.get(i).getQuestionerId()+"",survey.getId(),survey.getGlobalScriptContext(),surveyResponds.get(i).getQuestionerId());
            histories.add(history);
        }

        // The empty-state view is only ever shown here, never hidden again, because the list is
        // built once in onCreate.
        if(histories.size() == 0)
            findViewById(R.id.isEmpty).setVisibility(View.VISIBLE);
        // The listener uses extendedFAB, which is assigned a few lines later; this works because
        // scroll events only arrive after onCreate returns.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(dy <= 0)
                    extendedFAB.extend();
                else
                    extendedFAB.shrink();

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        historyAdapter.notifyDataSetChanged();
        extendedFAB = findViewById(R.id.extFab6);
        extendedFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestioneeHistory.this, SurveyListActivity.class);
                // The extras are read again from the launching intent rather than from the static
                // fields, with 0 as the default for both numeric ids.
                intent.putExtra("questionerId", getIntent().getLongExtra("questionerId", 0l));
                intent.putExtra("questioneeId", getIntent().getStringExtra("questioneeId"));
                intent.putExtra("projectId", getIntent().getLongExtra("projectId", 0l));
                startActivity(intent);
            }
        });


    }
}
