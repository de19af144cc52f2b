/*
 * Runs the survey screens under Robolectric against the panel server. Surveys are opened from the
 * survey list or by intent, filled page by page through the stepper and finished, and the tests
 * check the stored response JSON and what reaches the server. The static finders all, texts, first
 * and withText search a view tree depth first. page, card and field locate question cards on the
 * stepper's current page through act and steps. open, or a test by hand, must set both before any
 * lookup. click and next idle the main looper after each tap.
 */
package ir.belvivio.rabit.mobile.activities;

import static ir.belvivio.rabit.mobile.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.NativeSurveyPageStepperAdapter;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Survey;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespond;
import ir.belvivio.rabit.mobile.db.entities.SurveyRespondVoice;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import panel.Store;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26 fill a survey page by page, save and send; reopen a response. J27 demo run. */
public class DigitSurveyActivityTest extends AppTest {
    /**
     * ALI is the questionee the survey list and the saved responses are keyed on. SAVED_102 is the
     * Guid of a response to survey 102 that already exists after sync, and the reopen tests load
     * it.
     */
    static final String ALI = "6b0f3c52-5e1a-4c1e-9d43-2f8e1a9b7c01";
    static final String SAVED_102 = "9f1e2d3c-4b5a-4697-8877-665544332211";

    /**
     * Set by open, or by a test by hand, before any page helper runs. steps is a supplier because
     * the adapter appears only after loading, and after a recreate it must come from the current
     * instance.
     */
    private Activity act;
    private Supplier<NativeSurveyPageStepperAdapter> steps;

    // ---- finding things on the current page ----

    static List<View> all(View root, int id) {
        // Collects the root and every descendant with the id in depth-first order; field's index k
        // relies on that order.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    static List<View> texts(View root, String text) {
        // Only a whole, exact text match counts, so a label that merely contains the text is not
        // collected.
        List<View> found = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
        return found;
    }

    static <T> T first(View root, Class<T> type) {
        // Returns the root itself when it matches, else the first match depth first, or null when
        // there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        return null;
    }

    static View withText(View root, String text) {
        // Stops at the first exact match; click then dereferences the result, so a missing text
        // fails with a NullPointerException.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private ViewPager pager() {
        return act.findViewById(com.stepstone.stepper.R.id.ms_stepPager);
    }

    /** The question cards of the page the stepper shows. */
    ViewGroup page() {
        // findStep gives the fragment shown at the pager's current position. card takes child i as
        // question i, so every card of a page must be a child of this list at once.
        Fragment f = (Fragment) steps.get().findStep(pager(), pager().getCurrentItem());
        return f.getView().findViewById(R.id.recyclerView_Questions);
    }

    View card(int i) {
        return page().getChildAt(i);
    }

    EditText field(View card, int k) {
        // k counts question text fields within one card, depth first; for example, index 1 of the
        // body card is the weight.
        return (EditText) all(card, R.id.question_txt).get(k);
    }

    static void type(EditText e, String text) {
        // Focus is given and then taken away around setText, as a user typing and leaving the
        // field would.
        e.requestFocus();
        e.setText(text);
        e.clearFocus();
    }

    void click(View root, String text) {
        withText(root, text).performClick();
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by a second and runs all tasks due in that time,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void open(Intent intent) throws Exception {
        DigitSurveyActivity a = Robolectric.buildActivity(DigitSurveyActivity.class, intent).setup().get();
        act = a;
        // The lambda reads the adapter field each time, because it is filled in after setup
        // returns.
        steps = () -> a.pageStepperAdapter;
        loaded();
    }

    void loaded() throws Exception {
        // Waits until the page stepper adapter exists and is attached to the pager, then idles
        // once more so the first page's cards are built.
        idleUntil(() -> steps.get() != null && pager().getAdapter() != null);
        idle();
    }

    void next() {
        click(act.findViewById(R.id.page_stepperLayout), "بعدی");
    }

    static void pickDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Platform date and time pickers and AppCompat dialogs are different AlertDialog classes,
        // so the positive button is fetched from whichever kind is latest.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    Intent fromSurveyList(long questionerId, int row) throws Exception {
        // Lists project 11's surveys for the fixed questionee and clicks a row once the adapter
        // holds more than row items.
        Intent list = new Intent(context, SurveyListActivity.class).putExtra("questionerId", questionerId)
                .putExtra("projectId", 11L).putExtra("questioneeId", ALI);
        SurveyListActivity sl = Robolectric.buildActivity(SurveyListActivity.class, list).setup().get();
        RecyclerView rv = sl.findViewById(R.id.my_recycler_view);
        idleUntil(() -> rv.getAdapter().getItemCount() > row);
        row(rv, row).performClick();
        // The list only starts the survey by intent; that intent is returned so open can build the
        // survey activity from it.
        return shadowOf(sl).getNextStartedActivity();
    }

    @Test
    public void fillEveryQuestionTypeCompleteSavesAndSends() throws Exception {
        long questionerId = loginAndSync();
        open(fromSurveyList(questionerId, 0));
        // the survey records its voice: the permission is asked, then the recorder runs
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // an interrupted request (no results) or a denial asks no more
        Object asked = shadowOf(act).getLastRequestedPermission();
        // The empty result array is an interrupted request and the single DENIED is a refusal.
        // After either, the last requested permission is still the same object, so no new request
        // was made.
        for (int[] refused : new int[][]{{}, {PackageManager.PERMISSION_DENIED}}) {
            ((DigitSurveyActivity) act).onRequestPermissionsResult(AbstractSurveyActivity.REQUEST_RECORD_AUDIO_PERMISSION,
                    new String[]{Manifest.permission.RECORD_AUDIO}, refused);
            assertSame(asked, shadowOf(act).getLastRequestedPermission());
        }
        ((DigitSurveyActivity) act).onRequestPermissionsResult(AbstractSurveyActivity.REQUEST_RECORD_AUDIO_PERMISSION,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        // page 1: help, required, validator, input types, multipletext, radiogroup, visibleIf
        card(0).findViewById(R.id.imageView_help).performClick();
        idle();
        // The help text opens in a popup window on the application, so it is searched in the
        // latest popup's content view.
        assertNotNull(withText(shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView(), "سن کامل به سال"));
        // With the required age empty, next shows the card's error and a toast instead of moving
        // on.
        next();
        TextView ageError = card(0).findViewById(R.id.question_error);
        assertEquals(View.VISIBLE, ageError.getVisibility());
        assertEquals("لطفا به همه سوالات پاسخ دهید", ShadowToast.getTextOfLatestToast());
        // 130 passes the required check but fails the 1 to 120 range, so the pager stays on the
        // first page.
        type(field(card(0), 0), "130");
        next();
        assertEquals("سن باید بین ۱ تا ۱۲۰ باشد", ageError.getText().toString());
        assertEquals(0, pager().getCurrentItem());
        type(field(card(0), 0), "35");

        // Clicking the date field opens a DatePickerDialog. updateDate takes a zero-based month,
        // so (2024, 2, 5) is 5 March, which the saved JSON shows as 03/05/2024.
        field(card(1), 0).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, 5);
        pickDialog();
        EditText birth = field(card(2), 0);
        // A typed Persian date is given to the picker and confirmed unchanged; the saved value
        // zero-pads it to 1370/05/09.
        birth.setText("1370/5/9");
        birth.performClick();
        pickDialog();
        // The time picker is set to 14:05; the expected JSON holds visitTime as "14:5 ", with an
        // unpadded minute and a trailing space.
        field(card(3), 0).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
        pickDialog();
        // The colour picker is confirmed with its default value. Only the #RRGGBB upper-case hex
        // form is checked, and the value read here is reused in the expected JSON.
        field(card(4), 0).performClick();
        pickDialog();
        String colour = field(card(4), 0).getText().toString();
        assertTrue(colour.matches("#[0-9A-F]{6}"));
        type(field(card(5), 0), "ali@example.com");
        type(field(card(6), 0), "170");
        type(field(card(6), 1), "70");
        // The cigarettes card depends on the smoker answer: it stays gone until yes is chosen on
        // the card before it.
        View cigarettes = card(8);
        assertEquals(View.GONE, cigarettes.getVisibility());
        click(card(7), "بله");
        assertEquals(View.VISIBLE, cigarettes.getVisibility());
        type(field(cigarettes, 0), "10");
        // With every page-1 answer valid, next moves the pager to index 1.
        next();
        assertEquals(1, pager().getCurrentItem());

        // page 2: radiogroup "other", checkbox, dropdowns (one by url), comment, rating, html
        click(card(0), "سایر");
        // Choosing the other option gives the same card a comment field, whose text is saved under
        // insurance-Comment.
        type(field(card(0), 0), "تکمیلی");
        click(card(1), "دیابت");
        click(card(1), "آسم");
        // The expected JSON shows the education spinner's position 3 saved as "3" and the blood
        // group spinner's position 1 saved as A+.
        first(card(2), Spinner.class).setSelection(3);
        first(card(3), Spinner.class).setSelection(1);
        type(first(card(4), EditText.class), "بدون توضیح");
        click(card(5), "4");
        // The html card shows no title, and its body is an HtmlTextView holding the next-page
        // notice.
        assertEquals(View.GONE, card(6).findViewById(R.id.question_title).getVisibility());
        assertTrue(first(card(6), HtmlTextView.class).getText().toString().contains("سؤالات صفحه بعد"));
        next();
        assertEquals(2, pager().getCurrentItem());

        // page 3: panel, paneldynamic and matrixdynamic add/remove, matrix, matrixdropdown, file
        type(field(card(0), 0), "09121234567");
        // The third main_layout inside the panel card holds the address field.
        type(first(all(card(0), R.id.main_layout).get(2), EditText.class), "تهران");
        // Two children added and the second removed leave one child, so the card has exactly two
        // text fields: name and age.
        click(card(1), "افزودن فرزند");
        click(card(1), "افزودن فرزند");
        all(card(1), R.id.remove_panel_btn).get(1).performClick();
        type(field(card(1), 0), "سارا");
        type(field(card(1), 1), "5");
        assertEquals(2, all(card(1), R.id.question_txt).size());
        // texts returns the matching labels row by row, so index 0 answers the first matrix row
        // and index 1 the second, saved as doctor 3 and nurse 2.
        texts(card(2), "خوب").get(0).performClick();
        texts(card(2), "متوسط").get(1).performClick();
        // Only the first matrixdropdown row gets answers; the untouched second row still appears
        // in the JSON as an empty object.
        type(field(card(3), 0), "7");
        first(card(3), Spinner.class).setSelection(1);
        card(4).findViewById(R.id.add_row_btn).performClick();
        card(4).findViewById(R.id.add_row_btn).performClick();
        // Two rows added and one removed through the second header_remove_btn leave a single
        // medicines row to fill.
        all(card(4), R.id.header_remove_btn).get(1).performClick();
        type(field(card(4), 0), "متفورمین");
        first(card(4), Spinner.class).setSelection(2);
        // The file question only launches a chooser for a result. No file comes back, and no file
        // key appears in the expected JSON.
        card(5).findViewById(R.id.btnSelectFile).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        next();

        // page 4 shows because of page 1's answer
        assertEquals(3, pager().getCurrentItem());
        click(card(0), "بله");
        // what the recorder writes on a device, in the app's own storage
        File voice = new File(context.getFilesDir(), "DIGIT/Voice/SurveyRespond_voice.aac");
        // A nonempty file at the recorder's output path gives the save step a recording to
        // register and send.
        Files.write(voice.toPath(), new byte[64]);
        click(act.findViewById(R.id.page_stepperLayout), "پایان");

        // The new response is found by project 11, this questioner, the questionee and survey 101.
        SurveyRespond saved = Entity.getSurveyRespondDao().getByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(11, questionerId, ALI, 101);
        ObjectMapper json = new ObjectMapper();
        // The comparison is between JSON trees, so key order does not matter, but every value,
        // numbers included, must be the same string.
        JsonNode expected = json.readTree("{\"age\":\"35\",\"visitDate\":\"03/05/2024\",\"birthDate\":\"1370/05/09\","
                + "\"visitTime\":\"14:5 \",\"favoriteColor\":\"" + colour + "\",\"email\":\"ali@example.com\","
                + "\"body\":{\"height\":\"170\",\"weight\":\"70\"},\"smoker\":\"yes\",\"cigarettes\":\"10\","
                + "\"insurance\":\"other\",\"insurance-Comment\":\"تکمیلی\",\"diseases\":[\"diabetes\",\"asthma\"],"
                + "\"education\":\"3\",\"bloodGroup\":\"A+\",\"notes\":\"بدون توضیح\",\"health\":\"4\","
                + "\"phone\":\"09121234567\",\"address\":\"تهران\",\"children\":[{\"childName\":\"سارا\",\"childAge\":\"5\"}],"
                + "\"quality\":{\"doctor\":\"3\",\"nurse\":\"2\"},\"meals\":{\"صبحانه\":{\"count\":\"7\",\"place\":\"خانه\"},\"ناهار\":{}},"
                + "\"medicines\":[{\"drug\":\"متفورمین\",\"dose\":\"روزی دو بار\"}],\"quit\":\"بله\"}");
        assertEquals(expected, json.readTree(saved.getRespondJson()));
        List<Entity> voices = Entity.getSurveyRespondVoiceDao().getList();
        assertEquals(1, voices.size());
        // The recording is sent under its voice row's id plus the .aac extension, and the server
        // store is polled for that name.
        String voiceFile = ((SurveyRespondVoice) voices.get(0)).getId() + ".aac";
        // sending started: the response and its voice reach the panel
        idleUntil(() -> server.getStore().get("SurveyRespond", saved.getGuid()) != null);
        assertEquals(expected, json.readTree(Store.str(server.getStore().get("SurveyRespond", saved.getGuid()), "respondJson")));
        idleUntil(() -> server.getStore().getVoice(voiceFile) != null);
    }

    @Test
    public void reopeningASavedResponseShowsAndUpdatesIt() throws Exception {
        long questionerId = loginAndSync();
        // newSurvey 0 together with a Guid reopens the saved response rather than starting a new
        // one.
        open(new Intent(context, DigitSurveyActivity.class).putExtra("newSurvey", 0).putExtra("Guid", SAVED_102)
                .putExtra("globalScriptContext", new HashMap<String, Object>()).putExtra("surveyId", 102L)
                .putExtra("questionerId", questionerId).putExtra("projectId", 11L).putExtra("questioneeId", ALI));
        // The stored answers come back into the cards: both radio choices checked and the number
        // field filled with 8.
        assertTrue(((CompoundButton) withText(card(0), "همیشه")).isChecked());
        assertTrue(((CompoundButton) withText(card(1), "2")).isChecked());
        assertEquals("8", field(card(2), 0).getText().toString());
        type(field(card(2), 0), "9");
        click(act.findViewById(R.id.page_stepperLayout), "پایان");
        SurveyRespond saved = Entity.getSurveyRespondDao().getByGuid(SAVED_102);
        // Exact string compare, key order included; the response count staying at one shows the
        // same row was updated.
        assertEquals("{\"breakfast\":\"always\",\"fruit\":\"2\",\"water\":\"9\"}", saved.getRespondJson());
        assertEquals(1, Entity.getSurveyRespondDao().getList().size());
    }

    /** A rotation makes the survey and its page steps again: the page still shows its answers and saves. */
    @Test
    public void rotatedSurveyShowsItsPageAndSaves() throws Exception {
        long questionerId = loginAndSync();
        // Built by hand rather than through open so the controller is kept for recreate.
        ActivityController<DigitSurveyActivity> c = Robolectric.buildActivity(DigitSurveyActivity.class, new Intent(context, DigitSurveyActivity.class)
                .putExtra("newSurvey", 0).putExtra("Guid", SAVED_102).putExtra("globalScriptContext", new HashMap<String, Object>())
                .putExtra("surveyId", 102L).putExtra("questionerId", questionerId).putExtra("projectId", 11L).putExtra("questioneeId", ALI)).setup();
        act = c.get();
        steps = () -> c.get().pageStepperAdapter;
        loaded();
        // recreate destroys and rebuilds the activity as a rotation would. act is read again and
        // loading is awaited again, because the new instance builds its own adapter.
        c.recreate();
        act = c.get();
        loaded();
        assertEquals("8", field(card(2), 0).getText().toString());
        type(field(card(2), 0), "9");
        click(act.findViewById(R.id.page_stepperLayout), "پایان");
        // The answer typed after the rotation is what the save stores.
        assertEquals("{\"breakfast\":\"always\",\"fruit\":\"2\",\"water\":\"9\"}", Entity.getSurveyRespondDao().getByGuid(SAVED_102).getRespondJson());
    }

    /** J27: a demo run from the demo survey list shows the pages and keeps nothing. */
    @Test
    public void demoRunShowsPagesAndSavesNothing() throws Exception {
        loginAndSync();
        // A demo list receives its surveys in the intent instead of querying a project.
        ArrayList<Survey> surveys = new ArrayList<>();
        surveys.add((Survey) Entity.getSurveyDao().getEntityById("102"));
        Intent list = new Intent(context, SurveyListActivity.class).putExtra("isDemo", true)
                .putExtra("surveyList", surveys).putExtra("projectTitle", "نمایشی");
        SurveyListActivity sl = Robolectric.buildActivity(SurveyListActivity.class, list).setup().get();
        RecyclerView rv = sl.findViewById(R.id.my_recycler_view);
        row(rv, 0).performClick();
        open(shadowOf(sl).getNextStartedActivity());
        // The first step's toolbar carries the survey page title.
        assertEquals("عادات غذایی", ((TextView) ((Fragment) steps.get().findStep(pager(), 0)).getView()
                .findViewById(R.id.page_toolbar_page_title)).getText().toString());
        click(card(0), "همیشه");
        type(field(card(2), 0), "8");
        click(act.findViewById(R.id.page_stepperLayout), "پایان");
        // Locally and on the server there is still only the single response present after sync, so
        // the demo run stored and sent nothing.
        assertEquals(1, Entity.getSurveyRespondDao().getList().size());
        assertEquals(1, server.getStore().rows("SurveyRespond", r -> true).size());
    }

    /** NativeSurveyActivity by intent: survey 102 checks each answer as it changes (onValueChanged). */
    @Test
    public void nativeSurveyActivityChecksOnValueChangeAndSaves() throws Exception {
        long questionerId = loginAndSync();
        String zahra = "0c9a8e61-7d2b-4f3a-8b15-6e4d3c2b1a02";
        Intent intent = new Intent(context, NativeSurveyActivity.class)
                .putExtra("surveyId", 102L).putExtra("questionerId", questionerId).putExtra("projectId", 11L)
                .putExtra("questioneeId", zahra).putExtra("globalScriptContext", new HashMap<String, Object>());
        // a survey not on the device: the spinner goes, the screen is not blocked
        NativeSurveyActivity missing = Robolectric.buildActivity(NativeSurveyActivity.class, new Intent(intent).putExtra("surveyId", 999L)).setup().get();
        idleUntil(() -> !missing.pd.isShowing());
        NativeSurveyActivity a = Robolectric.buildActivity(NativeSurveyActivity.class, intent).setup().get();
        act = a;
        steps = () -> a.pageStepperAdapter;
        loaded();
        // Choosing never shows the fourth card at once, with no next click, because this activity
        // checks each change as it happens.
        click(card(0), "هرگز");
        assertEquals(View.VISIBLE, card(3).getVisibility());
        // 40 breaks the limit of under 30, so the card's error shows straight away; typing 8 hides
        // it again.
        type(field(card(2), 0), "40");
        TextView error = card(2).findViewById(R.id.question_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("عدد باید کمتر از ۳۰ باشد", error.getText().toString());
        type(field(card(2), 0), "8");
        assertEquals(View.GONE, error.getVisibility());
        click(act.findViewById(R.id.page_stepperLayout), "پایان");
        // Finishing the last page saves and closes the activity.
        assertTrue(a.isFinishing());
        SurveyRespond saved = Entity.getSurveyRespondDao().getByProjectIdAndQuestionerIdAndQuestioneeIdAndSurveyId(11, questionerId, zahra, 102);
        // The fruit question was left unanswered, so its key is missing from the saved JSON.
        assertEquals("{\"breakfast\":\"never\",\"water\":\"8\"}", saved.getRespondJson());
        idleUntil(() -> server.getStore().get("SurveyRespond", saved.getGuid()) != null);
    }
}
