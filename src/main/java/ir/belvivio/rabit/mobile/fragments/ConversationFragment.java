/*
 * Lists one questioner's conversations, filled page by page from the server. onCreateView reads
 * questionerId from the arguments, finds the list and calls setupPagination, which gives the list
 * a vertical layout, a slide-in item animator and a fresh adapter, then binds Paginate. Paginate
 * drives isLoading, hasLoadedAllItems and onLoadMore, which share loading, pageNumber and
 * totalPages in the same way as in ChatFragment: each page with a body advances pageNumber and
 * replaces totalPages with the server's count.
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
import ir.belvivio.rabit.mobile.adapters.ConversationAdapter;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.db.entities.Page;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * فراگمنت گفت و گوهای کاربر
 */
public class ConversationFragment extends Fragment implements Paginate.Callbacks {

    /**
     * Returned as the span size of Paginate's loading row.
     */
    private static final int GRID_SPAN = 3;
    protected int threshold = 1;
    /**
     * Replaced by the server's page count once a page with a body arrives.
     */
    protected int totalPages = 20;
    protected boolean addLoadingRow = true;
    private boolean loading = false;
    /**
     * Next page index sent to getConversationsOfQuestioner; setupPagination resets it to 0.
     */
    private int pageNumber = 0;
    private int pageSize = 15;
    private RecyclerView recyclerView;
    private ConversationAdapter conversationAdapter;
    private Paginate paginate;
    private ServiceAPI serviceAPI;
    private SharedPreferences preferences;
    private Handler handler;
    private long questionerId;

    /**
     * questionerId is kept in the arguments Bundle, so a fragment the system makes again after a
     * rotation reads the same one in onCreateView.
     */
    public static ConversationFragment newInstance(long questionerId) {
        Bundle args = new Bundle();
        ConversationFragment fragment = new ConversationFragment();
        args.putLong("questionerId", questionerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        // getArguments() is null for a fragment not made by newInstance, and this line would then
        // throw; a Bundle without the key yields 0.
        questionerId = getArguments().getLong("questionerId");
        recyclerView = view.findViewById(R.id.recyclerRecentConversation);
        handler = new Handler();

        preferences = getActivity().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        setupPagination();

        return view;
    }

    /**
     * Calling it again unbinds the old Paginate and resets the adapter and pageNumber, so the list
     * is loaded again from its first page.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        conversationAdapter = new ConversationAdapter(getContext(), questionerId);
        loading = false;
        pageNumber = 0;

        // Vertical and not reversed, so items are laid out top to bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.setAdapter(conversationAdapter);

        // Built after the adapter and layout manager are set; threshold and addLoadingRow pass
        // through as the trigger threshold and the loading-row switch.
        paginate = Paginate.with(recyclerView, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(null)
                .setLoadingListItemSpanSizeLookup(() -> GRID_SPAN)
                .build();

    }

    /**
     * Fetches page pageNumber of this questioner's conversations, pageSize (15) at a time. loading
     * blocks repeat triggers until an answer arrives. Only a response with a body advances
     * pageNumber, so otherwise the same page is requested again. Once the fragment has left its
     * activity, nothing is shown.
     */
    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        loading = true;
        serviceAPI.getConversationsOfQuestioner(pageNumber, pageSize, questionerId).enqueue(new Callback<Page<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<Page<Conversation>> call, @NonNull Response<Page<Conversation>> response) {
                Log.e("onResponse", call.request().url().toString());
                loading = false;
                if (getContext() == null) return;

                if (response.body() == null) {
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                } else {
                    totalPages = response.body().getTotalPages();
                    pageNumber++;
                    // Example: with totalPages reported as 2, the second page with a body makes
                    // pageNumber 2, after which hasLoadedAllItems returns true.
                    conversationAdapter.add(response.body().getContent());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Page<Conversation>> call, @NonNull Throwable t) {
                Log.e("onFailure", call.request().url().toString());
                t.printStackTrace();
                loading = false;
                if (getContext() == null) return;

                // Same cause order as in ChatFragment: no network connection, then no internet
                // access, otherwise a plain retry.
                if (!Application.isNetworkConnected()) {
                    Toast.makeText(getContext(), R.string.internet_connection_problem, Toast.LENGTH_LONG).show();
                } else if (!Application.isInternetAvailable()) {
                    Toast.makeText(getContext(), R.string.internet_is_not_available, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // True at once when the server reports 0 pages; otherwise true only when pageNumber equals
        // totalPages.
        return totalPages == 0 || pageNumber == totalPages;
    }
}
