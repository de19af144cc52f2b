/*
 * Shows projects as cards with their name and Persian-formatted creation date, and opens a detail
 * screen for the project whose card is tapped. Rows come from an internal list that only grows
 * through add, which appends and then redraws every row. The tap handler passes the project and
 * the questioner id as intent extras and, on Lollipop or newer, starts the screen with a
 * shared-element transition on the title view.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.ProjectDetailActivity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.LinkedList;
import java.util.List;

public class ExploreProjectAdapter extends RecyclerView.Adapter<ExploreProjectAdapter.MyViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until add is first called; get(position) on a
     * LinkedList walks from one end, so the cost of each bind grows with how far the position is
     * from that end.
     */
    private List<Project> projectList = new LinkedList<>();
    private final SharedPreferences preferences;
    private final Context context;
    /**
     * Fixed at construction and passed unchanged to every detail screen opened from this list.
     */
    private final long questionerId;

    private final ServiceAPI service;

    public ExploreProjectAdapter(Context context, long questionerId) {
        this.context = context;
        this.questionerId = questionerId;
        preferences = context.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        service = ServiceGenerator.createService(ServiceAPI.class);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.explore_project_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The click listener is replaced on every bind and captures this project, so a recycled
        // holder always opens the project it currently shows.
        final Project project = projectList.get(position);
        holder.det_title.setText(project.getProjectName());
        holder.det_description.setText(project.getPersianCreatedDate());
        holder.materialCardView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ProjectDetailActivity.class);
            intent.putExtra("project", project);
            intent.putExtra("questionerId", questionerId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options;
                options =
                        ActivityOptions.makeSceneTransitionAnimation((Activity) context,
                                holder.det_title, "det_title");
                context.startActivity(intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return projectList.size();
    }

    public void add(List<Project> projects) {
        // Appends without checking for duplicates, so adding the same projects twice lists them
        // twice; notifyDataSetChanged then rebinds every row, not only the new ones.
        this.projectList.addAll(projects);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView det_title;
        private TextView det_description;
        private MaterialCardView materialCardView;

        public MyViewHolder(View view) {
            super(view);
            det_title = view.findViewById(R.id.det_title);
            det_description = view.findViewById(R.id.det_description);
            materialCardView= view.findViewById(R.id.cardView_holder);
        }
    }
}
