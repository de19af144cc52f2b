/*
 * Shows a paged, searchable list of the responds stored in the local database for one questionee
 * path. The rows are scoped by the project, questioner, path and parent respond guid that arrive
 * in the intent. onCreate reads those extras and loads the path, plus its parent path or the
 * project, for the toolbar. It wires a bottom sheet that hides the floating button while the sheet
 * is expanded, and attaches an empty adapter and Paginate to the recycler view. resetFilter runs
 * on every onResume and fills page zero, filter swaps in search-pattern queries, and onLoadMore
 * appends later pages in whichever mode filterMode records.
 */
package ir.belvivio.rabit.mobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.paginate.Paginate;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.QuestioneePathAdapter;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePath;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class QuestioneePathListActivity extends ToolBarActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, Paginate.Callbacks {
    /**
     * Used only as the span size of Paginate's loading row; the list itself uses a linear layout
     * manager.
     */
    private static final int GRID_SPAN = 3;

    QuestioneePath questioneePath;
    private String queryText;

    private Toolbar toolbar;
    private QuestioneePathAdapter adapter;
    private RecyclerView mRecyclerView;
    private ServiceAPI serviceAPI;

    private RelativeLayout bottom_sheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private ExtendedFloatingActionButton floating_action_button;

    protected boolean addLoadingRow = true;
    /**
     * Starts above one so onCreate builds Paginate; filter and resetFilter then overwrite it with
     * the real page count.
     */
    protected int totalPages = 20;
    /**
     * How close to the end of the list the user must scroll, in items, before Paginate calls
     * onLoadMore.
     */
    protected int threshold = 1;

    private Integer totalPathRespondCount = 0;
    /**
     * Zero-based index of the last page fetched; queries use offset pageSize * pageNumber, so page
     * 2 starts at row 16 with pageSize 8.
     */
    private int pageNumber = 0;
    private int pageSize = 8;
    private int pathId;
    private boolean loading = false;
    private Paginate paginate;
    private Handler handler = new Handler();

    private List<QuestioneePathRespond> pathRespondList;

    private long projectId;
    private long questionerId;
    private String parentRespondGuid;

    /**
     * Tells onLoadMore whether later pages must repeat the search pattern in queryText or use the
     * unfiltered query.
     */
    private boolean filterMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_questionee_list);

        // Spans the synchronous setup below and is dismissed at the end of onCreate.
        final ProgressDialog progress = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);

        toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        preferences = getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        Intent intent = getIntent();

        questionerId = intent.getLongExtra("questionerId", 0);
        projectId = intent.getLongExtra("projectId", 0);
        pathId = intent.getIntExtra("pathId", 0);
        parentRespondGuid = intent.getStringExtra("parentRespondGuid");
        int pathIndex = intent.getIntExtra("pathIndex", 0);
        int pathTotal = intent.getIntExtra("totalPathCount", 0);

        // The DAO looks the path up by the string form of the int path id; the title, parent id
        // and survey json used later all come from this entity.
        questioneePath = Entity.getQuestioneePathDao().getEntityById(String.valueOf(pathId));

        bottom_sheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        // The sheet starts collapsed, so the floating button begins visible.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // The button is hidden only in the fully expanded state; dragging, settling and
                // collapsed states all show it.
                if (newState != BottomSheetBehavior.STATE_EXPANDED) {
                    floating_action_button.setVisibility(View.VISIBLE);
                } else {
                    floating_action_button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Tapping the expanded sheet collapses it and brings the button back, the same steps
        // onBackPressed takes.
        bottom_sheet.setOnClickListener(view -> {

            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                floating_action_button.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        floating_action_button = findViewById(R.id.floating_action_button);

        floating_action_button.setOnClickListener(v -> addQuestioneePath());

        QuestioneePath parentPath = null;

        // A parent path is loaded only when one is set; its title then replaces the project name
        // as the subtitle.
        if (questioneePath.getParentId() != null) {
            parentPath = Entity.getQuestioneePathDao().getEntityById(String.valueOf(questioneePath.getParentId()));
        }

        Project project = Entity.getProjectDao().getEntityById("" + projectId);

        Objects.requireNonNull(getSupportActionBar()).setTitle(questioneePath.getTitle());

        if (parentPath == null) {
            Objects.requireNonNull(getSupportActionBar()).setSubtitle("پروژه: " + project.getProjectName());
        } else {
            Objects.requireNonNull(getSupportActionBar()).setSubtitle(parentPath.getTitle());
        }

        // Starts with no rows; real data arrives when onResume calls resetFilter right after
        // onCreate.
        adapter = new QuestioneePathAdapter(Collections.EMPTY_LIST, questionerId, questioneePath, this, pathIndex, pathTotal, bottomSheetBehavior, bottom_sheet);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Always true here because totalPages still holds its initial 20 when onCreate runs.
        if (totalPages > 1) {
            paginate = Paginate.with(mRecyclerView, this)
                    .setLoadingTriggerThreshold(threshold)
                    .addLoadingListItem(addLoadingRow)
                    .setLoadingListItemCreator(null)
                    .setLoadingListItemSpanSizeLookup(() -> GRID_SPAN)
                    .build();
        }

        progress.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_questionee_list_activity, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.optionMenu_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("جستجو ...");

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Typing alone does not filter; only a submitted query does.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);
        return false;
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded sheet and leaves the activity only when the sheet is
        // not expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            floating_action_button.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onClose() {
        // Closing the search view drops the pattern and reloads the unfiltered first page.
        resetFilter();
        return false;
    }

    /**
     * Restarts at page zero with a SQL LIKE pattern wrapping the query in wildcards, then counts
     * all matches to set totalPages.
     */
    private void filter(String query) {

        filterMode = true;

        queryText = query;

        pageNumber = 0;

        pathRespondList = Entity.getQuestioneePathRespondDao().getByProjectIdAndQuestionerIdAndPathId(
                projectId,
                questionerId,
                pathId,
                parentRespondGuid,
                "%" + query + "%",
                pageSize,
                pageSize * pageNumber);

        totalPathRespondCount = Entity.getQuestioneePathRespondDao().getTotalPathRespondCount(
                projectId,
                questionerId,
                pathId,
                parentRespondGuid,
                "%" + query + "%");

        adapter.setPathResponds(pathRespondList);

        // Rounds up so a partial last page counts; 17 matches with pageSize 8 gives ceil(2.125) =
        // 3 pages.
        totalPages = (int) Math.ceil(((double) totalPathRespondCount / pageSize));

        // The handler was created on the main thread, so the delayed refresh runs there about half
        // a second later.
        handler.postDelayed(() -> adapter.notifyDataSetChanged(), 500);
    }

    /**
     * Same steps as filter but with the unfiltered queries; it also clears filterMode so
     * onLoadMore stops using queryText.
     */
    private void resetFilter() {

        filterMode = false;

        pageNumber = 0;

        pathRespondList = Entity.getQuestioneePathRespondDao().getByProjectIdAndQuestionerIdAndPathId(
                projectId,
                questionerId,
                pathId,
                parentRespondGuid,
                pageSize,
                pageSize * pageNumber);

        totalPathRespondCount = Entity.getQuestioneePathRespondDao().getTotalPathRespondCount(
                projectId,
                questionerId,
                pathId,
                parentRespondGuid);

        // With no responds this gives 0, and hasLoadedAllItems then reports everything loaded.
        totalPages = (int) Math.ceil(((double) totalPathRespondCount / pageSize));

        adapter.setPathResponds(pathRespondList);

        handler.postDelayed(() -> adapter.notifyDataSetChanged(), 500);
    }

    @Override
    public void onLoadMore() {
        Log.e("Paginate", "onLoadMore");
        // The DAO call below is synchronous, so isLoading can only see true while this method is
        // running.
        loading = true;
        // Advancing first makes the offset point at the next unread page, e.g. from page 0 to
        // offset 8.
        pageNumber = pageNumber + 1;

        List<QuestioneePathRespond> objects;

        if (filterMode) {
            objects = Entity.getQuestioneePathRespondDao().getByProjectIdAndQuestionerIdAndPathId(
                    projectId,
                    questionerId,
                    pathId,
                    parentRespondGuid,
                    "%" + queryText + "%",
                    pageSize,
                    pageSize * pageNumber);
        } else {
            objects = Entity.getQuestioneePathRespondDao().getByProjectIdAndQuestionerIdAndPathId(
                    projectId,
                    questionerId,
                    pathId,
                    parentRespondGuid,
                    pageSize,
                    pageSize * pageNumber);
        }

        // Appends to the list the adapter returns rather than replacing it, so earlier pages stay
        // on screen.
        adapter.getPathResponds().addAll(objects);
        handler.postDelayed(() -> adapter.notifyDataSetChanged(), 500);

        loading = false;
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {

        // One page or none means nothing more to fetch; otherwise loading stops once the last
        // index is reached, e.g. page 2 of 3.
        if(totalPages <= 1) {
            return true;
        } else {
            return pageNumber == totalPages - 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, such as after PathSurveyActivity finishes, so the
        // list restarts from page zero unfiltered.
        resetFilter();
    }

    /**
     * Builds a Survey from this path's survey json and title and opens PathSurveyActivity with the
     * same project, questioner and parent respond guid, marked as not the last path.
     */
    private void addQuestioneePath() {

        Intent newIntent = new Intent(QuestioneePathListActivity.this, PathSurveyActivity.class);
        newIntent.putExtra("isPath", true);

        Survey survey = new Survey();
        survey.setJson(questioneePath.getSurveyJson());
        survey.setSurveyName(questioneePath.getTitle());
        newIntent.putExtra("survey", survey);
        newIntent.putExtra("questionerId", questionerId);
        newIntent.putExtra("projectId", projectId);
        newIntent.putExtra("questioneePathId", questioneePath.getId());
        newIntent.putExtra("isLastPath", false);
        newIntent.putExtra("parentRespondGuid", parentRespondGuid);
        startActivity(newIntent);
    }
}
