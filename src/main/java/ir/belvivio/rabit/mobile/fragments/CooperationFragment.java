/*
 * Shows one questioner's cooperation details in a vertical list, loaded by a single request.
 * newInstance stores the questioner id in the arguments. onCreateView reads that id, creates the
 * handler and the service, opens a modal wait dialog and calls setup. setup attaches the adapter
 * to the list and starts loadCooperations. A good answer passes its whole body to the adapter, and
 * both callbacks normally end by dismissing the dialog through the handler.
 */
package ir.belvivio.rabit.mobile.fragments;

import android.app.ProgressDialog;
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

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.CooperationAdapter;
import ir.belvivio.rabit.mobile.db.entities.CooperationDetail;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CooperationFragment extends Fragment {

    CooperationAdapter cooperationAdapter;

    /**
     * Handler() binds to the looper of the thread that creates it, which here is the thread
     * running onCreateView; both callbacks post the dialog dismissal to it.
     */
    Handler handler;

    private RecyclerView recyclerView;

    private SharedPreferences preferences;

    private ServiceAPI serviceAPI;

    /**
     * Shown in onCreateView before the request goes out, so it already exists by the time either
     * callback dismisses it.
     */
    ProgressDialog dialog;

    /**
     * Read from the arguments and passed both to the adapter and to the request.
     */
    private long questionerId;

    /**
     * The id is kept in the arguments bundle, so a fragment made again by the system reads it too.
     */
    public static CooperationFragment newInstance(long questionerId) {
        Bundle args = new Bundle();
        CooperationFragment fragment = new CooperationFragment();
        args.putLong("questionerId", questionerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_cooperations, container, false);
        // getArguments() is only non-null for a fragment built through newInstance, or restored by
        // the system from one, so newInstance is the required way to create this fragment.
        questionerId = getArguments().getLong("questionerId");

        this.recyclerView = view.findViewById(R.id.my_recycler_view);

        this.handler = new Handler();

        this.preferences = getActivity().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        // An indeterminate dialog with an empty title and a wait message; it stays up until a
        // callback posts its dismissal.
        dialog = ProgressDialog.show(getContext(), "" , "لطفا کمی صبر کنید ..." , true);
        setup();
        return view;
    }

    protected void setup() {
        // The adapter also receives the questioner id, and it starts out empty until the response
        // arrives.
        cooperationAdapter = new CooperationAdapter(getContext() , questionerId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext() , LinearLayoutManager.VERTICAL , false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.setAdapter(cooperationAdapter);
        // Called last, once the adapter is attached to the list, so an answer always has an
        // adapter to add to.
        loadCooperations();
    }

    public synchronized void loadCooperations() {

        // One request for all of this questioner's details, with no paging; each call enqueues a
        // new request.
        serviceAPI.getCooperationDetails(questionerId).enqueue(new Callback<List<CooperationDetail>>() {

            @Override
            public void onResponse(Call<List<CooperationDetail>> call, Response<List<CooperationDetail>> response) {

                // Retrofit gives a null body for non-2xx responses; the user gets a retry message
                // and the list is left as it is, unless the fragment has left its activity.
                if (getContext() == null) return;
                if (response.body() == null) {
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                } else {
                    cooperationAdapter.add(response.body());
                }
                // Posted through the handler, so the dismissal runs on the handler's thread after
                // this callback returns.
                handler.post(() -> dialog.dismiss());
            }

            @Override
            public void onFailure(Call<List<CooperationDetail>> call, Throwable t) {
                Log.e("onFailure", call.request().url().toString());
                t.printStackTrace();
                if (getContext() == null) return;
                // The message is chosen by cause: first no network connection, then no reachable
                // internet, otherwise the generic retry message.
                if (!Application.isNetworkConnected())
                    Toast.makeText(getContext(), R.string.internet_connection_problem, Toast.LENGTH_LONG).show();
                else if (!Application.isInternetAvailable())
                    Toast.makeText(getContext(), R.string.internet_is_not_available, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                handler.post(() -> dialog.dismiss());
            }
        });
    }
}
