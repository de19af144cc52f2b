/*
 * Lists one project's phases, showing each phase's name, and opens the survey list for a phase
 * when its row is tapped. A phase whose enabled flag is explicitly false shows a right-to-left
 * snackbar instead and opens nothing. The project id, questioner id and questionee GUID are fixed
 * at construction and sent as extras together with the phase id. Each holder is its own click
 * listener and reads the phase stored on it during bind.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.SurveyListActivity;
import ir.belvivio.rabit.mobile.db.entities.ProjectPhase;

import java.util.Collections;
import java.util.List;

public class PhaseAdapter extends RecyclerView.Adapter<PhaseAdapter.MyViewHolder> {
    /**
     * The constructor replaces this default with the caller's list by reference, so later changes
     * to that list appear only after the adapter is notified.
     */
    private List<ProjectPhase> projectPhaseList = Collections.emptyList();
    private final long projectId;
    private final long questionerId;
    private final String questioneeGUID;


    public PhaseAdapter(List<ProjectPhase> projectPhaseList, long projectId, long questionerId, String questioneeGUID) {
        this.projectPhaseList = projectPhaseList;
        this.questionerId = questionerId;
        this.questioneeGUID = questioneeGUID;
        this.projectId = projectId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ProjectPhase projectPhase = projectPhaseList.get(position);
        holder.title.setText(projectPhase.getName());
        // Holds the same value as projectPhase.getId().
        holder.projectPhaseId = projectPhaseList.get(position).getId();
        holder.projectPhase = projectPhase;
    }

    @Override
    public int getItemCount() {
        return projectPhaseList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private TextView subtitle;
        private long projectPhaseId;

        private ProjectPhase projectPhase;


        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Boolean.FALSE.equals treats a null enabled flag as enabled, so only an explicit
            // false blocks the tap.
            if (Boolean.FALSE.equals(projectPhase.getEnabled())) {
                Application.showRTLSnackBar(v, v.getContext().getString(R.string.disabled_phase), null, null);
                return;
            }
            Intent i = new Intent(v.getContext(), SurveyListActivity.class);
            i.putExtra("questionerId", questionerId);
            // The extra key "questioneeId" carries the GUID string, so the receiving screen has to
            // read it as a String, not a long.
            i.putExtra("questioneeId", questioneeGUID);
            i.putExtra("projectId", projectId);
            // The phase id is read from the phase stored at bind time, so a recycled holder sends
            // the phase it currently shows.
            i.putExtra("phaseId", projectPhase.getId());
            v.getContext().startActivity(i);
        }
    }
}
