/*
 * Lists the responds of one questionee path, one row each, and shows every element of the path's
 * first survey page with that respond's answer. A tap on a row's card points the three action
 * cards of a bottom sheet shared by all rows at that respond and opens or closes the sheet. A tap
 * elsewhere on the row goes straight to the next level. The next level is either the list for the
 * child path or, near the end of the path chain, the questionee list. Removing a respond flags it
 * and its whole subtree as deleted and updated, then uploads on a background thread.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.PathSurveyActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneeListActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneePathListActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePath;
import ir.belvivio.rabit.mobile.db.entities.QuestioneePathRespond;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.utils.JSONUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSender;

import java.util.Collections;
import java.util.List;

public class QuestioneePathAdapter extends RecyclerView.Adapter<QuestioneePathAdapter.MyViewHolder> {
    private final SharedPreferences preferences;
    private final QuestioneePathListActivity context;
    private final QuestioneePath questioneePath;
    /**
     * Total path count and this path's position in the chain; GoToNextPath compares them to choose
     * the next screen.
     */
    private final int totalPathCount;
    private final int pathIndex;
    /**
     * getItemCount reads this list's size, so it must not be null; the constructor and
     * setPathResponds replace it.
     */
    private List<QuestioneePathRespond> pathResponds = Collections.emptyList();
    private long questionerId;
    /**
     * The sheet is owned by the activity; each holder finds its action cards inside it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout bottomSheet;

    public QuestioneePathAdapter(List<QuestioneePathRespond> pathResponds, long questionerId, QuestioneePath questioneePath, QuestioneePathListActivity context, int pathIndex, int totalPathCount, BottomSheetBehavior bottomSheetBehavior, RelativeLayout bottomSheet) {
        this.pathResponds = pathResponds;
        this.questionerId = questionerId;
        this.questioneePath = questioneePath;
        this.context = context;
        this.pathIndex = pathIndex;
        this.totalPathCount = totalPathCount;
        this.bottomSheet = bottomSheet;
        this.bottomSheetBehavior = bottomSheetBehavior;
        this.preferences = context.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public QuestioneePathAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.questionee_path_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestioneePathAdapter.MyViewHolder holder, int position) {
        QuestioneePathRespond pathRespond = pathResponds.get(position);
        holder.pathRespond = pathResponds.get(position);
        // When the path or its parsed JSON is null, the row's info views are not rebuilt.
        if (questioneePath != null && questioneePath.getObjectNode() != null) {
            // Holders are recycled, so lines added by an earlier binding are cleared first.
            holder.LinearLayout_info.removeAllViews();
            // Only the first page is read; the JSON must have a pages array with at least one page
            // whose elements node is an array, or the cast or the get calls fail.
            ArrayNode elements = (ArrayNode) questioneePath.getObjectNode().get("pages").get(0).get("elements");
            for (JsonNode element : elements) {
                TextView textView_info = (TextView) LayoutInflater.from(holder.LinearLayout_info.getContext()).inflate(R.layout.questionee_path_row_textview, holder.LinearLayout_info, false);

                String value = null;
                // The respond JSON is parsed again for each element; if parsing gives null, value
                // stays null and the line shows only its label.
                ObjectNode objectNode = JSONUtil.getJsonFromString(pathRespond.getRespondJson());
                if (objectNode != null) {
                    // A missing answer, and Jackson's textValue() of a non-text answer such as a
                    // number, give null, which then shows as empty.
                    value = objectNode.path((element.get("name").textValue())).textValue();
                    // for choice questions show the choice text instead of its stored value
                    if (element.get("type").textValue().equalsIgnoreCase("dropdown") || element.get("type").textValue().equalsIgnoreCase("radiogroup"))
                        for (JsonNode choice : element.path("choices")) {
                            // Choices are matched by their value as text, e.g. choices
                            // [{value:"1", text:"Yes"}] and answer "1" turn into "Yes"; an answer
                            // with no match stays as stored.
                            if (choice.path("value").asText().equals(value)) {
                                // asText(value) falls back to the stored value when the choice has
                                // no text.
                                value = choice.path("text").asText(value);
                                break;
                            }
                        }

                }
                // The label is the element's title, or its name when there is no title, e.g. "Age
                // : 34".
                textView_info.setText(element.path("title").asText(element.get("name").textValue()) + " : " + (value == null ? "" : value));
                holder.LinearLayout_info.addView(textView_info);
            }
        }
    }


    @Override
    public int getItemCount() {
        return pathResponds.size();
    }

    public List<QuestioneePathRespond> getPathResponds() {
        return pathResponds;
    }

    /**
     * Does not notify the adapter, so the rows change only after the caller issues a notify.
     */
    public void setPathResponds(List<QuestioneePathRespond> pathResponds) {
        this.pathResponds = pathResponds;
    }

    private void RemoveQuestioneePath(QuestioneePathRespond questioneePathRespond) {
        // Confirmation dialog; only the positive button deletes, the negative one just cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("آیا برای این کار مطمئن هستید؟");
        builder.setPositiveButton("بله", (dialog, which) -> {
            // A soft delete: the row stays in the database with both flags set, so the next upload
            // can send the deletion.
            questioneePathRespond.setDeleted(true);
            questioneePathRespond.setUpdated(true);
            Entity.getQuestioneePathRespondDao().update(questioneePathRespond);
            // The index is read before removal, because after remove the respond can no longer be
            // found and notifyItemRemoved needs its old position.
            int index = pathResponds.indexOf(questioneePathRespond);
            pathResponds.remove(questioneePathRespond);
            notifyItemRemoved(index);

            // The recursive walk and the upload run on a new thread, so the dialog callback
            // returns without waiting for them.
            new Thread(() -> {
                RemoveDescendants(questioneePathRespond);
                // Sending comes after all deleted and updated flags are written, so the upload
                // includes the whole tree.
                ServiceAPIDataSender.getInstance().sendData();

            }).start();
            dialog.dismiss();
        });
        builder.setNegativeButton("خیر", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Deletes the questionees of this respond, then marks every child respond deleted and updated
     * and does the same below it, so every descendant on every level is removed.
     */
    private void RemoveDescendants(QuestioneePathRespond parent) {
        // Questionees are removed by project id and this respond's guid before its children are
        // visited.
        Entity.getQuestioneeDao().deleteByProjectIdAndPathRespondGuid(parent.getProjectId(), parent.getGuid());
        // Children are the responds whose ParentGuid equals this respond's guid; recursion depth
        // equals the depth of the tree.
        for (QuestioneePathRespond pathRespond : Entity.getQuestioneePathRespondDao().<QuestioneePathRespond>getList("ParentGuid=?1", new String[]{parent.getGuid()})) {
            pathRespond.setDeleted(true);
            pathRespond.setUpdated(true);
            Entity.getQuestioneePathRespondDao().update(pathRespond);
            RemoveDescendants(pathRespond);
        }
    }

    /**
     * Reopens the path survey on an existing respond: a Survey is built from the path's survey
     * JSON and title, and the respond is passed by its guid, with isLastPath always false.
     */
    private void EditQuestioneePath(QuestioneePathRespond pathRespond) {
        Intent intent = new Intent(context, PathSurveyActivity.class);
        intent.putExtra("isPath", true);

        Survey survey = new Survey();
        survey.setJson(questioneePath.getSurveyJson());
        survey.setSurveyName(questioneePath.getTitle());

        intent.putExtra("survey", survey);
        intent.putExtra("questionerId", questionerId);
        intent.putExtra("projectId", questioneePath.getProjectId());
        intent.putExtra("questioneePathId", questioneePath.getId());
        intent.putExtra("questioneePathRespondId", pathRespond.getGuid());
        intent.putExtra("isLastPath", false);

        context.startActivity(intent);
    }

    /**
     * Example: totalPathCount 4 and pathIndex 2 give 4 - 2 = 2, so the questionee list opens with
     * this respond as parent; pathIndex 1 gives 3, so the child path's list opens with pathIndex
     * 2.
     */
    private void GoToNextPath(QuestioneePathRespond pathRespond) {
        if (totalPathCount - pathIndex <= 2) {
            Intent intent = new Intent(context, QuestioneeListActivity.class);
            intent.putExtra("questionerId", questionerId);
            intent.putExtra("projectId", pathRespond.getProjectId());
            intent.putExtra("parentRespondGuid", pathRespond.getGuid());
            context.startActivity(intent);
        } else {
            // Expects a child path of this path in the project; with none, childPath is null and
            // getId throws.
            QuestioneePath childPath = Entity.getQuestioneePathDao().getByParentId(pathRespond.getProjectId(), questioneePath.getId());
            Intent intent = new Intent(context, QuestioneePathListActivity.class);
            intent.putExtra("questionerId", questionerId);
            intent.putExtra("projectId", pathRespond.getProjectId());
            intent.putExtra("pathId", childPath.getId());
            intent.putExtra("pathIndex", pathIndex + 1);
            intent.putExtra("totalPathCount", totalPathCount);
            intent.putExtra("parentRespondGuid", pathRespond.getGuid());
            context.startActivity(intent);
        }
    }


    /**
     * Holds one row's views plus the shared bottom sheet's view, edit and remove cards, and the
     * respond last bound to it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final MaterialCardView cardView_Container;
        private final LinearLayout LinearLayout_info;
        private final ImageView imageView_title;
        private final MaterialCardView cardView_view;
        private final MaterialCardView cardView_edit;
        private final MaterialCardView cardView_remove;
        private QuestioneePathRespond pathRespond;
        private TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            MyViewHolder holder = this;
            itemView.setOnClickListener(this);
            this.title = itemView.findViewById(R.id.title);
            this.LinearLayout_info = itemView.findViewById(R.id.LinearLayout_info);
            this.imageView_title = itemView.findViewById(R.id.imageView_title);
            this.cardView_Container = itemView.findViewById(R.id.cardView_Container);

            // Listeners are set again on every tap, so the sheet's cards always act on the most
            // recently tapped row.
            cardView_Container.setOnClickListener(view -> {
                // the bottom sheet is shared by all rows, so bind its actions to this row
                holder.cardView_view.setOnClickListener(v -> GoToNextPath(holder.pathRespond));
                holder.cardView_edit.setOnClickListener(v -> EditQuestioneePath(holder.pathRespond));
                holder.cardView_remove.setOnClickListener(v -> RemoveQuestioneePath(holder.pathRespond));
                // Any state other than expanded expands the sheet; an expanded sheet collapses.
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });

            // These are assigned after the lambda above is created; this works because the lambda
            // reads them only when a click happens, after construction.
            this.cardView_view = bottomSheet.findViewById(R.id.cardView_view);
            this.cardView_edit = bottomSheet.findViewById(R.id.cardView_edit);
            this.cardView_remove = bottomSheet.findViewById(R.id.cardView_remove);
        }

        /**
         * A tap on the row itself skips the sheet and opens the next level for this row's respond.
         */
        @Override
        public void onClick(View view) {
            GoToNextPath(pathRespond);
        }
    }


}
