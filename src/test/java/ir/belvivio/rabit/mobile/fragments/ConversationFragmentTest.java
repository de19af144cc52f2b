package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.ChatActivity;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.db.entities.Conversation;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.google.gson.JsonObject;

/** J10: my conversations, paged; a row opens its chat; each row's avatar has its owner's initials. */
public class ConversationFragmentTest extends AppTest {

    @Test
    public void conversationRowShowsUnseenCountAndOpensItsChat() throws Exception {
        long id = login(MOBILE);
        for (String owner : new String[]{"", "علی  رضایی"}) { // owners with no name, and two spaces in it
            JsonObject user = new JsonObject();
            user.addProperty("fullName", owner);
            JsonObject conversation = new JsonObject();
            conversation.add("projectOwnerId", server.getStore().put("User", user).get("id"));
            conversation.addProperty("projectId", 12);
            conversation.addProperty("questionerId", id);
            conversation.addProperty("deleted", false);
            server.getStore().put("Conversation", conversation);
        }
        MainActivity a = ExploreProjectFragmentTest.openTab(context, id, 3);
        RecyclerView list = a.findViewById(R.id.recyclerRecentConversation);
        // three conversations: one page, and no loading row once it is in
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3
                && list.getChildAt(2).findViewById(R.id.textViewRoomName) != null);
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
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Long.valueOf(1), ((Conversation) chat.getSerializableExtra("conversation")).getId());
    }
}
