/*
 * Shows one questioner's questionees in one project as a paged list read from the local database,
 * and lets the user search it and add new entries. onCreate reads the ids from the launching
 * intent, wires the views and Paginate, and then calls resetFilter to load page 0; onResume
 * repeats that reload. The toolbar search (filter) and resetFilter both restart at page 0 and
 * recompute totalPages. onLoadMore then appends the next page in whichever mode filterMode
 * records, while the search box only narrows rows already in memory. When the project has a
 * questionee path, queries go through that path, each row gets its saved path answer, and adding
 * opens the path survey; otherwise adding opens a registry form or a name-and-code dialog.
 */
package ir.belvivio.rabit.mobile.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.paginate.Paginate;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.QuestioneeAdapter;
import ir.belvivio.rabit.mobile.db.BackupUtil;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.ProjectQuestionerGroup;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePath;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestioneeListActivity extends ToolBarActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, Paginate.Callbacks {
    /**
     * Span size that Paginate is given for its loading row.
     */
    private static final int GRID_SPAN = 3;
    TextView projectName;
    EditText searchView;
    private ExtendedFloatingActionButton floating_action_button;
    private RelativeLayout bottom_sheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView mRecyclerView;
    private String queryText;
    private QuestioneeAdapter questioneeAdapter;
    /**
     * Both ids come from the launching intent and default to 0 when the extra is absent.
     */
    private long questionerId;
    private long projectId;
    /**
     * Last path of the project, or null. Null selects the plain queries and the add flows in
     * addQuestionee; non-null selects the path queries, path answers and the path survey.
     */
    private QuestioneePath questioneePath;
    private ServiceAPI serviceAPI;
    /**
     * Passed unchanged to whichever activity the add flow starts.
     */
    private String parentRespondGuid;
    protected boolean addLoadingRow = true;
    /**
     * Starts at 20, so the check in onCreate builds Paginate; filter and resetFilter then replace
     * it with ceil(count / pageSize).
     */
    protected int totalPages = 20;
    protected int threshold = 1;
    /**
     * Starts as an immutable empty list. filter and resetFilter replace it with a DAO result, and
     * onLoadMore and the add dialog append to it.
     */
    private List<Questionee> questioneeList = Collections.emptyList();
    private Integer totalQuestioneeCount = 0;
    /**
     * Zero-based index of the last page loaded; the offset of page n is pageSize * n.
     */
    private int pageNumber = 0;
    private int pageSize = 8;
    private boolean loading = false;
    private Paginate paginate;
    /**
     * True after a toolbar search, so onLoadMore keeps paging with queryText; resetFilter sets it
     * back to false.
     */
    private boolean filterMode = false;
    /**
     * Posts the delayed adapter refreshes used after every load.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently created instance, set in onCreate.
     */
    public static Activity activity;
    /**
     * Permission and limit settings for this questioner in this project. When it is null,
     * handleQuestionee applies no checks.
     */
    private ProjectQuestionerGroup questionerGroup = null;

    /**
     * Case-insensitive match on full name or path text. Full name and query must be non-null; a row whose
     * path text is not set yet (not drawn) matches on its full name alone. An empty query keeps every
     * item, because every string contains "".
     */
    public static List<Questionee> filter(List<Questionee> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<Questionee> filteredModelList = new ArrayList<>();
        for (Questionee currentQuestionee : models) {
            final String fullName = currentQuestionee.getFullName().toLowerCase();
            final String name = currentQuestionee.getPathRespondText() == null ? "" : currentQuestionee.getPathRespondText().toLowerCase();
            if (fullName.contains(lowerCaseQuery) || name.contains(lowerCaseQuery)) {
                filteredModelList.add(currentQuestionee);
            }
        }
        return filteredModelList;
    }

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_questionee_list);
        // Shown and dismissed within this same synchronous method, before the first page is
        // loaded.
        ProgressDialog progress = ProgressDialog.show(this, "", "لطفا کمی صبر کنید ...", true);
        projectName = findViewById(R.id.txtProjectName);
        activity = this;
        projectName.setSelected(true);
        preferences = getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        Intent intent = getIntent();
        searchView = findViewById(R.id.searchView);
        questionerId = intent.getLongExtra("questionerId", 0);
        projectId = intent.getLongExtra("projectId", 0);
        parentRespondGuid = intent.getStringExtra("parentRespondGuid");
        // Decides the mode for the whole screen: with a path, every query and every add goes
        // through that path.
        questioneePath = Entity.getQuestioneePathDao().getLastPathByProjectId(projectId);
        questionerGroup = Entity.getProjectQuestionerGroupDao().getByQuestionerIdAndProjectId(questionerId, projectId);
        // The lookup takes the id as a string. If no project is found, the title label keeps its
        // layout text.
        Project currentProject = Entity.getProjectDao().getEntityById(projectId + "");
        if (currentProject != null) {
            this.projectName.setText("پروژه: " + currentProject.getProjectName());
        }

        bottom_sheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) shrinks the button to its icon; scrolling up, or a zero
                // delta, extends it again.
                if (dy <= 0) {
                    floating_action_button.extend();
                } else {
                    floating_action_button.shrink();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The button is hidden only while the sheet is fully expanded; any other state,
                // such as collapsed, dragging or settling, shows it.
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
        bottom_sheet.setOnClickListener(view -> {
            // A tap collapses an expanded sheet and restores the button at once, without waiting
            // for the state callback.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                floating_action_button.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        floating_action_button = findViewById(R.id.floating_action_button);
        floating_action_button.setOnClickListener(view -> {
            handleQuestionee();
        });

        // The adapter starts with the empty list; resetFilter at the end of onCreate gives it page
        // 0.
        questioneeAdapter = new QuestioneeAdapter(questioneeList, questionerId, currentProject, this, questioneePath, bottom_sheet, bottomSheetBehavior);
        // The phase count is only logged and is not used further.
        int phaseCount = Entity.getProjectPhaseDao().getByProjectIdAndQuestionerId(projectId, questionerId).size();
        Log.e("PhasCheck", phaseCount + "");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(questioneeAdapter);
        questioneeAdapter.notifyDataSetChanged();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters in memory over the activity's questioneeList, which holds the rows from
                // the last filter or resetFilter call and the pages loaded since, not the whole
                // database.
                final List<Questionee> filteredModelList = filter(questioneeList, searchView.getText().toString());
                questioneeAdapter.setFilter(filteredModelList, searchView.getText().toString());

            }
        });
        // totalPages still holds its initial 20 here, so Paginate is always built.
        if (totalPages > 1)
            paginate = Paginate.with(mRecyclerView, this)
                    .setLoadingTriggerThreshold(threshold)
                    .addLoadingListItem(addLoadingRow)
                    .setLoadingListItemCreator(null)
                    .setLoadingListItemSpanSizeLookup(() -> GRID_SPAN)
                    .build();

        progress.dismiss();
        // Loads page 0 without a query. onResume runs after this and loads it again.
        resetFilter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_questionee_list_activity, menu);
        // The toolbar SearchView is a different widget from the EditText field also named
        // searchView; this local shadows that field.
        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.optionMenu_search));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("جستجو ...");
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and no action is taken for it.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only submitting a query runs the database search; onQueryTextChange leaves the list as
        // it is.
        filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search view returns the list to the unfiltered page 0.
        resetFilter();
        return false;
    }

    /**
     * Searches the database, not memory. For example, the query "ali" becomes the LIKE pattern
     * "%ali%", and the search reads 8 rows at offset 0 along with the total count of matches.
     */
    private void filter(String query) {
        filterMode = true;
        queryText = query;
        pageNumber = 0;
        if (questioneePath == null) {
            questioneeList = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(projectId, questionerId, "%" + query + "%", pageSize, pageSize * pageNumber);
            totalQuestioneeCount = Entity.getQuestioneeDao().getTotalQuestioneeCount(projectId, questionerId, "%" + query + "%");
        } else {
            questioneeList = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(projectId, questionerId, questioneePath.getId(), "%" + query + "%", pageSize, pageNumber * pageSize);
            totalQuestioneeCount = Entity.getQuestioneeDao().getTotalQuestioneeCount(projectId, questionerId, questioneePath.getId(), "%" + query + "%");
        }
        initPathResponds(questioneeList);
        questioneeAdapter.setQuestioneeList(questioneeList);
        // For example, 17 matches give 17 / 8 = 2.125, which rounds up to 3 pages; 0 matches give
        // 0 pages.
        totalPages = (int) Math.ceil((totalQuestioneeCount.doubleValue() / pageSize));
        // The adapter is refreshed 500 ms later through the handler, not at once.
        handler.postDelayed(() -> questioneeAdapter.notifyDataSetChanged(), 500);
    }

    private void resetFilter() {
        filterMode = false;
        pageNumber = 0;
        // Same as filter, but with no pattern and a count of all rows for this project and
        // questioner.
        questioneeList = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(projectId, questionerId, pageSize, pageSize * pageNumber);
        initPathResponds(questioneeList);

        totalQuestioneeCount = Entity.getQuestioneeDao().getTotalQuestioneeCount(projectId, questionerId);
        totalPages = (int) Math.ceil((totalQuestioneeCount.doubleValue() / pageSize));
        questioneeAdapter.setQuestioneeList(questioneeList);
        handler.postDelayed(() -> questioneeAdapter.notifyDataSetChanged(), 500);
    }

    @Override
    public void onLoadMore() {
        Log.e("Paginate", "onLoadMore");
        loading = true;
        // The page number is raised before the query, so the first call after a reset loads page
        // 1, which is rows 8 to 15.
        pageNumber += 1;
        // This local list shadows the field; this.questioneeList below is the activity's list.
        List<Questionee> questioneeList;
        if (filterMode) {

            // The offset for page n is pageSize * n. For example, page 2 starts at row 16 and
            // returns up to 8 rows. Like filter, a project with a path searches its path's answers.
            if (questioneePath == null)
                questioneeList = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(projectId, questionerId, "%" + queryText + "%", pageSize, pageSize * pageNumber);
            else
                questioneeList = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(projectId, questionerId, questioneePath.getId(), "%" + queryText + "%", pageSize, pageSize * pageNumber);
        } else {
            // In unfiltered mode the path is not used, unlike the filtered branch.
            questioneeList = Entity.getQuestioneeDao().getByProjectIdAndQuestionerId(projectId, questionerId, pageSize, pageSize * pageNumber);
        }
        initPathResponds(questioneeList);
        // Appends instead of replacing, so earlier pages stay on screen: every row to the
        // activity's list that the search box filters, and to the adapter's copy from setFilter
        // only the rows that match the box.
        if (questioneeAdapter.getQuestioneeList() != this.questioneeList)
            questioneeAdapter.getQuestioneeList().addAll(filter(questioneeList, searchView.getText().toString()));
        // The field keeps every row loaded, so the search box can filter all pages loaded since
        // the last reset.
        this.questioneeList.addAll(questioneeList);
        handler.postDelayed(() -> questioneeAdapter.notifyDataSetChanged(), 500);
        // The loading flag is set and cleared within this one synchronous call; only the adapter
        // refresh is deferred.
        loading = false;
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // With 17 rows, totalPages is 3: pages 0, 1 and 2 load, and once pageNumber is 2 this
        // returns true. Zero or one page counts as fully loaded from the start.
        return totalPages <= 1 || pageNumber == totalPages - 1;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet, and leaves the screen only when the sheet is not
        // expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            floating_action_button.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Does nothing without a path. Otherwise it runs one lookup per row, keyed by the row's path
     * respond GUID as a string.
     */
    private void initPathResponds(List<Questionee> questioneeList) {
        QuestioneePathRespond questioneePathRespond;
        if (questioneePath != null) {
            for (Questionee item : questioneeList) {
                questioneePathRespond = Entity.getQuestioneePathRespondDao().getEntityById(String.valueOf(item.getPathRespondGUID()));
                // Rows with no saved answer keep their path respond fields as they were.
                if (questioneePathRespond != null) {
                    item.setPathRespond(questioneePathRespond);
                    // Stores the parsed answer JSON next to the entity, for use when the row is
                    // shown.
                    item.setPathRespondValue(JSONUtil.getJsonFromString(questioneePathRespond.getRespondJson()));
                }
            }
        }
    }

    private void handleQuestionee() {
        // Only an explicit FALSE blocks the add; a null permission counts as allowed.
        if (questionerGroup != null && Boolean.FALSE.equals(questionerGroup.getNewQuestioneePermission())) {
            Application.showRTLSnackBar(mRecyclerView, getApplicationContext().getString(R.string.no_permision), null, null);
            return;
        }
        if (questionerGroup != null && questionerGroup.getNewQuestioneeLimit() != null) {
            // The count covers all of this questioner's rows in the project and ignores any
            // search. For example, with a limit of 10 and 10 existing rows, the add is refused.
            Integer count = Entity.getQuestioneeDao().getTotalQuestioneeCount(projectId, questionerId);
            if (questionerGroup.getNewQuestioneeLimit() <= count) {
                Application.showRTLSnackBar(mRecyclerView, getApplicationContext().getString(R.string.no_permision), null, null);
                return;
            }
        }

        if (questioneePath == null)
            addQuestionee();
        else
            addQuestioneePath();

    }

    private void addQuestionee() {
        Project project = Entity.getProjectDao().getByProjectId(projectId);
        // One project structure value opens the registry form activity in place of the name and
        // code dialog.
        if (project.getProjectStructure().equals("ثبت بیماری")) {
            Intent intent = new Intent(this, AddQuestioneeActivity.class);
            intent.putExtra("isPath", true);
            Survey survey = new Survey();
            // The form JSON comes from MainActivity's registryQuestioneeForm preferences and is
            // null if that key was never stored.
            survey.setJson(MainActivity.registryQuestioneeForm.getString("registryQuestioneeForm", null));
            survey.setSurveyName("افزودن پرسش شونده");
            intent.putExtra("survey", survey);
            intent.putExtra("questionerId", questionerId);
            intent.putExtra("projectId", projectId);
            // Path id 0 is sent because this branch runs only when the project has no path.
            intent.putExtra("questioneePathId", 0);
            intent.putExtra("parentRespondGuid", parentRespondGuid);
            intent.putExtra("isLastPath", true);
            startActivity(intent);
        } else {
            Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);

            dialog.setContentView(R.layout.dialog_add_questionable);

            EditText etxtName = dialog.findViewById(R.id.input_name);
            EditText etxtCode = dialog.findViewById(R.id.input_code);
            TextView txtAccept = dialog.findViewById(R.id.addQuestionable_Accept);
            TextView txtCancel = dialog.findViewById(R.id.addQuestionable_Cancel);
            dialog.setCancelable(true);
            dialog.show();
            txtAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes first. If both fields are empty, nothing is saved.
                    dialog.dismiss();
                    String name = etxtName.getText().toString();
                    String code = etxtCode.getText().toString();
                    // A name alone or a code alone is enough to create the questionee.
                    if (!name.isEmpty() || !code.isEmpty()) {
                        final Questionee questionee = new Questionee();
                        questionee.setCreatedDate(DateUtil.getDateTimeString());
                        questionee.setFullName(name);
                        questionee.setCode(code);
                        // The random GUID identifies the row locally before any server id exists.
                        questionee.setGuid(UUID.randomUUID().toString());
                        questionee.setProjectId(projectId);
                        questionee.setQuestionerId(questionerId);
                        questionee.setDeleted(false);
                        // updated = true marks the row as not yet sent to the server.
                        questionee.setUpdated(true);
                        Entity.getQuestioneeDao().insert(questionee);
                        // questioneeList is the list loaded by resetFilter or filter, so the new
                        // row shows at its end. Once the search box has been used, the adapter
                        // shows its own copy, which takes the row too if it matches the box.
                        questioneeList.add(questionee);
                        if (questioneeAdapter.getQuestioneeList() != questioneeList)
                            questioneeAdapter.getQuestioneeList().addAll(filter(Collections.singletonList(questionee), searchView.getText().toString()));
                        questioneeAdapter.notifyDataSetChanged();
                        // The row is saved locally first and then sent asynchronously. A response
                        // with a body stores the server id and clears updated; a null body or a
                        // failure leaves the row marked updated.
                        serviceAPI.SaveQuestionee(questionee).enqueue(new Callback<Long>() {
                            @Override
                            public void onResponse(Call<Long> call, Response<Long> response) {
                                if (response.body() == null) return;
                                questionee.setId(response.body());
                                questionee.setUpdated(false);
                                Entity.getQuestioneeDao().update(questionee);

                            }

                            @Override
                            public void onFailure(Call<Long> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });
                        // The backup starts right after the request is queued and does not wait
                        // for the server's answer.
                        BackupUtil.backUpInThread(QuestioneeListActivity.this);

                    }
                }

            });
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
        }
    }

    /**
     * Opens the path's own survey, named by the path's title, for a new questionee on this path.
     */
    private void addQuestioneePath() {
        Intent intent = new Intent(this, PathSurveyActivity.class);
        intent.putExtra("isPath", true);
        Survey survey = new Survey();
        survey.setJson(questioneePath.getSurveyJson());
        survey.setSurveyName(questioneePath.getTitle());
        intent.putExtra("survey", survey);
        intent.putExtra("questionerId", questionerId);
        intent.putExtra("projectId", projectId);
        intent.putExtra("questioneePathId", questioneePath.getId());
        intent.putExtra("parentRespondGuid", parentRespondGuid);
        intent.putExtra("isLastPath", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, such as after an add
        // activity. Each time, filter mode is dropped, the list goes back to page 0, and newly
        // saved rows are picked up.
        resetFilter();
    }
}
