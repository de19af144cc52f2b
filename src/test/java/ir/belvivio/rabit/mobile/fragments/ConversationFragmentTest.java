/*
 * Robolectric tests of the conversations tab (tab 3 of MainActivity), run against a test server
 * whose store the tests fill directly. The first test adds two conversations to one the store
 * already holds for this questioner, then waits for three rows and checks each row's initials, the
 * newest row's texts and unread count, the ChatActivity intent, and the list after a rebuild. The
 * second test adds enough conversations to need a second page and breaks that page so it fails
 * with one toast. It then fixes the page, scrolls, and sees the page load on a later request.
 * Finally it leaves the screen while a request hangs and checks that no second toast appears.
 */
package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.ChatActivity;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.db.entities.Conversation;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J10: my conversations, paged; a row opens its chat; each row's avatar has its owner's initials. */
public class ConversationFragmentTest extends AppTest {

    @Test
    public void conversationRowShowsUnseenCountAndOpensItsChat() throws Exception {
        // The returned questioner id is written into each seeded row and passed to the activity,
        // so the seeded rows fall in this questioner's list.
        long id = login(MOBILE);
        // The test expects "ع ر" for the two-space name, one initial for each word with a single
        // space between, so the empty piece between the two spaces adds nothing.
        for (String owner : new String[]{"", "علی  رضایی"}) { // owners with no name, and two spaces in it
            JsonObject user = new JsonObject();
            user.addProperty("fullName", owner);
            JsonObject conversation = new JsonObject();
            // The stored user comes back with its assigned "id", which makes that user the
            // conversation's owner, whose fullName is shown as the room name.
            conversation.add("projectOwnerId", server.getStore().put("User", user).get("id"));
            conversation.addProperty("projectId", 12);
            conversation.addProperty("questionerId", id);
            conversation.addProperty("deleted", false);
            server.getStore().put("Conversation", conversation);
        }
        // The list starts out with two seeded rows plus one the store already held for this
        // questioner, which makes the three rows waited for below.
        MainActivity a = ExploreProjectFragmentTest.openTab(context, id, 3);
        RecyclerView list = a.findViewById(R.id.recyclerRecentConversation);
        // three conversations: one page, and no loading row once it is in
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3
                && list.getChildAt(2).findViewById(R.id.textViewRoomName) != null);
        // Keyed by room name, so the two initials checks below do not depend on where the seeded
        // rows land in the list.
        Map<String, String> initials = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            initials.put(((TextView) list.getChildAt(i).findViewById(R.id.textViewRoomName)).getText().toString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.textView_nameabbr)).getText().toString());
        }
        assertEquals("ع ر", initials.get("علی  رضایی"));
        assertEquals("", initials.get(""));
        View row = list.getChildAt(0); // the one with the newest message
        assertEquals("دکتر مریم احمدی", ((TextView) row.findViewById(R.id.textViewRoomName)).getText().toString());
        assertEquals("طرح سلامت خانوار", ((TextView) row.findViewById(R.id.textViewLastMessage)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.unreadCounterView)).getText().toString());

        row.performClick();
        // The click's startActivity is recorded by the shadow rather than run, so the intent can
        // be read back here.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Id 1 is the row that was already in the store, the one the test expects first.
        assertEquals(Long.valueOf(1), ((Conversation) chat.getSerializableExtra("conversation")).getId());

        // made again by the system after a rotation: still this questioner's conversations
        ConversationFragment f = ExploreProjectFragmentTest.recreated(context, id, ConversationFragment.newInstance(id));
        RecyclerView again = f.getView().findViewById(R.id.recyclerRecentConversation);
        idleUntil(() -> again.getAdapter().getItemCount() == 3 && again.getChildCount() == 3
                && again.getChildAt(2).findViewById(R.id.textViewRoomName) != null);
    }

    /**
     * A bound row without textViewRoomName, such as the loading row, counts as not shown, just
     * like a position with no holder.
     */
    private static boolean shown(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView.findViewById(R.id.textViewRoomName) != null;
    }

    @Test
    public void failedPageIsAskedForAgainAndALeftScreenShowsNothing() throws Exception {
        long id = login(MOBILE);
        JsonObject broken = null;
        // After the loop, broken holds the last row put in. The test relies on later edits to this
        // returned object changing what the server answers for the second page.
        for (int i = 0; i < 16; i++) {
            broken = new JsonObject();
            broken.addProperty("projectId", 11);
            broken.addProperty("projectOwnerId", 501);
            broken.addProperty("questionerId", id);
            broken = server.getStore().put("Conversation", broken);
        }
        MainActivity a = ExploreProjectFragmentTest.openTab(context, id, 3);
        RecyclerView list = a.findViewById(R.id.recyclerRecentConversation);
        idleUntil(() -> list.getAdapter().getItemCount() == 16 && shown(list, 0));
        // the server fails the second page (a conversation with no questioner breaks its list)
        int toasts = ShadowToast.shownToastCount();
        broken.remove("questionerId");
        list.scrollToPosition(15);
        // Exactly one toast for the one failed page request.
        idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        // With a questionerId back, the server can build the second page again.
        broken.addProperty("questionerId", 2);
        // Scrolling back up and down to the end again asks once more for the page that failed, and
        // waiting for position 15 shows the request succeeded.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(15);
        idleUntil(() -> shown(list, 15));

        // the screen is left while its page request waits; when that fails, the screen gone shows nothing
        TabLayout tabs = a.findViewById(R.id.main_tabs);
        // Port 0 binds any free port. The socket accepts connections but never answers, so a
        // request sent to it stays pending until the try block closes the socket.
        try (ServerSocket silent = new ServerSocket(0)) {
            prefs().edit().putString(Application.WEB_SERVICE_URL, "http://127.0.0.1:" + silent.getLocalPort() + "/rest/").commit();
            // Selecting the conversations tab again starts a page request against the silent port.
            tabs.getTabAt(3).select();
            settle();
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // The real server URL is restored so that later requests, for example from tab 1,
            // reach the test server.
            prefs().edit().putString(Application.WEB_SERVICE_URL, server.getBaseUrl()).commit();
            // The conversations screen is left while its request is still waiting.
            tabs.getTabAt(1).select();
            settle();
        }
        // By now the socket is closed, so the pending request has failed, and settling lets that
        // failure reach the screen that is gone.
        settle();
        // Still only the toast from the failed second page: the screen that was left showed
        // nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
