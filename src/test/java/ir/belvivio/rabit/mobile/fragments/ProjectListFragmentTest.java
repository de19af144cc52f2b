/*
 * Robolectric tests of the project list that MainActivity shows when it opens. The first test lets
 * the opening sync run and checks five projects, the stored sync date and registry form, and a
 * survey image saved on the device. It then filters by a search term and checks the intents the
 * two remaining rows start. The other tests check the list after the activity is rebuilt during
 * the sync, and offline from what the database already holds.
 */
package ir.belvivio.rabit.mobile.fragments;

import static ir.belvivio.rabit.mobile.Rows.count;
import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneeListActivity;
import ir.belvivio.rabit.mobile.activities.QuestioneePathListActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Survey;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J6: my projects, synced or stored, searched; a row opens the questionee or path list. */
public class ProjectListFragmentTest extends AppTest {

    /**
     * Opens MainActivity on its default screen, with no tab selected.
     */
    private MainActivity open(long id) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("questionerId", id)).setup().get();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void syncsListsSearchesAndOpens() throws Exception {
        long id = login(MOBILE);
        MainActivity a = open(id);
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        // Five projects once the sync started by opening MainActivity has stored them.
        idleUntil(() -> count(list) == 5);
        assertNotNull(prefs().getString(Application.LAST_SYNC_DATE, null));
        assertNotNull(MainActivity.registryQuestioneeForm.getString("registryQuestioneeForm", null));
        // survey images are kept on the device and the survey points at the files
        Matcher image = Pattern.compile("UUID:([\\w-]+\\.png)").matcher(((Survey) Entity.getSurveyDao().getEntityById("101")).getJson());
        assertTrue(image.find());
        // File.length() is 0 for a missing file, so this checks the file exists and is not empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DIGIT/SURVEY/101/" + image.group(1)).length() > 0);

        ((EditText) a.findViewById(R.id.searchView)).setText("بیمار");
        // Two of the five project titles contain the search term.
        assertEquals(2, count(list));
        assertEquals("ثبت بیماری دیابت", title(list, 0));
        assertEquals("پایش بیمارستانی", title(list, 1));

        row(list, 0).findViewById(R.id.showProjectQuestioneeList).performClick();
        Intent plain = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestioneeListActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(12, plain.getLongExtra("projectId", 0));
        assertEquals(id, plain.getLongExtra("questionerId", 0));

        // The second project has paths, so its row opens the path list for the first of its two
        // paths (index 0) instead of the plain questionee list.
        row(list, 1).findViewById(R.id.showProjectQuestioneeList).performClick();
        Intent paths = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestioneePathListActivity.class.getName(), paths.getComponent().getClassName());
        assertEquals(13, paths.getLongExtra("projectId", 0));
        assertEquals(131, paths.getIntExtra("pathId", 0));
        assertEquals(0, paths.getIntExtra("pathIndex", -1));
        assertEquals(2, paths.getIntExtra("totalPathCount", 0));
    }

    @Test
    public void rotatedWhileSyncingListsTheSyncedProjects() throws Exception {
        long id = login(MOBILE);
        // The controller is kept so that the same activity can be rebuilt.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("questionerId", id)).setup();
        // Rebuilt right after setup, while the sync the first instance started may still be
        // running, yet the new instance must still show the synced projects.
        main.recreate();
        RecyclerView list = main.get().findViewById(R.id.my_recycler_view);
        idleUntil(() -> count(list) == 5);
    }

    @Test
    public void offlineListsWhatIsStored() throws Exception {
        long id = loginAndSync();
        // With the server stopped and no network, only rows already stored by loginAndSync can be
        // listed.
        server.stop();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView list = open(id).findViewById(R.id.my_recycler_view);
        // There is no wait here: the stored projects must be in the list as soon as setup returns.
        assertEquals(5, count(list));
        // made again by the system after a rotation: still this questioner's projects
        ProjectListFragment f = ExploreProjectFragmentTest.recreated(context, id, ProjectListFragment.newInstance(id));
        assertEquals(5, count(f.getView().findViewById(R.id.my_recycler_view)));
    }
}
