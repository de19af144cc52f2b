/*
 * Binds each History row to the two text views of a survey_row and remembers that History in the
 * row's holder. A tap builds an intent for DigitSurveyActivity from the remembered History plus
 * the project and questionee ids that QuestioneeHistory keeps in static fields. Those fields must
 * already hold the current screen's values when a row is tapped.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.DigitSurveyActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneeHistory;
import ir.belvivio.rabit.mobile.db.entities.History;

import java.util.List;

/**
 * Lists a questionee's stored responses (survey name and date). A tap reopens that response in
 * DigitSurveyActivity by its guid.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private final List<History> histories;
    private final Context context;

    public HistoryAdapter(List<History> histories, Context context) {
        this.histories = histories;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.survey_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        History history = histories.get(position);
        holder.title.setText(history.getName());
        holder.subtitle.setText(history.getDate());
        // Rebinding a recycled holder replaces this, so a tap always opens the History now shown
        // in that row.
        holder.history = history;
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title, subtitle;
        History history;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener(this);
        }

        /**
         * The project and questionee are those of the history screen that lists this row.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), DigitSurveyActivity.class);
            // The extras carry the guid and script context of the stored response, not a blank
            // survey.
            intent.putExtra("newSurvey", 0);
            intent.putExtra("Guid", history.getGuid());
            intent.putExtra("globalScriptContext", history.getGlobalScriptContext());
            // Cast to long so that getLongExtra reads these values; an int extra would come back
            // as the default instead.
            intent.putExtra("surveyId", (long) history.getSurveyId());
            intent.putExtra("questionerId", (long) history.getQuestionerId());
            // Static values of QuestioneeHistory, not fields of the History row.
            intent.putExtra("projectId", QuestioneeHistory.projectId);
            intent.putExtra("questioneeId", QuestioneeHistory.questioneeId);
            view.getContext().startActivity(intent);
        }
    }
}
