/*
 * Robolectric tests of the profile tab (tab 4). The first test checks the form is filled from the
 * stored questioner, that the city spinner follows the chosen state, and that the date picker sets
 * today's Persian date. It then registers the form and checks the server row, the cleared local
 * updated flags and the move to the project list. The other tests check that a rebuilt fragment
 * registers too, and that validation names the empty fields and sends nothing.
 */
package ir.belvivio.rabit.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.State;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import panel.Store;

/** J12: edit my profile. */
public class QuestionerProfileFragmentTest extends AppTest {

    /**
     * Kept as a field so the idleUntil lambdas can read the id that open() or a test assigns.
     */
    private long id;

    private MainActivity open() throws Exception {
        id = login(MOBILE);
        return ExploreProjectFragmentTest.openTab(context, id, 4);
    }

    private static String text(MainActivity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    /**
     * Counts stored cities whose StateId is the selected state's id, passed as a string selection
     * argument.
     */
    private static int citiesOf(Spinner state) {
        return Entity.getCityDao().getEntitiesCount("StateId=?", new String[]{((State) state.getSelectedItem()).getId() + ""});
    }

    @Test
    public void storedProfileFillsTheFormAndRegisterSendsIt() throws Exception {
        MainActivity a = open();
        assertEquals("سارا محمدی", text(a, R.id.editText_Name));
        assertEquals(MOBILE, text(a, R.id.editText_Mobile));
        assertEquals("1370/05/09", text(a, R.id.textView_BirthDate));

        Spinner state = a.findViewById(R.id.appCompatSpinner_State);
        Spinner city = a.findViewById(R.id.appCompatSpinner_City);
        assertEquals(Entity.getStateDao().getEntitiesCount(), state.getAdapter().getCount());
        assertEquals(citiesOf(state), city.getAdapter().getCount());
        // The fourth state is picked. settle() lets the spinner's listener reload the cities
        // before the count is compared.
        state.setSelection(3);
        settle();
        assertEquals(citiesOf(state), city.getAdapter().getCount());
        // Makes sure the chosen state has cities, so matching counts are not just zero against
        // zero.
        assertTrue(city.getAdapter().getCount() > 0);

        // Confirming the picker without changing it keeps today's date, which is built below by
        // plain concatenation, so month and day carry no leading zero.
        a.findViewById(R.id.relativeLayout_BirthDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        PersianCalendar today = new PersianCalendar();
        String picked = today.getPersianYear() + "/" + today.getPersianMonth() + "/" + today.getPersianDay();
        assertEquals(picked, text(a, R.id.textView_BirthDate));

        ((TextView) a.findViewById(R.id.editText_Name)).setText("سارا محمدی‌نژاد");
        a.findViewById(R.id.button_Register).performClick();
        // Waits for both the new name on the server and no questioner still flagged as updated
        // locally, so the send has finished on both sides.
        idleUntil(() -> "سارا محمدی‌نژاد".equals(Store.str(server.getStore().get("Questioner", id), "fullName"))
                && Entity.getQuestionerDao().getUpdated().isEmpty());
        assertEquals(picked, Store.str(server.getStore().get("Questioner", id), "birthDate"));
        assertEquals(((State) state.getSelectedItem()).getId(), Store.lng(server.getStore().get("Questioner", id), "stateId"));
        assertNotNull(Store.lng(server.getStore().get("Questioner", id), "cityId"));
        // A successful register moves the main container to the project list.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProjectListFragment);
    }

    @Test
    public void recreatedProfileShowsItsQuestionerAndRegisters() throws Exception {
        id = login(MOBILE);
        QuestionerProfileFragment f = ExploreProjectFragmentTest.recreated(context, id, QuestionerProfileFragment.newInstance(id, null));
        assertEquals("سارا محمدی", ((TextView) f.getView().findViewById(R.id.editText_Name)).getText().toString());
        ((TextView) f.getView().findViewById(R.id.editText_Name)).setText("سارا محمدی‌نژاد");
        f.getView().findViewById(R.id.button_Register).performClick();
        idleUntil(() -> "سارا محمدی‌نژاد".equals(Store.str(server.getStore().get("Questioner", id), "fullName")));
    }

    @Test
    public void validationNamesTheMissingFieldsAndSendsNothing() throws Exception {
        MainActivity a = open();
        ((TextView) a.findViewById(R.id.editText_Name)).setText("");
        a.findViewById(R.id.button_Register).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("لطفاً نام و نام خانوادگی را تکمیل نمایید.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        ((TextView) a.findViewById(R.id.textView_BirthDate)).setText(R.string.birth_date_empty);
        a.findViewById(R.id.button_Register).performClick();
        assertEquals("لطفاً نام و نام خانوادگی، تاریخ تولد را تکمیل نمایید.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        settle();
        // The server still has the old name, so neither click sent anything.
        assertEquals("سارا محمدی", Store.str(server.getStore().get("Questioner", id), "fullName"));
        // The screen stays on the profile instead of moving to the project list.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof QuestionerProfileFragment);
    }
}
