/*
 * Shows a list of surveys with their name, an optional description, and a different look for
 * completed ones; a tap opens DigitSurveyActivity. The constructor loads the questioner's group
 * for the project once, and a tap is refused with an error dialog when that group's edit
 * permission is explicitly false. In demo mode the intent carries the whole Survey and the project
 * title; otherwise it carries ids, the global script context and, for most project structures, a
 * newSurvey flag.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.DigitSurveyActivity;
import ir.belvivio.rabit.mobile.activities.SurveyListActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.ProjectQuestionerGroup;
import ir.belvivio.rabit.mobile.db.entities.Survey;

import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.MyViewHolder> {

    private final List<Survey> surveyList;
    private final String projectTitle;
    private final Long questionerId;
    private final Long projectId;
    private final String questioneeId;
    private final long phaseId;
    /**
     * Loaded once at construction; when null, taps are never blocked.
     */
    private final ProjectQuestionerGroup questionerGroup;
    private final boolean isDemo;


    public SurveyAdapter(List<Survey> surveyList, long questionerId, long projectId, String questioneeId, long phaseId, boolean isDemo, String projectTitle) {
        this.surveyList = surveyList;
        this.questionerId = questionerId;
        this.projectId = projectId;
        this.questioneeId = questioneeId;
        this.phaseId = phaseId;
        this.isDemo = isDemo;

        this.projectTitle = projectTitle;
        this.questionerGroup = Entity.getProjectQuestionerGroupDao().getByQuestionerIdAndProjectId(questionerId, projectId);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Survey survey = surveyList.get(position);
        holder.title.setText(survey.getSurveyName());
        // A null or empty description hides the subtitle with GONE, so it takes no space; both
        // branches set visibility because holders are recycled.
        if (survey.getSurveyDescription() != null && !survey.getSurveyDescription().equals("")) {
            holder.subtitle.setText(survey.getSurveyDescription());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Completed surveys show the borderGreen and layoutSelected views and a different
        // background colour; the else branch resets all three for recycled rows.
        if (survey.getCompleted()) {
            holder.borderGreen.setVisibility(View.VISIBLE);
            holder.layoutSelected.setVisibility(View.VISIBLE);
            holder.contentLayout.setBackgroundColor(Color.parseColor("#EFFFEC"));
        } else {
            holder.borderGreen.setVisibility(View.GONE);
            holder.layoutSelected.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Stored for onClick, which opens whatever survey the holder was last bound to.
        holder.survey = survey;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (surveyList == null)
            return 0;
        else
            return surveyList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout layoutSelected;
        FrameLayout borderGreen;
        LinearLayout contentLayout;
        public Survey survey;
        private TextView title, subtitle;
        private ImageView imageView_title;
        private MaterialCardView cardView_Container;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.imageView_title = itemView.findViewById(R.id.imageView_title);
            this.cardView_Container = itemView.findViewById(R.id.cardView_Container);
            layoutSelected = itemView.findViewById(R.id.layoutSelected);
            borderGreen = itemView.findViewById(R.id.borderGreen);
            contentLayout = itemView.findViewById(R.id.contentLayout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (questionerGroup != null) {
                // Boolean.FALSE.equals treats a null permission as allowed; only an explicit false
                // blocks the tap.
                if (Boolean.FALSE.equals(questionerGroup.getEditRespondPermission())) {
                    // The dialog is shown on the activity held in SurveyListActivity's static
                    // field, not on the row's context.
                    Application.showErrorDialog(SurveyListActivity.activity);
                    return;
                }
            }

            Intent intent = new Intent(view.getContext(), DigitSurveyActivity.class);
            // Demo mode sends the Survey object itself, so no ids or database lookup are needed.
            if (isDemo) {
                intent.putExtra("isDemo", isDemo);
                intent.putExtra("survey", survey);
                intent.putExtra("projectTitle", projectTitle);

            } else {
                intent.putExtra("surveyId", survey.getId());
                intent.putExtra("questionerId", questionerId);
                intent.putExtra("projectId", projectId);
                intent.putExtra("questioneeId", questioneeId);
                intent.putExtra("globalScriptContext", survey.getGlobalScriptContext());

                // The project is looked up on each tap and must exist, or getProjectStructure is
                // called on null.
                String projectStructure = Entity.getProjectDao().getByProjectId(projectId).getProjectStructure();
                // The newSurvey extra is added for every structure except this one fixed name;
                // equals is case-sensitive, and a null structure would throw.
                if (!projectStructure.equals("ثبت بیماری")) {
                    intent.putExtra("newSurvey", 0x01);
                }
            }
            view.getContext().startActivity(intent);
        }
    }
}
