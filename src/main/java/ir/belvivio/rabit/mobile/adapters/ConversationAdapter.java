/*
 * Shows one row per conversation, with the user name, project name, created date, and an unread
 * badge. Rows start empty and grow only through add, which appends and redraws everything. Each
 * bind also paints a round avatar whose colour comes from the user name's character codes and
 * whose text is the name's initials. Tapping a row opens ChatActivity with that conversation
 * passed as an extra.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.ChatActivity;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.LinkedList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MyViewHolder> {

    /**
     * Starts empty; add only appends to it, and nothing in this class replaces or removes entries.
     */
    private List<Conversation> conversations;
    private final Context context;

    private final long questionerId;

    private final SharedPreferences preferences;

    private final ServiceAPI service;

    public ConversationAdapter(Context context, long questionerId) {
        this.conversations = new LinkedList<>();
        this.context = context;
        this.questionerId = questionerId;
        preferences = context.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        service = ServiceGenerator.createService(ServiceAPI.class);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversation, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Kept final so the click lambda below captures this row's conversation and not whichever
        // one the holder shows later.
        final Conversation conv = conversations.get(position);
        holder.conversation = conv;
        holder.textViewRoomName.setText(conv.getUserName());
        holder.textViewLastMessage.setText(conv.getProjectName());

        holder.textViewRoomTime.setText(conv.getPersianCreatedDate());
        // Both branches set the badge visibility, so a recycled holder never keeps the previous
        // row's badge state.
        if (conv.getUnseenMessagesCount() == 0)
            holder.unreadCounterFrame.setVisibility(View.GONE);
        else {
            holder.unreadCounterFrame.setVisibility(View.VISIBLE);
            // Appending "" turns the count into text; passing the bare int to setText would be
            // read as a string resource id.
            holder.unreadCounterView.setText(conv.getUnseenMessagesCount() + "");
        }
        // The listener is replaced on every bind, so a recycled view always opens the conversation
        // it currently shows.
        holder.itemView.setOnClickListener(view -> goToChatActivity(conv));

        // show name abbreviation
        String colorCode = "#ffbb33";
        // The avatar colour is built from the name itself: for "Ali", the codes 0x41, 0x6c and
        // 0x69 give "416c69", so the circle becomes #416c69.
        if (conv.getUserName() != null && !conv.getUserName().isEmpty()){
            StringBuffer stringBuffer = new StringBuffer();
            char[] chars = conv.getUserName().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // toHexString adds no padding, so each character contributes two to four digits
                // depending on its code, for example "41" for 'A'.
                stringBuffer.append(Integer.toHexString(chars[i]));
            }

            // Names yielding fewer than six hex digits, such as "Ab" giving "4162", keep the
            // #ffbb33 fallback.
            if (stringBuffer.toString().length() >= 6)
                colorCode = "#" + stringBuffer.toString().substring(0 /*start index*/, 6 /*end index*/);

            // The first initial is always the first character of the full name.
            String nameabbr = conv.getUserName().substring(0, 1);
            // Splitting on runs of spaces gives "A R" for "Ali  Reza"; a single-word name leaves
            // the second initial empty, so only one letter shows.
            String secondInitial = conv.getUserName().split(" +").length > 1
                    ? conv.getUserName().split(" +")[1].substring(0, 1) : "";

            if (secondInitial.length() > 0)
                nameabbr += " " + secondInitial;
            ((GradientDrawable) holder.relative_layout_image_holder.getBackground()).setColor(Color.parseColor(colorCode));
            holder.textView_nameabbr.setText(nameabbr);
        } else {
            // A recycled holder would otherwise keep the previous row's avatar.
            ((GradientDrawable) holder.relative_layout_image_holder.getBackground()).setColor(Color.parseColor(colorCode));
            holder.textView_nameabbr.setText("");
        }

    }

    /**
     * putExtra accepts the Conversation only because its type is Serializable or Parcelable, and
     * ChatActivity reads it back under the "conversation" key.
     */
    private void goToChatActivity(Conversation conv) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("conversation", conv);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Appends to what is already shown with no duplicate check, then rebinds every row.
     */
    public void add(List<Conversation> convs) {
        conversations.addAll(convs);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relative_layout_image_holder;
        private TextView textViewRoomName;
        private TextView textViewLastMessage;
        private TextView unreadCounterView;
        private FrameLayout unreadCounterFrame;
        private TextView textViewRoomTime;
        private TextView textView_nameabbr;

        /**
         * Set on each bind to the row's current conversation.
         */
        private Conversation conversation;

        public MyViewHolder(View view) {
            super(view);
            relative_layout_image_holder = view.findViewById(R.id.relative_layout_image_holder);
            textViewRoomName = view.findViewById(R.id.textViewRoomName);
            textViewLastMessage = view.findViewById(R.id.textViewLastMessage);
            unreadCounterView = view.findViewById(R.id.unreadCounterView);
            unreadCounterFrame = view.findViewById(R.id.unreadCounterFrame);
            textViewRoomTime = view.findViewById(R.id.textViewRoomTime);
            textView_nameabbr = view.findViewById(R.id.textView_nameabbr);
        }
    }

}
