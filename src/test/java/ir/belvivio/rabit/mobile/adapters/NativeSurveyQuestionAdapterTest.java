/*
 * Exercises NativeSurveyQuestionAdapter on pages built from element JSON. Each question kind must
 * give its answer back through getValue, validators must show their messages as values change, and
 * verify must apply the onNextPage rules. build turns the element list into a Page with a check
 * mode and a starting value, lays the adapter's cards into a vertical LinearLayout inside a
 * ScrollView, and ties it to a stepper fragment. The helpers then type into, click and read the
 * error text of cards by index, so card numbers follow the order in which the elements are listed.
 */
package ir.belvivio.rabit.mobile.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.stepstone.stepper.StepperLayout;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.fragments.NativeSurveyPageStepperFragment;
import ir.belvivio.rabit.mobile.survey.model.CheckErrorsMode;
import ir.belvivio.rabit.mobile.survey.model.Page;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules a survey page rests on: answer JSON of each kind, validators, both page check modes. */
@RunWith(RobolectricTestRunner.class)
public class NativeSurveyQuestionAdapterTest {

    /**
     * Set by each build call and read by the helpers, so every helper works on the page built most
     * recently.
     */
    private LinearLayout list;
    private Page page;
    private StepperLayout stepper;

    private NativeSurveyQuestionAdapter build(String elements, CheckErrorsMode mode, String value) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Every single quote becomes a double quote so JSON can be written inline; as a result, no
        // value can contain a literal apostrophe.
        page = JSONUtil.getObjectFromJsonString("{\"name\":\"p\",\"elements\":[" + elements.replace('\'', '"') + "]}", Page.class);
        page.setCheckErrorsMode(mode);
        // A null value leaves the page unanswered.
        page.setValue(value == null ? null : JSONUtil.getJsonFromString(value.replace('\'', '"')));
        ScrollView scroll = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        activity.setContentView(scroll);
        stepper = new StepperLayout(activity, null);
        NativeSurveyPageStepperFragment step = NativeSurveyPageStepperFragment.getInstance(page, "", activity, null, stepper);
        NativeSurveyQuestionAdapter adapter = new NativeSurveyQuestionAdapter(page.getElements(), page, list, scroll, activity, 0, step);
        // Idling runs posted layout work, so the cards exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private EditText field(int card) {
        return list.getChildAt(card).findViewById(R.id.question_txt);
    }

    /**
     * The text is set between a focus gain and a focus loss, as a user edit would be, so handlers
     * tied to either event see the change.
     */
    private void type(int card, String text) {
        EditText e = field(card);
        e.requestFocus();
        e.setText(text);
        e.clearFocus();
    }

    /**
     * Depth-first search for the first TextView, including subclasses such as CheckBox and
     * RadioButton, whose text equals the given text; returns null when none matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The error under a card, or null when none shows. */
    private String error(int card) {
        // Only a VISIBLE error view counts, so an error hidden with stale text reads as null.
        TextView e = list.getChildAt(card).findViewById(R.id.question_error);
        return e.getVisibility() == View.VISIBLE ? e.getText().toString() : null;
    }

    @Test
    public void eachKindReadsBackTheAnswerItWasGiven() throws Exception {
        // free text with a quote, a newline and a backslash comes back as it was typed
        String answers = "{'t':'1','mt':{'a':'2 \\\"in\\\"'},'r':'free','r2':'other','r2-Comment':'c:\\\\note','c':['y','mine'],'d':'y',"
                + "'cm':'long\\ntext','rt':'3','inner':'in','pd':[{'k':'v1'},{'k':'v2'}],'m':{'r1':'2'},'md':{'r1':{'col':'7'}},"
                + "'mdy':[{'col':'z'}]}";
        // The starting value is answers plus 'hid', whose visibleIf {t} = 0 fails because t is 1,
        // so getValue must equal answers without it; the html and file questions add no key
        // either.
        NativeSurveyQuestionAdapter adapter = build("{'type':'text','name':'t'},"
                + "{'type':'multipletext','name':'mt','items':[{'name':'a'},{'name':'b'}]},"
                + "{'type':'radiogroup','name':'r','hasOther':true,'storeOthersAsComment':false,'choices':['x','y']},"
                + "{'type':'radiogroup','name':'r2','hasOther':true,'choices':['x','y']},"
                + "{'type':'checkbox','name':'c','hasOther':true,'storeOthersAsComment':false,'choices':['x','y']},"
                + "{'type':'dropdown','name':'d','choices':['x','y']},{'type':'comment','name':'cm'},{'type':'rating','name':'rt'},"
                + "{'type':'panel','name':'pn','elements':[{'type':'text','name':'inner'}]},"
                + "{'type':'paneldynamic','name':'pd','templateElements':[{'type':'text','name':'k'}]},"
                + "{'type':'matrix','name':'m','columns':['1','2'],'rows':['r1','r2']},"
                + "{'type':'matrixdropdown','name':'md','columns':[{'name':'col','cellType':'text'}],'rows':['r1']},"
                + "{'type':'matrixdynamic','name':'mdy','columns':[{'name':'col','cellType':'text'}]},"
                + "{'type':'html','name':'h','html':'<b>x</b>'},{'type':'file','name':'f'},"
                + "{'type':'text','name':'hid','visibleIf':'{t} = 0'}", CheckErrorsMode.onNextPage,
                answers.substring(0, answers.length() - 1) + ",'hid':'left out'}");
        ObjectMapper json = new ObjectMapper();
        // Compared as JSON trees, so key order in the answer does not matter.
        assertEquals(json.readTree(answers.replace('\'', '"')), adapter.getValue());
        // Card 15 is the hidden 'hid' question.
        assertEquals(View.GONE, list.getChildAt(15).getVisibility());
        // Card 13 is the html question; its markup renders as the text x.
        assertNotNull(withText(list.getChildAt(13), "x"));
        // a hidden page gives no answers and never blocks
        page.setVisible(false);
        assertNull(adapter.getValue());
        assertTrue(adapter.verify());
        // nothing answered: no keys at all, except the dynamic panel's array
        assertEquals("{\"pd\":[]}", build("{'type':'text','name':'t'},{'type':'checkbox','name':'c','choices':['x']},"
                + "{'type':'matrix','name':'m','columns':['1'],'rows':['r1']},{'type':'paneldynamic','name':'pd','templateElements':[]}",
                CheckErrorsMode.onNextPage, null).getValue().toString());
    }

    @Test
    public void validatorsShowTheirMessageAsTheValueChanges() {
        NativeSurveyQuestionAdapter adapter = build("{'type':'text','name':'n','validators':[{'type':'numeric','text':'range','minValue':1,'maxValue':10}]},"
                + "{'type':'text','name':'lo','validators':[{'type':'numeric','text':'min','minValue':5}]},"
                + "{'type':'text','name':'t','validators':[{'type':'text','text':'length','minLength':2,'maxLength':4,'allowDigits':false}]},"
                + "{'type':'text','name':'r','validators':[{'type':'regex','text':'regex','regex':'^0[0-9]{3}$'}]},"
                + "{'type':'text','name':'e','validators':[{'type':'email','text':'email'}]},"
                + "{'type':'checkbox','name':'c','choices':['a','b','c'],'validators':[{'type':'answercount','text':'count','minCount':1,'maxCount':2}]},"
                + "{'type':'text','name':'x','validators':[{'type':'expression','text':'expr','expression':'{x} < {n}'}]},"
                + "{'type':'text','name':'q','validators':[{'type':'answercount','text':'not for text','maxCount':0}]},"
                + "{'type':'text','name':'nb','validators':[{'type':'numeric','text':'number'}]}",
                CheckErrorsMode.onValueChanged, null);
        // Each row gives a card index, then the values typed in turn. Card 0 gets 11, outside 1 to
        // 10, so range shows, while 1 and 10 pass. Card 2 gets a, which is too short, abcde, which
        // is too long, and ab1, which has a digit, before abcd passes. Card 6 is x with {x} < {n};
        // n was last typed as 10, so 11 fails and 05 passes.
        String[][] cases = {{"0", "11", "1", "10"}, {"1", "4", "5", "50"}, {"2", "a", "abcde", "ab1", "abcd"},
                {"3", "1123", "01234", "0123"}, {"4", "a@b", "a b@c.com", "a@b.com"}, {"6", "11", "05"}, {"8", "x", "12"}};
        // Indexed by card; card 5 is the checkbox, checked separately below, and card 7 is never
        // typed in the loop.
        String[] messages = {"range", "min", "length", "regex", "email", null, "expr", null, "number"};
        for (String[] c : cases) {
            int card = Integer.parseInt(c[0]);
            for (int i = 1; i < c.length; i++) {
                type(card, c[i]);
                // The last value of each row is valid, and so are 1 on card 0 and 5 on card 1,
                // which sit exactly on their bounds.
                boolean valid = i == c.length - 1 || (card == 0 && c[i].equals("1")) || (card == 1 && c[i].equals("5"));
                assertEquals(card + " " + c[i], valid ? null : messages[card], error(card));
            }
        }
        LinearLayout boxes = list.getChildAt(5).findViewById(R.id.main_layout);
        // Checking all three choices exceeds maxCount 2; unchecking one brings the count back to 2
        // and clears the error.
        for (String choice : new String[]{"a", "b", "c"}) ((CheckBox) withText(boxes, choice)).setChecked(true);
        assertEquals("count", error(5));
        ((CheckBox) withText(boxes, "c")).setChecked(false);
        assertNull(error(5));
        // An answercount validator on a text question never raises its message.
        type(7, "text");
        assertNull(error(7));
        assertTrue(adapter.verify());
    }

    @Test
    public void onNextPageChecksOnlyOnVerifyAndStopsAtTheFirstFailure() {
        NativeSurveyQuestionAdapter adapter = build("{'type':'radiogroup','name':'s','choices':['1','2']},"
                + "{'type':'text','name':'a','isRequired':true,'visibleIf':'{s} = 1'},"
                + "{'type':'text','name':'b','isRequired':true,'validators':[{'type':'numeric','text':'range','maxValue':3}]},"
                + "{'type':'comment','name':'c','isRequired':true},"
                + "{'type':'matrixdropdown','name':'md','isRequired':true,'columns':[{'name':'col','cellType':'text'}],'rows':['r1']}",
                CheckErrorsMode.onNextPage, null);
        // In onNextPage mode, 9 breaks maxValue 3 but shows nothing until verify runs.
        type(2, "9");
        assertNull(error(2));
        // a hidden required question doesn't block; the first failing one alone shows its error
        assertFalse(adapter.verify());
        // Only b shows an error; c stays clear although it is empty and required, because verify
        // stops at the first failure.
        assertEquals("range", error(2));
        assertNull(error(3));
        // An empty b now fails the required check before the numeric one, showing the required
        // message.
        type(2, "");
        assertFalse(adapter.verify());
        assertEquals("لطفا به سوال پاسخ دهید", error(2));
        type(2, "3");
        ((EditText) ((LinearLayout) list.getChildAt(3).findViewById(R.id.main_layout)).getChildAt(0)).setText("ok");
        assertFalse(adapter.verify());
        // With b and c answered, the required matrix dropdown in card 4 is the next failure;
        // typing into its field fills the cell.
        assertEquals("لطفا به سوال پاسخ دهید", error(4));
        type(4, "x");
        assertTrue(adapter.verify());
        // the answer that shows the hidden question makes it count
        withText(list.getChildAt(0), "1").performClick();
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
        // Question a is now visible and required but empty, so it becomes the first failure.
        assertFalse(adapter.verify());
        assertEquals("لطفا به سوال پاسخ دهید", error(1));
    }

    @Test
    public void panelChildrenAreNumberedOnAndAMatrixRowFeedsConditions() {
        NativeSurveyQuestionAdapter adapter = build("{'type':'matrix','name':'m','columns':['1','2'],'rows':['r1']},"
                + "{'type':'text','name':'a','visibleIf':'{m.r1} = 1'},{'type':'panel','name':'empty'},"
                + "{'type':'panel','name':'pn','elements':[{'type':'text','name':'b'},{'type':'text','name':'c'}]}",
                CheckErrorsMode.onNextPage, null);
        // Idling for a second runs delayed posts before the stepper's navigation is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a panel without elements still lets the page show its navigation
        assertEquals(View.VISIBLE, ((View) withText(stepper, "بعدی").getParent()).getVisibility());
        // The panel's children carry numbers that go on from the page's count instead of
        // restarting at 1 inside the panel.
        LinearLayout children = list.getChildAt(3).findViewById(R.id.main_layout);
        assertEquals("3. ", ((TextView) children.getChildAt(1).findViewById(R.id.question_number)).getText().toString());
        // the next page goes on from the panel's last child
        assertEquals(2, adapter.getLastQuestionNumber());
        // Choosing column 1 in row r1 makes {m.r1} equal 1, which shows question a.
        withText(list.getChildAt(0), "1").performClick();
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
    }
}
