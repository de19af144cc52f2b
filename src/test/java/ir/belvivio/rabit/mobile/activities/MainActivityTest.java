/*
 * Walks the main screen's six tabs after a login. For each tab it checks that the matching
 * fragment is placed in the main container with data from the test server. Helpers find the
 * fragment now in the container, count its list adapter's items and search its views for an exact
 * text. Each step waits until both the fragment type and its content match, because fragments and
 * their data arrive after the tab is selected.
 */
package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.fragments.ConversationFragment;
import ir.belvivio.rabit.mobile.fragments.CooperationFragment;
import ir.belvivio.rabit.mobile.fragments.ExploreProjectFragment;
import ir.belvivio.rabit.mobile.fragments.ProjectListFragment;
import ir.belvivio.rabit.mobile.fragments.QuestionerProfileFragment;
import ir.belvivio.rabit.mobile.fragments.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J5: the main screen shows my projects first and moves to each other section with its data. */
public class MainActivityTest extends AppTest {

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Rows in the shown fragment's list (without the paging row). */
    private static int rows(MainActivity a, int listId) {
        // A list with no adapter yet counts as 0 rows, so a loading list reads as empty instead of
        // failing.
        RecyclerView list = shown(a).getView().findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Whether the shown fragment has a view with this text on screen. */
    private static boolean shows(MainActivity a, String text) {
        // Returns false while the fragment has no view yet, so a tab that was just switched keeps
        // being waited on.
        return shown(a).getView() != null && shows(shown(a).getView(), text);
    }

    /**
     * Depth-first search of the view tree that matches a TextView's whole text, never part of it.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Positions 0 to 5 are the projects, explore, cooperation, conversation, profile and settings
     * sections, in that order.
     */
    private static void select(MainActivity a, int tab) {
        ((TabLayout) a.findViewById(R.id.main_tabs)).getTabAt(tab).select();
    }

    @Test
    public void eachTabShowsItsSectionWithData() throws Exception {
        long id = login(MOBILE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("questionerId", id)).setup().get();

        assertTrue(shown(a) instanceof ProjectListFragment);
        // synced, then the five enabled projects of questioner 1 listed
        idleUntil(() -> rows(a, R.id.my_recycler_view) == 5 && shows(a, "طرح سلامت خانوار"));

        select(a, 1);
        // Checks for at least 15 rows rather than an exact count.
        idleUntil(() -> shown(a) instanceof ExploreProjectFragment && rows(a, R.id.my_recycler_view) >= 15);

        select(a, 2);
        idleUntil(() -> shown(a) instanceof CooperationFragment && shows(a, "طرح سلامت روان دانشجویان"));

        select(a, 3);
        idleUntil(() -> shown(a) instanceof ConversationFragment && shows(a, "طرح سلامت خانوار"));

        select(a, 4);
        idleUntil(() -> shown(a) instanceof QuestionerProfileFragment);
        // The profile shows the mobile number used to log in.
        assertEquals(MOBILE, ((TextView) shown(a).getView().findViewById(R.id.editText_Mobile)).getText().toString());

        select(a, 5);
        idleUntil(() -> shown(a) instanceof SettingFragment);
        // The navigation text of the settings section starts with the expected prefix.
        assertTrue(((TextView) shown(a).getView().findViewById(R.id.textView_navigation)).getText().toString().startsWith("نسخه"));

        select(a, 0);
        idleUntil(() -> shown(a) instanceof ProjectListFragment && rows(a, R.id.my_recycler_view) == 5);
        // Back on the first tab, the title is again the projects tab label.
        assertEquals(a.getString(R.string.main_tab_projects), a.getTitle().toString());
    }
}
