/*
 * Robolectric tests of the explore tab (tab 1), plus two static helpers the other fragment tests
 * share. openTab opens MainActivity for a questioner on a given tab. recreated hosts a fragment
 * and has the system rebuild it. The paging test reads pages 0 and 1 straight from ServiceAPI to
 * learn the expected titles. It then checks that the list shows page 1 plus a loading row and
 * fetches page 2 only when the end is reached. The other test checks that a rebuilt fragment still
 * opens a project for its own questioner.
 */
package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.db.entities.Project;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J7: explore published projects, 15 a page, more at the end of the list. */
public class ExploreProjectFragmentTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. Tab numbers used across these
     * tests are 1 explore, 2 cooperation, 3 conversations, 4 profile and 5 settings. settle() lets
     * the selected tab's fragment load before the activity is returned.
     */
    public static MainActivity openTab(android.content.Context context, long questionerId, int tab) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("questionerId", questionerId)).setup().get();
        ((TabLayout) a.findViewById(R.id.main_tabs)).getTabAt(tab).select();
        settle();
        return a;
    }

    /** The fragment as the system makes it again after a rotation, from its class and saved state. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F recreated(android.content.Context context, long questionerId, Fragment fragment) {
        // commitNow adds the fragment at once, so it is in place when recreate() tears the
        // activity down and rebuilds it. The fragment found afterwards is the system's new
        // instance, made from the fragment's class and saved arguments. The cast is unchecked, and
        // the caller picks F.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("questionerId", questionerId)).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.recreate();
        return (F) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns null when the position has no bound holder or its row has no det_title, which is the
     * case for the loading row.
     */
    private static String titleAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView title = holder == null ? null : holder.itemView.findViewById(R.id.det_title);
        return title == null ? null : String.valueOf(title.getText());
    }

    @Test
    public void listGrowsPageByPageUntilTheLastPage() throws Exception {
        long id = login(MOBILE);
        ServiceAPI api = ServiceGenerator.createService(ServiceAPI.class);
        List<Project> first = api.ExploreProjects(0, 15).execute().body().getContent();
        List<Project> second = api.ExploreProjects(1, 15).execute().body().getContent();
        // 15 projects on page 0 and 1 on page 1, so 16 projects in all.
        assertEquals(1, second.size());

        MainActivity a = openTab(context, id, 1);
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        idleUntil(() -> first.get(0).getProjectName().equals(titleAt(list, 0)));
        // the first page and Paginate's loading row, nothing of page 2 before the end is reached
        assertEquals(16, list.getAdapter().getItemCount());
        assertFalse(second.get(0).getProjectName().equals(titleAt(list, 15)));

        // Reaching the loading row at position 15 is what asks for page 2.
        list.scrollToPosition(15);
        idleUntil(() -> second.get(0).getProjectName().equals(titleAt(list, 15)));
        // all pages in: the loading row is gone and scrolling again asks for nothing more
        list.scrollToPosition(0);
        list.scrollToPosition(15);
        settle();
        // Still 16 items, but now these are all 16 projects: the loading row is gone, and
        // scrolling to the end again fetched nothing more.
        assertEquals(16, list.getAdapter().getItemCount());
        // Row 14 may not be bound after the scroll to position 15, so null is accepted as well.
        assertTrue(first.get(14).getProjectName().equals(titleAt(list, 14)) || titleAt(list, 14) == null);
    }

    @Test
    public void recreatedListOpensAProjectForItsQuestioner() throws Exception {
        long id = login(MOBILE);
        ExploreProjectFragment f = recreated(context, id, ExploreProjectFragment.newInstance(id));
        RecyclerView list = f.getView().findViewById(R.id.my_recycler_view);
        idleUntil(() -> titleAt(list, 0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView_holder).performClick();
        // The rebuilt fragment must pass its own questioner id to the opened activity; 0 would
        // mean the extra was lost.
        assertEquals(id, shadowOf(f.getActivity()).getNextStartedActivity().getLongExtra("questionerId", 0));
    }
}
