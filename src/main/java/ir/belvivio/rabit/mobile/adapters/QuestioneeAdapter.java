/*
 * Shows a questioner's questionees in a RecyclerView and sends row actions (edit, delete, open
 * surveys or history) to dialogs, activities and sync calls. The constructor loads the
 * questioner's permission group and the project's phase count once, and every bound row's
 * listeners read them. A row that has a path response lists one line per element of the first page
 * of the path survey JSON. Any other row shows only the name, with the current search term
 * highlighted. Edits and deletes are written to the local DAO flagged as updated, then posted
 * through ServiceAPI, and the flag is cleared when a body comes back.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.AddQuestioneeActivity;
import ir.belvivio.rabit.mobile.activities.InclusionCriteriaActivity;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.activities.PathSurveyActivity;
import ir.belvivio.rabit.mobile.activities.PhaseListActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneeHistory;
import ir.belvivio.rabit.mobile.activities.QuestioneeListActivity;
import ir.belvivio.rabit.mobile.activities.SurveyListActivity;
import ir.belvivio.rabit.mobile.db.BackupUtil;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.db.entities.ProjectQuestionerGroup;
import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePath;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the list being shown and the search term as mutable state; setFilter replaces both
 * together, and onBindViewHolder reads them for every row.
 */
public class QuestioneeAdapter extends RecyclerView.Adapter<QuestioneeAdapter.MyViewHolder> {

    /**
     * Passed through to every launched activity as the "questionerId" extra.
     */
    private long questionerId;
    private Project project;
    private QuestioneeListActivity activity;
    /**
     * May be null; then every row takes the name-only branch of onBindViewHolder.
     */
    private final QuestioneePath questioneePath;
    private List<Questionee> questioneeList = Collections.emptyList();
    private final SharedPreferences preferences;
    private final ServiceAPI serviceAPI;
    /**
     * Null when no group row matches this questioner and project, and a null group lets edit and
     * delete through.
     */
    private final ProjectQuestionerGroup questionerGroup;
    /**
     * Read once in the constructor and not refreshed, so phases added later don't change where the
     * survey and history buttons lead.
     */
    private int phaseCount;
    private RelativeLayout bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Starts empty, so before any setFilter call every named row matches at position 0 and gets a
     * zero-length span.
     */
    String searchString="";

    /**
     * Caches the row's views so binding does no lookups; questionee is reassigned on each bind,
     * because holders are recycled across positions.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        ImageButton edit, viewSurvey, delete,viewHistory;
        CardView cardView_Container;
        LinearLayout single,LinearLayout_info;
        private Questionee questionee;
        private final ImageView imageView_title;

        private String questioneeId;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            LinearLayout_info = view.findViewById(R.id.LinearLayout_info);
            single = view.findViewById(R.id.single);
            cardView_Container = view.findViewById(R.id.cardView_Container);
            edit = view.findViewById(R.id.imgEditQuestionable);
            viewSurvey = view.findViewById(R.id.imgViewSurvey);
            delete = view.findViewById(R.id.imgDeleteQuestionable);
            viewHistory = view.findViewById(R.id.imgShowHistoryOfSurvey);
            imageView_title = view.findViewById(R.id.imageView_title);
        }
    }


    /**
     * Runs two DAO queries on the calling thread and dereferences project and activity, so neither
     * may be null.
     */
    public QuestioneeAdapter(List<Questionee> questioneeList, long questionerId, Project project, QuestioneeListActivity activity, QuestioneePath questioneePath, RelativeLayout bottomSheet, BottomSheetBehavior bottomSheetBehavior) {
        this.questioneeList = questioneeList;
        this.questionerId = questionerId;
        this.project = project;
        this.activity = activity;
        this.questioneePath = questioneePath;
        this.bottomSheet = bottomSheet;
        this.bottomSheetBehavior = bottomSheetBehavior;
        this.preferences = activity.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        this.serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        // The result may be null; the click handlers treat a missing group as full permission.
        this.questionerGroup = Entity.getProjectQuestionerGroupDao().getByQuestionerIdAndProjectId(questionerId, project.getId());
        this.phaseCount = Entity.getProjectPhaseDao().countByProjectId(project.getId());

    }

    /**
     * Inflates without attaching to parent, because RecyclerView attaches the row view itself.
     */
    @Override
    public QuestioneeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.questionee_row, parent, false);

        return new QuestioneeAdapter.MyViewHolder(itemView);

    }

    /**
     * Sets every view state on both sides of each branch, since a recycled holder still carries
     * the previous row's visibility, text and child views.
     */
    @Override
    public void onBindViewHolder(final QuestioneeAdapter.MyViewHolder holder, int position) {
        final Questionee questionee = this.questioneeList.get(position);

        // Only projects whose structure equals this exact string show the history button; the same
        // test picks the edit screen in EditQuestionee.
        if (project.getProjectStructure().equals("ثبت بیماری")) {
            // showing view history button
            holder.viewHistory.setVisibility(View.VISIBLE);
        } else {
            holder.viewHistory.setVisibility(View.GONE);
        }

        // Set before the highlighting below, which builds its spannable from this text so the span
        // positions match the name.
        holder.title.setText(questionee.getFullName());

        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blocks only when the permission is explicitly FALSE; a null group or a null
                // permission value allows the delete.
                if (questionerGroup != null && Boolean.FALSE.equals(questionerGroup.getRemoveQuestioneePermission())) {
                    Application.showErrorDialog(QuestioneeListActivity.activity);
                } else {
                    // A questionee with no path response is a plain record; one with a path
                    // response also has its response soft-deleted.
                    if(questionee.getPathRespond()==null) {
                        RemoveQuestionee(questionee);
                    }else{
                        RemoveQuestioneePath(questionee);
                    }
                }
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rule as delete: only an explicit FALSE edit permission shows the error
                // dialog.
                if (questionerGroup != null && Boolean.FALSE.equals(questionerGroup.getEditQuestioneePermission())) {
                    Application.showErrorDialog(QuestioneeListActivity.activity);
                } else {
                    // Plain records are edited in place or in the registry form; records with a
                    // path response reopen the path survey.
                    if(questionee.getPathRespond()==null) {
                        EditQuestionee(questionee);
                    }else{
                        EditQuestioneePath(questionee);
                    }
                }
            }
        });

        // The inclusion-criteria check can redirect or stop the click; otherwise the phase list
        // takes priority whenever the project has at least one phase.
        holder.viewSurvey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkClinicalTrialInclusionCriteria(v.getContext(), questionee)) {
                    return;
                }
                if (phaseCount > 0) {
                    goToPhaseListActivity(v.getContext(), questionee.getGuid());
                } else {
                    goToSurveyListActivity(v.getContext(), questionee.getGuid());
                }
            }
        });

        // With phases it opens the same phase list as the survey button; with none it opens the
        // history screen.
        holder.viewHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkClinicalTrialInclusionCriteria(v.getContext(), questionee)) {
                    return;
                }

                if (phaseCount > 0) {
                    goToPhaseListActivity(v.getContext(), questionee.getGuid());
                } else {
                    goToHistoryActivity(v.getContext(), questionee.getGuid());
                }
            }
        });

        holder.questionee = questionee;

        // The info branch needs a loaded path definition and this questionee's stored answers;
        // failing either leads to the name-only layout.
        if (questioneePath != null && questioneePath.getObjectNode() != null && questionee.getPathRespondValue()!=null) {


            // Clears lines left by a recycled holder; without it the info lines of earlier rows
            // would pile up under this one.
            holder.LinearLayout_info.removeAllViews();
            holder.single.setVisibility(View.GONE);

            // Expects the path JSON to hold pages[0].elements as an array; only that first page's
            // elements are listed.
            ArrayNode elements = (ArrayNode) questioneePath.getObjectNode().get("pages").get(0).get("elements");
            StringBuilder sb = new StringBuilder();
            for (JsonNode element : elements) {
                TextView textView = (TextView) LayoutInflater.from(holder.LinearLayout_info.getContext())
                        .inflate(R.layout.questionee_path_row_textview, holder.LinearLayout_info, false);

                textView.setTextColor(activity.getResources().getColor(R.color.black));
                String answer = null;
                if(questionee.getPathRespondValue()!=null) {
                    // Looks up the answer by the element's name; textValue returns null when the
                    // node is not a JSON string, and the line then shows an empty answer.
                    JsonNode answerNode = questionee.getPathRespondValue().get(element.get("name").textValue());
                    if (answerNode != null) {
                        answer = answerNode.textValue();
                        // show the text of the selected choice instead of its value
                        if (element.get("type").textValue().equalsIgnoreCase("dropdown") || element.get("type").textValue().equalsIgnoreCase("radiogroup")) {
                            JsonNode options = element.path("choices");
                            for (JsonNode item : options) {
                                // Example: choices [{value:"1",text:"Yes"}] with stored answer "1"
                                // gives "Yes"; a matching choice without text keeps "1".
                                if (item.path("value").asText().equals(answer)) {
                                    answer = item.path("text").asText(answer);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The label falls back to the element name when it has no title, e.g. name "age"
                // with answer "30" shows "age : 30".
                textView.setText(element.path("title").asText(element.get("name").textValue()) + " : " + (answer != null ? answer : ""));

                // Lines go into the builder with no separator, so two elements give "age : 30sex :
                // male".
                sb.append(element.path("title").asText(element.get("name").textValue()) + " : " + (answer != null ? answer : ""));

                holder.LinearLayout_info.addView(textView);
            }

            // Stores the joined text on the questionee object, not in the database; the else
            // branch resets it to empty for name-only rows.
            questionee.setPathRespondText(String.valueOf(sb));

        } else {

            questionee.setPathRespondText("");
            holder.single.setVisibility(View.VISIBLE);
            if(questionee.getFullName()!=null) {
                // The match is found in the name lowercased a character at a time, which keeps
                // its length, and highlighted at the same positions on the displayed title.
                // searchString is not lowercased here, so callers pass it lowercase. An empty
                // searchString matches at 0 and adds an empty span.
                char[] lower = questionee.getFullName().toCharArray();
                for (int i = 0; i < lower.length; i++) lower[i] = Character.toLowerCase(lower[i]);
                String lowerName = new String(lower);
                // Only the first occurrence gets highlighted, because indexOf returns the earliest
                // match.
                if (lowerName.contains(searchString)) {
                    Log.e("test", lowerName + " contains: " + searchString);
                    int startPos = lowerName.indexOf(searchString);
                    int endPos = startPos + searchString.length();

                    // Wraps the title set above so the span covers startPos to endPos of the same
                    // characters, e.g. "Ali Reza" with search "rez" spans 4 to 7.
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.title.getText());
                    spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.title.setText(spanText, TextView.BufferType.SPANNABLE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return this.questioneeList.size();
    }

    /**
     * Appends to the current list without notifying the adapter, so the caller must call a notify
     * method; the list must be mutable.
     */
    public void addAll(List<Questionee> questioneeList) {
        this.questioneeList.addAll(questioneeList);
    }

    public List<Questionee> getQuestioneeList() {
        return questioneeList;
    }

    /**
     * Keeps the caller's list reference and does not notify; unlike setFilter it leaves
     * searchString unchanged.
     */
    public void setQuestioneeList(List<Questionee> questioneeList) {
        this.questioneeList = questioneeList;
    }

    /**
     * Projects with the registry structure edit through AddQuestioneeActivity, using the form JSON
     * kept in MainActivity's preferences; all others edit name and code in an inline dialog.
     */
    private void EditQuestionee(Questionee questionee) {
        if (project.getProjectStructure().equals("ثبت بیماری")) {
            Intent intent = new Intent(this.activity, AddQuestioneeActivity.class);
            intent.putExtra("isPath", true);
            Survey survey = new Survey();
            // Reads the form stored under "registryQuestioneeForm", which is null when nothing is
            // stored.
            survey.setJson(MainActivity.registryQuestioneeForm.getString("registryQuestioneeForm", null));
            survey.setSurveyName("ویرایش پرسش شونده");
            intent.putExtra("survey", survey);
            intent.putExtra("questionerId", this.questionerId);
            intent.putExtra("projectId", this.project.getId());
            intent.putExtra("questioneeId", questionee.getId());
            intent.putExtra("questioneeGuid", questionee.getGuid());
            // Passes the numeric id and the guid as separate extras, so the target activity can
            // find the record by either.
            intent.putExtra("isLastPath", true);
            this.activity.startActivity(intent);
        } else {
            final Dialog dialog = new Dialog(this.activity, R.style.FullWidth_Dialog);
            dialog.setContentView(R.layout.dialog_add_questionable);

            EditText inputName = dialog.findViewById(R.id.input_name);
            EditText inputCode = dialog.findViewById(R.id.input_code);
            TextView accept = dialog.findViewById(R.id.addQuestionable_Accept);
            TextView cancel = dialog.findViewById(R.id.addQuestionable_Cancel);

            inputName.setText(questionee.getFullName());
            inputCode.setText(questionee.getCode());

            dialog.setCancelable(true);
            dialog.show();

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String name = inputName.getText().toString();
                    String code = inputCode.getText().toString();

                    // Saves when either field is non-empty; a cleared name with a code still gets
                    // saved, overwriting the old name with the empty string.
                    if (!name.isEmpty() || !code.isEmpty()) {
                        // 1: Save into local db
                        questionee.setModifiedDate(DateUtil.getDateTimeString());
                        questionee.setFullName(name);
                        questionee.setCode(code);
                        // The updated flag marks the record as waiting to sync; it stays true in
                        // the local db when the request fails or returns no body.
                        questionee.setUpdated(true);
                        Entity.getQuestioneeDao().update(questionee);

                        // 2: Show the change in the local List
                        notifyDataSetChanged();

                        // 3: Send to WebService
                        serviceAPI.SaveQuestionee(questionee).enqueue(new Callback<Long>() {
                            @Override
                            public void onResponse(Call<Long> call, Response<Long> response) {
                                if (response.body() == null)
                                    return;

                                // 4: Update local db
                                questionee.setId(response.body());
                                questionee.setUpdated(false);
                                Entity.getQuestioneeDao().update(questionee);

                                dialog.cancel();
                            }

                            @Override
                            public void onFailure(Call<Long> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });

                        // backup
                        BackupUtil.backUpInThread(activity);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Soft-deletes after confirmation: the row stays in the database with deleted and updated set,
     * and leaves only the shown list.
     */
    private void RemoveQuestionee(Questionee questionee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AlertDialogCustom);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("آیا برای این کار مطمئن هستید؟");
        builder.setPositiveButton("بله", (dialog, which) -> {
            dialog.dismiss();

            // 1: Save into local db
            questionee.setUpdated(true);
            questionee.setDeleted(true);
            Entity.getQuestioneeDao().update(questionee);

            // 2: Remove local List
            int index = questioneeList.indexOf(questionee);
            questioneeList.remove(questionee);
            notifyItemRemoved(index);

            // 3: Send to WebService
            serviceAPI.SaveQuestionee(questionee).enqueue(new Callback<Long>() {
                @Override
                public void onResponse(Call<Long> call, Response<Long> response) {
                    if (response.body() == null)
                        return;

                    // 4: Update local db
                    questionee.setId(response.body());
                    questionee.setUpdated(false);
                    Entity.getQuestioneeDao().update(questionee);
                }

                @Override
                public void onFailure(Call<Long> call, Throwable t) {
                    t.printStackTrace();
                }
            });

            // backup
            BackupUtil.backUpInThread(activity);
        });

        builder.setNegativeButton("خیر", (dialog, which) -> dialog.cancel());

        builder.show();
    }


    /**
     * Same soft delete as RemoveQuestionee, plus marking this questionee's path response deleted
     * and syncing it separately.
     */
    private void RemoveQuestioneePath(Questionee questionee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AlertDialogCustom);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("آیا برای این کار مطمئن هستید؟");
        builder.setPositiveButton("بله", (dialog, which) -> {
            dialog.dismiss();

            // 1: Save into local db
            questionee.setUpdated(true);
            questionee.setDeleted(true);
            Entity.getQuestioneeDao().update(questionee);

            // 2: Remove local List
            int index = questioneeList.indexOf(questionee);
            questioneeList.remove(questionee);
            notifyItemRemoved(index);

            // 3: Send to WebService
            serviceAPI.SaveQuestionee(questionee).enqueue(new Callback<Long>() {
                @Override
                public void onResponse(Call<Long> call, Response<Long> response) {
                    if (response.body() == null)
                        return;

                    // 4: Update local db
                    questionee.setId(response.body());
                    questionee.setUpdated(false);
                    Entity.getQuestioneeDao().update(questionee);
                }

                @Override
                public void onFailure(Call<Long> call, Throwable t) {
                    t.printStackTrace();
                }
            });
            // The response is updated locally before its own request is queued, so a failed
            // request leaves it flagged as updated.
            if (questionee.getPathRespond()!=null) {
                questionee.getPathRespond().setDeleted(true);
                questionee.getPathRespond().setUpdated(true);
                Entity.getQuestioneePathRespondDao().update(questionee.getPathRespond());

                serviceAPI.SaveQuestioneePathRespond(questionee.getPathRespond()).enqueue(new Callback<QuestioneePathRespond>() {
                    @Override
                    public void onResponse(Call<QuestioneePathRespond> call, Response<QuestioneePathRespond> response) {
                        if (response.body() == null)
                            return;

                        // The server id and parent id are copied only when the local response has
                        // no id yet; an existing id is kept.
                        if (questionee.getPathRespond().getId() == null) {
                            questionee.getPathRespond().setId(response.body().getId());
                            questionee.getPathRespond().setParentId(response.body().getParentId());
                        }
                        questionee.getPathRespond().setUpdated(false);

                        Entity.getQuestioneePathRespondDao().update(questionee.getPathRespond());
                    }

                    @Override
                    public void onFailure(Call<QuestioneePathRespond> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }

            // backup
            BackupUtil.backUpInThread(activity);
        });

        builder.setNegativeButton("خیر", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Called only when the questionee has a path response, and it needs questioneePath to be
     * non-null because it reads its survey JSON, title and id.
     */
    private void EditQuestioneePath(Questionee questionee) {

        Intent intent = new Intent(this.activity, PathSurveyActivity.class);
        intent.putExtra("isPath", true);
        Survey survey = new Survey();
        survey.setJson(questioneePath.getSurveyJson());
        survey.setSurveyName(this.questioneePath.getTitle());
        intent.putExtra("survey", survey);
        // Unlike the other launches, the "questioneeId" extra here carries the guid, not the
        // numeric id.
        intent.putExtra("questioneeId", questionee.getGuid());
        intent.putExtra("questionerId", this.questionerId);
        intent.putExtra("projectId", this.project.getId());
        intent.putExtra("questioneePathId", this.questioneePath.getId());
        intent.putExtra("questioneePathRespondId", questionee.getPathRespond().getGuid());
        intent.putExtra("isLastPath", true);
        this.activity.startActivity(intent);
    }

    /**
     * Sends the guid under the "questioneeId" key, the same key used by goToHistoryActivity.
     */
    private void goToSurveyListActivity(Context context, String questioneeId) {
        Log.e("TestValues1",questioneeId);
        Intent intent = new Intent(context, SurveyListActivity.class);
        intent.putExtra("questionerId", this.questionerId);
        intent.putExtra("questioneeId", questioneeId);
        intent.putExtra("projectId", this.project.getId());
        context.startActivity(intent);
    }

    private void goToHistoryActivity(Context context, String questioneeId) {
        Intent intent = new Intent(context, QuestioneeHistory.class);
        intent.putExtra("questionerId", this.questionerId);
        intent.putExtra("questioneeId", questioneeId);
        intent.putExtra("projectId", this.project.getId());
        context.startActivity(intent);
    }

    /**
     * Uses the key "questioneeGUID" rather than "questioneeId", so PhaseListActivity reads a
     * different extra than the survey and history screens.
     */
    private void goToPhaseListActivity(Context context, String questioneeGUID) {
        Log.e("TestValues",questioneeGUID);
        Intent intent = new Intent(context, PhaseListActivity.class);
        intent.putExtra("questionerId", this.questionerId);
        intent.putExtra("questioneeGUID", questioneeGUID);
        intent.putExtra("projectId", this.project.getId());
        context.startActivity(intent);
    }

    /**
     * Sends no questioner id, only the questionee guid and the project id.
     */
    private void goToInclusionCriteriaActivity(Context context, String questioneeId) {
        Intent intent = new Intent(context, InclusionCriteriaActivity.class);
        intent.putExtra("questioneeId", questioneeId);
        intent.putExtra("projectId", this.project.getId());
        context.startActivity(intent);
    }

    /**
     * Returns true only when the project has no inclusion criteria (null or false) or the
     * questionee passed them; otherwise it redirects or shows a snackbar and returns false.
     */
    private boolean checkClinicalTrialInclusionCriteria(Context context, Questionee questionee) {
        // A questionee not yet evaluated (null) is sent to the criteria screen, which is how the
        // first check routes it.
        if (project.getHasInclusionCriteria() != null && project.getHasInclusionCriteria() && questionee.getHasInclusionCriteria() == null) {
            goToInclusionCriteriaActivity(context, questionee.getGuid());
            return false;
        }
        // Reached only when the first check failed, so a project with criteria has a non-null
        // questionee value here, making the unboxing in !getHasInclusionCriteria() safe from a
        // null.
        if (project.getHasInclusionCriteria() != null && project.getHasInclusionCriteria() && !questionee.getHasInclusionCriteria()) {
            Application.showRTLSnackBar("پرسش شونده شرایط ورود به مطالعه را ندارد");
            return false;
        }

        return true;
    }
    /**
     * Copies the given items into a new ArrayList, so later addAll calls work and changes to the
     * caller's list don't show up here. It then stores the search term and rebinds every row so
     * the highlights are redrawn.
     */
    public void setFilter(List<Questionee> questioneeList,String searchString) {
        this.questioneeList = new ArrayList<>();
        this.questioneeList.addAll(questioneeList);
        this.searchString=searchString;
        notifyDataSetChanged();
    }
}
