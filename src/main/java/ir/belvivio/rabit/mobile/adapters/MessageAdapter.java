/*
 * Shows chat messages in a SortedList ordered by reversing Message.compareTo, so the message that
 * compares greatest sits at position 0. Messages whose sender type is the questioner use the "me"
 * layout with a delivery-state icon, and all others use the plain layout; getItemViewType picks
 * the type and getItemResourceLayout maps it to a layout. Binding decides whether to show a date
 * header by comparing each message's date with the one at the next position. add and addAll insert
 * into the sorted list, whose callback sends item-level notifications, and then also refresh the
 * whole list.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.vanniktech.emoji.EmojiTextView;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Message;
import ir.belvivio.rabit.mobile.db.enums.UserType;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
    /**
     * View type codes returned by getItemViewType and turned into layouts by
     * getItemResourceLayout.
     */
    private static final int TYPE_MESSAGE_ME = 1;
    private static final int TYPE_MESSAGE_OTHER = 2;

    private SortedList<Message> messages;
    private final SharedPreferences preferences;
    private final Context context;

    private final ServiceAPI service;

    public MessageAdapter(Context context) {
        messages = new SortedList<>(Message.class, new SortedList.Callback<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                // Arguments are swapped, so the order is the reverse of Message.compareTo.
                return o2.compareTo(o1);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Message oldItem, Message newItem) {
                // Content equality is judged by id alone, the same test used by areItemsTheSame.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areItemsTheSame(Message item1, Message item2) {
                // When compare returns 0 for two messages and their ids match, SortedList replaces
                // the stored entry instead of inserting a second copy.
                return item1.getId() == item2.getId();
            }


            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

        });
        this.context = context;
        preferences = context.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        service = ServiceGenerator.createService(ServiceAPI.class);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getItemResourceLayout(viewType), parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Message message = messages.get(position);
        holder.message = message;

        // The null second argument comes from the EmojiTextView setText overload.
        holder.contents.setText(message.getText(), null);
        holder.time.setText(message.getTime());
        // findViewById returns null when the inflated layout has no icon_read view, so the null
        // check lets a layout without the icon be bound without a crash.
        if (message.getSenderType().equals(UserType.Questioner.toString()) && holder.icon_read != null) {
            // Checked in order: a non-null guid shows the failed icon even if the message is seen,
            // then seen shows the read icon, and anything else shows the sending icon.
            if (message.getGuid() != null) {
                holder.icon_read.setVisibility(View.VISIBLE);
                holder.icon_read.setImageResource(R.drawable.ic_qiscus_sending_failed);
            } else if (message.getSeen()) {
                holder.icon_read.setVisibility(View.VISIBLE);
                holder.icon_read.setImageResource(R.drawable.ic_qiscus_read);
            } else {
                holder.icon_read.setVisibility(View.VISIBLE);
                holder.icon_read.setImageResource(R.drawable.ic_qiscus_sending);
            }
        }

        // The neighbour at position + 1 is compared; the date shows only when it differs. Example:
        // positions 0 and 1 share a date and position 2 has an earlier one, so position 1 shows
        // its date and position 0 hides it. The last position has no neighbour and never shows a
        // date.
        if (position < messages.size() - 1) {
            Message prevMessage = messages.get(position + 1);
            String thisDate = message.getPersianCreatedDate();
            String prevDate = prevMessage.getPersianCreatedDate();
            if (!prevDate.equals(thisDate)) {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(message.getPersianCreatedDate());
            } else {
                // Visibility is set on every branch because holders are recycled and would
                // otherwise keep the previous message's setting.
                holder.date.setVisibility(View.GONE);
            }
        } else {
            holder.date.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The sender type string is compared to the enum constant's name; a null sender type
        // throws here.
        if (messages.get(position).getSenderType().equals(UserType.Questioner.toString())) {
            return TYPE_MESSAGE_ME;
        } else {
            return TYPE_MESSAGE_OTHER;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void addAll(List<Message> messageList) {
        // SortedList already notifies per insert through the callback; notifyDataSetChanged then
        // also rebinds every visible row.
        messages.addAll(messageList);
        notifyDataSetChanged();
    }

    public void add(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Unknown view types fall back to the "me" layout; protected so a subclass can map types to
     * other layouts.
     */
    protected int getItemResourceLayout(int viewType) {
        int resId;
        switch (viewType) {
            case TYPE_MESSAGE_ME:
                resId = R.layout.item_chat_text_me;
                break;
            case TYPE_MESSAGE_OTHER:
                resId = R.layout.item_chat_text;
                break;
            default:
                resId = R.layout.item_chat_text_me;
                break;
        }
        return resId;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private EmojiTextView contents;
        private Message message;
        private TextView time;
        private ImageView icon_read;
        private TextView date;

        public MyViewHolder(View view) {
            super(view);
            contents = view.findViewById(R.id.contents);
            time = view.findViewById(R.id.time);
            icon_read = view.findViewById(R.id.icon_read);
            date = view.findViewById(R.id.date);
        }
    }

}
