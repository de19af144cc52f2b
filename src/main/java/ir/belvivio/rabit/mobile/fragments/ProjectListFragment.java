package ir.belvivio.rabit.mobile.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.ProjectAdapter;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.ws.APISyncListener;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;
import ir.belvivio.rabit.mobile.ws.log.ServiceAPIErrorSender;

import java.util.ArrayList;
import java.util.List;

public class ProjectListFragment extends Fragment implements APISyncListener {

    private RecyclerView mRecyclerView;

    private ProjectAdapter mAdapter;

    private ProgressDialog dialog;

    private Handler handler = new Handler();

    private long questionerId;

    List<Project> projects;

    EditText searchView ;

    /**
     * The id is kept in the arguments bundle, so a fragment made again by the system reads it too.
     */
    public static Fragment newInstance(long questionerId) {
        Bundle args = new Bundle();
        ProjectListFragment fragment = new ProjectListFragment();
        args.putLong("questionerId", questionerId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_project_list, container, false);
        questionerId = getArguments().getLong("questionerId");

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Uses the container's context, so container must be non-null here.
        LinearLayoutManager layoutManagerList = new LinearLayoutManager(container.getContext());

        mRecyclerView.setLayoutManager(layoutManagerList);

        projects = new ArrayList<>();

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(defaultItemAnimator);

        searchView = rootView.findViewById(R.id.searchView);

        // Registered before the sync starts so beforeSyncStarted and afterSyncFinished reach this
        // fragment; removed again in onDestroyView.
        ServiceAPIDataSyncer.getInstance().addAPISyncListener(this);

        // Online, the list loads in afterSyncFinished once the background sync ends; offline, it
        // loads from the local database now.
        if (Application.isNetworkConnected()) {
            new Thread(() -> ServiceAPIDataSyncer.getInstance().sync(questionerId)).start();
            new Thread(() -> ServiceAPIErrorSender.getInstance().sendLogs()).start();
        } else
            load();

        // Runtime permissions apply only above API 22; request code 101 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            if (!checkIfAlreadyHavePermission())
                requestForSpecificPermission();

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters the full projects list, not the adapter's contents, so deleting
                // characters widens the results again. Before load() sets mAdapter (online, until
                // the sync ends; a restored search box sets its text that early) there is nothing
                // to filter.
                if (mAdapter == null) return;
                List<Project> filteredProjects =filter(projects,searchView.getText().toString());
                mAdapter.setFilter(filteredProjects,searchView.getText().toString());
            }
        });

        return rootView;

    }

    @Override
    public void onDestroyView() {
        ServiceAPIDataSyncer.getInstance().removeAPISyncListener(this);
        if (dialog != null) dialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Case-insensitive substring match on project name that keeps the input order; an empty query
     * keeps every item, and names must be non-null.
     */
    public static List<Project> filter(List<Project> items, String query) {
        query = query.toLowerCase();

        final List<Project> filteredItems = new ArrayList<>();

        for (Project item : items) {
            final String text = item.getProjectName().toLowerCase();
            if (text.contains(query)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    @Override
    public void beforeSyncStarted() {
        // Posted through handler because sync callbacks may arrive on a background thread, while
        // the dialog must be built on the handler's thread; by then the fragment may have left
        // its activity (one the system made again after a rotation is replaced at once).
        handler.post(() -> {
            if (getContext() != null) dialog = ProgressDialog.show(getContext(), "", "لطفا کمی صبر کنید ...", true);
        });
    }

    @Override
    public void afterSyncFinished(boolean isSucceeded) {
        // Posts run in order, so the dialog from beforeSyncStarted exists by the time it is
        // dismissed here; a fragment that has left its activity has nothing to show.
        handler.post(() -> {
            if (getContext() == null) return;
            load();
            dialog.dismiss();
            if (!isSucceeded) Toast.makeText(getActivity(), "اشکال در همگام سازی", Toast.LENGTH_LONG).show();
        });
    }

    public void load() {
        // This loop only logs; the projects shown are the ones loaded next, filtered by questioner
        // id.
        for (Entity entity : Entity.getProjectDao().getList()) {
            Project project = (Project) entity;
            Log.e("Tracer", project.getProjectName());
            Log.e("ProjectType", project.getProjectType());
        }
        projects=Entity.getProjectDao().getByQuestionerId(questionerId);
        // A new adapter on every load discards any filter that was applied earlier.
        mAdapter = new ProjectAdapter(projects, questionerId);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private boolean checkIfAlreadyHavePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The result of the storage permission request is not acted on, whether granted or
            // denied.
            case 101:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
