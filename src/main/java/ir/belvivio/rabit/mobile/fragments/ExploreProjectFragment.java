/*
 * Pages through projects to explore in an endless vertical list, driven by the Paginate library.
 * setupPagination builds a fresh adapter, resets the page counter and binds Paginate to the list,
 * with this fragment as its callbacks. Paginate checks isLoading and hasLoadedAllItems, and near
 * the end of the list it calls onLoadMore, which asks for page pageNumber of size pageSize. A good
 * answer updates totalPages, advances pageNumber and appends the page's items. The loading flag is
 * shared with Paginate: it is set before each request and cleared by each answer.
 */
package ir.belvivio.rabit.mobile.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.paginate.Paginate;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.ExploreProjectAdapter;
import ir.belvivio.rabit.mobile.db.entities.Page;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExploreProjectFragment extends Fragment implements Paginate.Callbacks {

    /**
     * The span size returned for Paginate's loading row through the lookup set in setupPagination.
     */
    private static final int GRID_SPAN = 3;

    /**
     * Paginate calls onLoadMore once the list is scrolled to within this many items of its end.
     */
    protected int threshold = 1;
    /**
     * A placeholder until the first answer replaces it with the server's page count. Because it is
     * nonzero and differs from pageNumber 0, hasLoadedAllItems is false before then.
     */
    protected int totalPages = 20;
    /**
     * Passed to Paginate so that it shows an extra loading row at the end of the list.
     */
    protected boolean addLoadingRow = true;
    private boolean loading = false;
    /**
     * Zero-based index of the next page to ask for. It advances only after a page's items arrive,
     * so a failed page is asked for again.
     */
    private int pageNumber = 0;
    /**
     * Number of projects asked for per page; it is sent with every request.
     */
    private int pageSize = 15;
    private long questionerId;
    /**
     * Kept so that a later setupPagination can unbind it before binding a new one.
     */
    private Paginate paginate;

    private ExploreProjectAdapter projectAdapter;

    private RecyclerView recyclerView;

    private Handler handler;

    private SharedPreferences preferences;

    private ServiceAPI serviceAPI;

    public static ExploreProjectFragment newInstance(long questionerId) {
        Bundle args = new Bundle();
        ExploreProjectFragment fragment = new ExploreProjectFragment();
        args.putLong("questionerId", questionerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_explore_project, container, false);
        // Non-null only for a fragment built through newInstance, or restored from one.
        questionerId = getArguments().getLong("questionerId");

        this.recyclerView = view.findViewById(R.id.my_recycler_view);

        this.handler = new Handler();

        this.preferences = getActivity().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        // Runs after the list view and the service exist, since the first onLoadMore can come as
        // soon as Paginate is bound.
        setupPagination();

        return view;
    }

    protected void setupPagination() {
        // Unbinding the previous Paginate stops it from calling onLoadMore for the old adapter
        // once a new one is bound.
        if (paginate != null) {
            paginate.unbind();
        }

        projectAdapter = new ExploreProjectAdapter(getContext() , questionerId);
        // Reset together with the new adapter, so the empty list starts again from page 0 with no
        // request marked as pending.
        loading = false;
        pageNumber = 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext() , LinearLayoutManager.VERTICAL , false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.setAdapter(projectAdapter);

        // Bound after the adapter is set, because Paginate wraps the list's current adapter to add
        // its loading row.
        paginate = Paginate.with(recyclerView, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(null)
                .setLoadingListItemSpanSizeLookup(() -> GRID_SPAN)
                .build();
    }

    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        // Set before the request is sent, so Paginate, which checks isLoading, does not start a
        // second request for the same page while this one is pending.
        loading = true;

        serviceAPI.ExploreProjects(pageNumber,pageSize).enqueue(new Callback<Page<Project>>() {

            @Override
            public void onResponse(Call<Page<Project>> call, Response<Page<Project>> response) {
                Log.e("onResponse", call.request().url().toString());

                Log.e("ExploreProject", String.valueOf(response.body()));
                loading = false;
                if (getContext() == null) return;

                if (response.body() == null) {
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                } else {

                    // totalPages and pageNumber change together. With 3 total pages, the answers
                    // to pages 0, 1 and 2 leave pageNumber at 1, 2 and then 3, and at 3
                    // hasLoadedAllItems turns true.
                    totalPages = response.body().getTotalPages();
                    pageNumber++;

                    // Only the page's content list goes to the adapter; the page count was taken
                    // from the same body above.
                    projectAdapter.add(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<Page<Project>> call, Throwable t) {
                Log.e("onFailure", call.request().url().toString());
                t.printStackTrace();
                // Cleared on every answer, so after a null body or a failure the next scroll to
                // the end asks for the same page again; a fragment that has left shows nothing.
                loading = false;
                if (getContext() == null) return;

                if (!Application.isNetworkConnected())
                    Toast.makeText(getContext(), R.string.internet_connection_problem, Toast.LENGTH_LONG).show();
                else if (!Application.isInternetAvailable())
                    Toast.makeText(getContext(), R.string.internet_is_not_available, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // An empty result of 0 pages counts as fully loaded. Otherwise every page is in once the
        // next index to ask for equals the page count, for example pageNumber 3 with totalPages 3.
        return totalPages == 0 || pageNumber == totalPages;
    }
}
