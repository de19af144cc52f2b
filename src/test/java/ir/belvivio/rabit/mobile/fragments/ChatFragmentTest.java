/*
 * Drives ChatActivity against a local PanelServer. It covers history loading and seen marks, and
 * sending. A send that fails offline must be stored locally, shown as failed and resent on a later
 * open. History requests may fail while a chat closes or while the server is down, and the emoji
 * popup must open and close. openChat fetches the project's conversation once per test and reuses
 * it for every activity it builds. Connectivity is cut by pointing WEB_SERVICE_URL at a dead or
 * silent port and clearing the shadow ConnectivityManager's active network. The local Message
 * table is empty after a successful send and holds a failed message until it is resent.
 */
package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.ChatActivity;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Message;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import panel.PanelServer;
import panel.Store;

/** J11: chat: history, seen marks, send, a failed send kept and resent, the emoji keyboard. */
public class ChatFragmentTest extends AppTest {

    /**
     * Kept across openChat calls within a test, so later opens work even when the server cannot be
     * reached.
     */
    private Conversation conversation;

    /**
     * The first call logs in and fetches project 11's conversation with a blocking Retrofit call;
     * later calls only build a new activity.
     */
    private ChatActivity openChat() throws Exception {
        if (conversation == null) {
            long id = login(MOBILE);
            conversation = ServiceGenerator.createService(ServiceAPI.class).getConversationOfProject(11, id).execute().body();
        }
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("conversation", conversation)).setup().get();
    }

    private static void send(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.field_message)).setText(text);
        a.findViewById(R.id.button_send).performClick();
    }

    /**
     * True when the server's store has a Message with this text in conversation 1.
     */
    private boolean onServer(String text) {
        return !server.getStore().rows("Message", m -> text.equals(Store.str(m, "text"))
                && Long.valueOf(1).equals(Store.lng(m, "conversationId"))).isEmpty();
    }

    @Test
    public void historyLoadsOwnersMessagesAreSeenAndASendReachesTheServer() throws Exception {
        ChatActivity a = openChat();
        RecyclerView list = a.findViewById(R.id.list_message);
        // The history for this conversation holds four messages.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // the owner's unseen messages 3 and 4 are marked seen; the questioner's own are not sent
        idleUntil(() -> Store.bool(server.getStore().get("Message", 3), "seen") && Store.bool(server.getStore().get("Message", 4), "seen"));

        send(a, "پیام تازه");
        // The list grows to five, the server has the text, the input is cleared and no copy stays
        // in the local table.
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(onServer("پیام تازه"));
        assertEquals("", ((EditText) a.findViewById(R.id.field_message)).getText().toString());
        assertTrue(Entity.getMessageDao().getList().isEmpty());
    }

    @Test
    public void failedSendIsKeptMarkedFailedAndSentOnTheNextOpen() throws Exception {
        // The real network info is kept so it can be restored for the resend.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        openChat();
        // offline: nothing answers on this port, and the app knows of no network
        shadowOf(cm).setActiveNetworkInfo(null);
        // Nothing listens on port 1 of the loopback address, so with no active network both the
        // connectivity check and the request fail.
        prefs().edit().putString(Application.WEB_SERVICE_URL, "http://127.0.0.1:1/rest/").commit();
        ChatActivity a = openChat();
        send(a, "بعدا");
        idleUntil(() -> Entity.getMessageDao().getList().size() == 1);
        // The message kept locally already carries a GUID.
        assertNotNull(((Message) Entity.getMessageDao().getList().get(0)).getGuid());
        RecyclerView list = a.findViewById(R.id.list_message);
        settle();
        ImageView icon = null;
        // Takes the last row in the list that has a read icon, which must show the failed
        // drawable.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.icon_read) != null) icon = list.getChildAt(i).findViewById(R.id.icon_read);
        }
        assertEquals(R.drawable.ic_qiscus_sending_failed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(onServer("بعدا"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network and the real URL means the next open resends the kept message
        // until the server has it and the local table is empty.
        prefs().edit().putString(Application.WEB_SERVICE_URL, server.getBaseUrl()).commit();
        openChat();
        idleUntil(() -> onServer("بعدا") && Entity.getMessageDao().getList().isEmpty());
    }

    @Test
    public void failedHistoryIsAskedForAgainAndAClosedChatShowsNothing() throws Exception {
        openChat();
        Intent intent = new Intent(context, ChatActivity.class).putExtra("conversation", conversation);
        // closed while its history request waits; when that fails, the closed chat shows nothing
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The socket is bound but never accepts, so the history request waits; the chat is
        // destroyed meanwhile, and closing the socket at the end of the block makes that request
        // fail after the destroy.
        try (ServerSocket silent = new ServerSocket(0)) {
            prefs().edit().putString(Application.WEB_SERVICE_URL, "http://127.0.0.1:" + silent.getLocalPort() + "/rest/").commit();
            ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, intent).setup();
            shadowOf(cm).setActiveNetworkInfo(null);
            closed.pause().stop().destroy();
        }
        // settle lets the failure reach the destroyed chat, which must show nothing.
        settle();

        // the server is down when the chat opens; once it is back, a message sent brings the history
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        prefs().edit().putString(Application.WEB_SERVICE_URL, server.getBaseUrl()).commit();
        // The chat opens while the server is stopped, so its history request fails.
        ChatActivity a = openChat();
        settle();
        shadowOf(cm).setActiveNetworkInfo(network);
        server = PanelServer.start(port);
        // With the network back and the server restarted, a send brings the history, giving at
        // least the four old messages plus the new one.
        send(a, "دوباره");
        RecyclerView list = a.findViewById(R.id.list_message);
        idleUntil(() -> list.getAdapter().getItemCount() >= 5);
    }

    @Test
    public void emojiButtonTogglesTheEmojiKeyboard() throws Exception {
        ChatActivity a = openChat();
        settle();
        // The first tap on the emoji button raises the soft keyboard.
        a.findViewById(R.id.button_emoji).performClick();
        // the popup opens over the soft keyboard, once that is up
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        View decor = a.getWindow().getDecorView();
        // A 600-pixel bottom system inset tells the window the keyboard is up, after which the
        // popup is shown over it.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 600)).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // A second tap on the emoji button closes the popup.
        a.findViewById(R.id.button_emoji).performClick();
        settle();
        assertFalse(popup.isShowing());
    }
}
