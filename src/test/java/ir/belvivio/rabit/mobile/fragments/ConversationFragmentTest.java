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

import org.junit.Test;

/** J10: my conversations, paged; a row opens its chat. */
public class ConversationFragmentTest extends AppTest {

    @Test
    public void conversationRowShowsUnseenCountAndOpensItsChat() throws Exception {
        long id = login(MOBILE);
        MainActivity a = ExploreProjectFragmentTest.openTab(context, id, 3);
        RecyclerView list = a.findViewById(R.id.recyclerRecentConversation);
        // one conversation: one page, and no loading row once it is in
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.textViewRoomName) != null);
        View row = list.getChildAt(0);
        assertEquals("دکتر مریم احمدی", ((TextView) row.findViewById(R.id.textViewRoomName)).getText().toString());
        assertEquals("طرح سلامت خانوار", ((TextView) row.findViewById(R.id.textViewLastMessage)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.unreadCounterView)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Long.valueOf(1), ((Conversation) chat.getSerializableExtra("conversation")).getId());
    }
}
