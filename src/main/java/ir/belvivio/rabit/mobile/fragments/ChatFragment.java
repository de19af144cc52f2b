/*
 * Shows the messages of one conversation as a list filled page by page from the server, and sends
 * new messages from the questioner. onCreateView reads the conversation, wires the views and calls
 * setupEmojiPopup and then setupPagination; Paginate then drives isLoading, hasLoadedAllItems and
 * onLoadMore, which share loading, pageNumber and totalPages. Each page received is added to the
 * adapter, and its project owner messages are reported as seen. sendMessage posts a message and
 * shows the server's copy, or, when no body comes back or the call fails, stores the message
 * locally under a random GUID and shows that.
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.paginate.Paginate;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.MessageAdapter;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Message;
import ir.belvivio.rabit.mobile.db.entities.Page;
import ir.belvivio.rabit.mobile.db.enums.UserType;
import ir.belvivio.rabit.mobile.ui.QiscusRecyclerView;
import ir.belvivio.rabit.mobile.utils.DateUtil;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceAPIUtil;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * فراگمتنت گفت و گوهای بین پرسشگر و پروژه
 */
public class ChatFragment extends Fragment implements Paginate.Callbacks {

    /**
     * Returned as the span size of Paginate's loading row.
     */
    private static final int GRID_SPAN = 3;
    protected int threshold = 1;
    /**
     * Replaced by the server's page count on the first page with a body; while it is 20,
     * hasLoadedAllItems stays false at pageNumber 0.
     */
    protected int totalPages = 20;
    protected boolean addLoadingRow = true;
    private Conversation conversation;
    private boolean loading = false;
    /**
     * Index of the next page to request; setupPagination resets it to 0 and each page with a body
     * raises it by one.
     */
    private int pageNumber = 0;
    private int pageSize = 15;
    private ImageView sendButton;
    private ImageView toggleEmojiButton;
    private MessageAdapter adapter;
    private Paginate paginate;
    private EmojiEditText messageEditText;
    private QiscusRecyclerView recyclerView;
    private ServiceAPI serviceAPI;
    private SharedPreferences preferences;
    private Handler handler;
    private EmojiPopup emojiPopup;

    /**
     * This is the way to create the fragment. The conversation is kept in the arguments Bundle, so
     * a fragment the system makes again after a rotation reads it too, into the field that
     * onLoadMore and sendMessage read.
     */
    public static Fragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        ChatFragment fragment = new ChatFragment();
        args.putSerializable("conversation", conversation);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        conversation = (Conversation) getArguments().getSerializable("conversation");

        recyclerView = view.findViewById(R.id.list_message);
        recyclerView.setUpAsBottomList();

        messageEditText = view.findViewById(R.id.field_message);
        toggleEmojiButton = view.findViewById(R.id.button_emoji);
        sendButton = view.findViewById(R.id.button_send);
        sendButton.setOnClickListener(v -> sendMessage(messageEditText.getText().toString().trim()));

        preferences = getActivity().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        serviceAPI = ServiceGenerator.createService(ServiceAPI.class);

        handler = new Handler();

        // Must follow the findViewById calls, since setupEmojiPopup reads messageEditText and
        // toggleEmojiButton; container serves as the popup's root view.
        setupEmojiPopup(container);
        setupPagination();

        return view;
    }

    protected void showAttachmentPanel() {
    }

    /**
     * Can run more than once: the old Paginate is unbound and a fresh adapter with pageNumber 0
     * replaces the list, so loading starts again from the first page.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        adapter = new MessageAdapter(getContext());
        loading = false;
        pageNumber = 0;

        recyclerView.setAdapter(adapter);

        // When a network connection is reported, ServiceAPIUtil.sendMessages is handed to a new
        // thread rather than run on the calling one.
        if (Application.isNetworkConnected()) {
            Thread thread = new Thread(() -> ServiceAPIUtil.sendMessages(getContext()));

            try {
                thread.join();
                thread.start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Built after setAdapter so it works on the new adapter; threshold and addLoadingRow pass
        // through as the trigger threshold and the loading-row switch.
        paginate = Paginate.with(recyclerView, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(null)
                .setLoadingListItemSpanSizeLookup(() -> GRID_SPAN)
                .build();

    }

    /**
     * Fetches page pageNumber, holding pageSize (15) messages, for this conversation. loading is
     * set before the request, so isLoading() blocks repeat triggers while it is in flight. Every
     * answer clears loading, so a failed page is asked for again; only a response with a body
     * advances pageNumber. Once the fragment has left its activity, nothing is shown.
     */
    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        loading = true;
        serviceAPI.getMessages(pageNumber, pageSize, conversation.getId()).enqueue(new Callback<Page<Message>>() {
            @Override
            public void onResponse(@NonNull Call<Page<Message>> call, @NonNull Response<Page<Message>> response) {
                Log.e("onResponse", call.request().url().toString());
                loading = false;
                if (getContext() == null) return;

                if (response.body() == null) {
                    Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                } else {
                    // Example: a server reporting 3 pages sets totalPages to 3; after three pages
                    // with a body, pageNumber is 3 and hasLoadedAllItems turns true.
                    totalPages = response.body().getTotalPages();
                    pageNumber++;
                    adapter.addAll(response.body().getContent());

                    // Only the messages of the page just added are reported, so each page is
                    // marked once per load.
                    seenMessage(response.body().getContent());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Page<Message>> call, @NonNull Throwable t) {
                Log.e("onFailure", call.request().url().toString());
                t.printStackTrace();
                loading = false;
                if (getContext() == null) return;

                // The toast names the most specific cause: no network connection first, then no
                // internet access, otherwise a plain retry.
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
        // A conversation the server reports as having 0 pages counts as fully loaded at once;
        // otherwise loading stops when pageNumber reaches totalPages exactly.
        return totalPages == 0 || pageNumber == totalPages;
    }

    protected void setupEmojiPopup(@Nullable ViewGroup container) {
        // Given the field's declared type, this test passes only when messageEditText is not null.
        if (messageEditText instanceof EmojiEditText) {
            if (toggleEmojiButton != null) {
                toggleEmojiButton.setOnClickListener(view -> toggleEmoji());
                // The popup exists only when the toggle button was found; otherwise emojiPopup
                // stays null, the button handler is never set and dismissEmoji does nothing.
                emojiPopup = EmojiPopup.Builder.fromRootView(container)
                        .setOnSoftKeyboardCloseListener(this::dismissEmoji)
                        .build(messageEditText);
            }
        }
    }

    /**
     * Assumes emojiPopup exists, which holds because this is only called from the button handler
     * set up next to the popup.
     */
    protected void toggleEmoji() {
        boolean wasShowing = emojiPopup.isShowing();
        emojiPopup.toggle();

        // Toggle again if the first toggle did not bring the popup up
        if (!wasShowing && !emojiPopup.isShowing()) {
            emojiPopup.toggle();
        }
    }

    protected void dismissEmoji() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    /**
     * Blank text sends nothing, but the field is still cleared. The sender is the conversation's
     * questioner and the recipient its project owner; senderType is the constant name
     * "Questioner", not the code "Q", since UserType keeps the default toString.
     */
    public void sendMessage(String text) {
        text = text.trim();
        if (!text.isEmpty()) {
            Message message = new Message();
            // A conversation without an id leaves conversationId unset on the message.
            if (conversation.getId() != null) {
                message.setConversationId(conversation.getId());
            }
            message.setSeen(false);
            message.setSenderId(conversation.getQuestionerId());
            message.setSenderType(UserType.Questioner.toString());
            message.setRecipientId(conversation.getProjectOwnerId());
            message.setText(text);
            message.setTime(DateUtil.getTimeString());
            message.setProjectId(conversation.getProjectId());
            message.setCreatedDate(DateUtil.getDateTimeString());
            message.setModifiedDate(message.getCreatedDate());
            // Keeps the first 10 characters of DateUtil's Persian date-time string; a shorter
            // string would throw StringIndexOutOfBoundsException.
            message.setPersianCreatedDate(DateUtil.getPersianDateTimeString().substring(0, 10));
            message.setPersianModifiedDate(DateUtil.getPersianDateTimeString().substring(0, 10));

            serviceAPI.sendMessage(message).enqueue(new Callback<Message>() {
                @Override
                public void onResponse(@NonNull Call<Message> call, @NonNull Response<Message> response) {
                    Log.e("onResponse", call.request().url().toString());
                    // A response without a body, such as one with an error status, is treated like
                    // a failure: the message gets a local GUID and is stored through the message
                    // DAO before being shown.
                    if (response.body() == null) {
                        message.setGuid(UUID.randomUUID().toString());
                        Entity.getMessageDao().insert(message);
                    }
                    // The server's copy is shown when there is one, otherwise the locally stored
                    // message.
                    adapter.add(response.body() != null ? response.body() : message);
                }

                @Override
                public void onFailure(@NonNull Call<Message> call, @NonNull Throwable t) {
                    // On failure the message gets a local GUID, as above, and is saved and shown
                    // as failed.
                    message.setGuid(UUID.randomUUID().toString());
                    Entity.getMessageDao().insert(message);
                    adapter.add(message);
                }
            });
        }
        messageEditText.setText("");
    }

    public void seenMessage(List<Message> messages) {
        for (Message message : messages) {
            // Matches the constant name "ProjectOwner", the same form sendMessage uses for
            // senderType; a message with a null senderType throws here.
            if (message.getSenderType().equals(UserType.ProjectOwner.toString())) {

                // One request is sent per matching message, with its id and recipient; failures
                // are dropped silently, and only an unsuccessful answer while attached shows a
                // retry toast.
                serviceAPI.seenMessage(message.getId(), message.getRecipientId()).enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(@NonNull Call<Boolean> call, @NonNull Response<Boolean> response) {
                        Log.e("onResponse", call.request().url().toString());
                        if (!response.isSuccessful() && getContext() != null) {
                            Toast.makeText(getContext(), R.string.retry, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Boolean> call, @NonNull Throwable t) {
                    }
                });
            }
        }
    }
}
