/*
 * Lists projects with name, structure, creation date and questionee count, and highlights the
 * current search term in each title. setFilter swaps in a copy of the given projects along with a
 * new search string and redraws. Tapping a row's questionee-list area opens a path list starting
 * at the first path when the project has two or more paths, and otherwise opens the plain
 * questionee list. The count and the paths come from DAO queries made on the thread that binds or
 * handles the click.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.QuestioneeListActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneePathListActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.acra.ACRA;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.MyViewHolder> {
    /**
     * Package-private; replaced by setFilter and compared with each lower-cased name in
     * onBindViewHolder.
     */
    String searchString = "";

    private List<Project> projectList = Collections.emptyList();
    private long questionerId;

    public ProjectAdapter(List<Project> projectList, long questionerId) {
        this.projectList = projectList;
        this.questionerId = questionerId;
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
        final Project project = projectList.get(position);

        Log.e("ProjectS", project.getProjectStructure());

        // Setting the plain name here also drops any highlight left from the holder's previous
        // bind.
        holder.title.setText(project.getProjectName());
        holder.subtitle.setText(project.getProjectStructure());
        holder.date.setText(project.getPersianCreatedDate());

        // One database query per bound row, run on the thread doing the binding.
        int count = Entity.getQuestioneeDao().getTotalQuestioneeCount(project.getId(), questionerId);
        // Concatenating with "" makes this the String overload; setText(int) would treat the count
        // as a resource id.
        holder.count.setText("" + count);
        // When the start date is null the field is left alone, so a recycled holder keeps the
        // projectId from its previous bind.
        if (project.getStartDate() != null) {
            holder.projectId = projectList.get(position).getId();
        }
        holder.project = project;
        // The listener is replaced on every bind and captures the current project, so a recycled
        // row opens the right project.
        holder.showQuestioneeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths come ordered by level, so index 0 is the lowest-level path and becomes the
                // starting point.
                List<QuestioneePath> paths = Entity.getQuestioneePathDao().getPathListByProjectOrderByLevel(project.getId());
                ACRA.log.e("devlog",""+paths.size());
                // With two or more paths the path screen starts at index 0 and is told the total;
                // for example, 3 paths give pathIndex 0 and totalPathCount 3. With zero or one
                // path the plain list opens.
                if (paths != null && paths.size() >= 2) {
                    Intent i = new Intent(v.getContext(), QuestioneePathListActivity.class);
                    i.putExtra("questionerId", questionerId);
                    i.putExtra("projectId", project.getId());
                    i.putExtra("pathId", paths.get(0).getId());
                    i.putExtra("pathIndex", 0);
                    i.putExtra("totalPathCount", paths.size());
                    v.getContext().startActivity(i);
                } else {
                    Intent i = new Intent(v.getContext(), QuestioneeListActivity.class);
                    i.putExtra("questionerId", questionerId);
                    i.putExtra("projectId", project.getId());
                    v.getContext().startActivity(i);
                }
            }
        });


        // Matching runs on the name lower-cased a character at a time, which keeps its length, so
        // searchString only matches if it is lower-cased too. For example, "Health Survey" searched
        // with "surv" gives startPos 7 and endPos 11, and those offsets are applied to the title
        // as displayed.
        char[] lower = project.getProjectName().toCharArray();
        for (int i = 0; i < lower.length; i++) lower[i] = Character.toLowerCase(lower[i]);
        String lowerName = new String(lower);

        // Only the first occurrence is highlighted; with no match the title stays as the plain
        // text set above.
        if (lowerName.contains(searchString)) {
            int startPos = lowerName.indexOf(searchString);
            int endPos = startPos + searchString.length();

            // Highlight the match on the title text as displayed
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.title.getText());
            spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(spanText, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public int getItemCount() {
        return projectList.size();
    }

    public void setFilter(List<Project> projects, String searchString) {
        // Copies into a new list, so later changes to the caller's list do not affect this
        // adapter.
        this.projectList = new ArrayList<>();
        projectList.addAll(projects);
        this.searchString = searchString;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private TextView subtitle;
        private TextView date;
        private long projectId;
        private TextView count;
        private Project project;
        LinearLayout showQuestioneeList;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            date = view.findViewById(R.id.createDate);
            count = view.findViewById(R.id.questioneeCount);
            showQuestioneeList = view.findViewById(R.id.showProjectQuestioneeList);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
