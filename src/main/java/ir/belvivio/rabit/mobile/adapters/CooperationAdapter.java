/*
 * Lists project cooperation requests for one questioner, each row offering accept, reject and a
 * demo of the project's surveys. Accept and reject both open a confirmation dialog; confirming
 * sends the chosen membership status with the project id and questioner id through the Retrofit
 * service. A true response dismisses the dialog, shows a success toast and removes the row through
 * the handler, while a false or empty response or a failed call only shows a toast and leaves the
 * row in place. The view holder wires its buttons once and reads the row's current item when
 * clicked, reaching the adapter's private actions through the outer instance.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.SurveyListActivity;
import ir.belvivio.rabit.mobile.db.entities.CooperationDetail;
import ir.belvivio.rabit.mobile.db.enums.ProjectMembershipStatus;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CooperationAdapter extends RecyclerView.Adapter<CooperationAdapter.MyViewHolder> {

    /**
     * Used for dialogs, toasts and starting activities; AlertDialog.Builder needs an Activity
     * context here for the dialogs to show.
     */
    final Context context;

    /**
     * Starts empty; add appends entries and remove deletes them after a confirmed accept or
     * reject.
     */
    private List<CooperationDetail> cooperationDetails;

    /**
     * Sent with every status change so the server knows which questioner answers the request.
     */
    private final long questionerId;

    private final SharedPreferences preferences;

    private final ServiceAPI service;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the adapter
     * must be created on the main thread for posted removals to run there.
     */
    final Handler handler;

    public CooperationAdapter(Context context, long questionerId) {
        this.cooperationDetails = new LinkedList<>();
        this.context = context;
        this.questionerId = questionerId;
        preferences = context.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        service = ServiceGenerator.createService(ServiceAPI.class);
        handler = new Handler();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cooperation_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Stored on the holder because the button listeners are set once in the holder constructor
        // and must act on whatever row is bound now.
        final CooperationDetail coop = cooperationDetails.get(position);
        holder.cooperationDetail = coop;
        holder.det_title.setText(coop.getProjectName());
        holder.det_description.setText("تاریخ درخواست : " + coop.getPersianCreatedDate());
        holder.det_structure.setText("ساختار پروژه : " + coop.getProjectStructure());
    }

    @Override
    public int getItemCount() {
        return cooperationDetails.size();
    }

    /**
     * Appends to the current rows with no duplicate check, then redraws all of them.
     */
    public void add(List<CooperationDetail> coops) {
        cooperationDetails.addAll(coops);
        notifyDataSetChanged();
    }

    /**
     * List.remove drops the first element equal to cp; if none matches, the list stays as it is
     * but the redraw still happens.
     */
    public void remove(CooperationDetail cp) {
        cooperationDetails.remove(cp);
        notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first, and sends the Rejected status only when the positive button is
     * pressed; the negative button just closes the dialog.
     */
    private void rejectCooperation(CooperationDetail cp) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle("رد درخواست همکاری در پروژه")
                .setMessage("آیا برای رد درخواست همکاری در پروژه " + cp.getProjectName() + " مطمئن هستید؟")
                .setIcon(R.drawable.logo)
                .setPositiveButton("بله", (dialog, i) ->
                        service.setCooperationStatusByQuestioner(cp.getProjectId(),
                                questionerId, ProjectMembershipStatus.Rejected.toString())
                                .enqueue(new Callback<Boolean>() {
                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                        // Retrofit leaves the body null on non-success HTTP codes,
                                        // so a null body and an explicit false both count as
                                        // failure and only ask the user to retry.
                                        if (response.body() == null || !response.body()) {
                                            Toast.makeText(context, R.string.retry, Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // Reached only after the server confirms with true.
                                        dialog.dismiss();

                                        Toast.makeText(context, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();

                                        // Posting defers the list change and notifyDataSetChanged
                                        // until this callback has returned, running them on the
                                        // handler's thread.
                                        handler.post(() -> remove(cp));
                                    }

                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                        t.printStackTrace();
                                        // The failure toast is chosen in order: no network
                                        // connection at all, then a network without internet
                                        // access, and otherwise a generic retry message.
                                        if (!Application.isNetworkConnected())
                                            Toast.makeText(context, R.string.internet_connection_problem, Toast.LENGTH_LONG).show();
                                        else if (!Application.isInternetAvailable())
                                            Toast.makeText(context, R.string.internet_is_not_available, Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(context, R.string.retry, Toast.LENGTH_LONG).show();
                                    }
                                }))
                .setNegativeButton("خیر", null).show();
    }

    /**
     * Same flow as rejection but sends Accepted; on success the row is removed from this list in
     * both cases.
     */
    private void acceptCooperation(CooperationDetail cp) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle("قبول درخواست همکاری در پروژه")
                .setMessage("آیا برای قبول درخواست همکاری در پروژه " + cp.getProjectName() + " مطمئن هستید؟")
                .setIcon(R.drawable.logo)
                .setPositiveButton("بله", (dialog, i) ->
                        service.setCooperationStatusByQuestioner(cp.getProjectId(),
                                questionerId, ProjectMembershipStatus.Accepted.toString())
                                .enqueue(new Callback<Boolean>() {
                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                        // A null or false body shows the retry toast and keeps the
                                        // row.
                                        if (response.body() == null || !response.body()) {
                                            Toast.makeText(context, R.string.retry, Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        dialog.dismiss();

                                        Toast.makeText(context, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();

                                        // Deferred through the handler for the same reason as in
                                        // rejection.
                                        handler.post(() -> remove(cp));
                                    }

                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                        t.printStackTrace();
                                        // Same three-way message choice as in rejection.
                                        if (!Application.isNetworkConnected())
                                            Toast.makeText(context, R.string.internet_connection_problem, Toast.LENGTH_LONG).show();
                                        else if (!Application.isInternetAvailable())
                                            Toast.makeText(context, R.string.internet_is_not_available, Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(context, R.string.retry, Toast.LENGTH_LONG).show();
                                    }
                                }))
                .setNegativeButton("خیر", null).show();
    }

    /**
     * Caches the three text views and wires the accept, reject and demo buttons once per holder
     * rather than on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView det_title;
        private TextView det_description;
        private TextView det_structure;

        /**
         * Null until the first bind; the click lambdas read it at click time, so they always use
         * the row currently bound.
         */
        private CooperationDetail cooperationDetail;

        public MyViewHolder(View main) {
            super(main);
            det_title = main.findViewById(R.id.det_title);
            det_description = main.findViewById(R.id.det_description);
            det_structure = main.findViewById(R.id.det_structure);

            main.findViewById(R.id.button_accept)
                    .setOnClickListener(view -> getAdapter().acceptCooperation(cooperationDetail));
            main.findViewById(R.id.button_reject)
                    .setOnClickListener(view -> getAdapter().rejectCooperation(cooperationDetail));
            main.findViewById(R.id.detail_showDemo)
                    .setOnClickListener(view -> getAdapter().showDemo(cooperationDetail));
        }

        /**
         * Returns the enclosing adapter so the listeners can call its private action methods.
         */
        private CooperationAdapter getAdapter() {
            return CooperationAdapter.this;
        }
    }

    /**
     * Opens SurveyListActivity in demo mode with the project's survey list and name; putExtra
     * requires the survey list to be Serializable or Parcelable.
     */
    private void showDemo(CooperationDetail cp) {
        Intent intent = new Intent(context, SurveyListActivity.class);
        intent.putExtra("isDemo", true);
        intent.putExtra("surveyList", cp.getSurveyList());
        intent.putExtra("projectTitle", cp.getProjectName());
        context.startActivity(intent);
    }
}
