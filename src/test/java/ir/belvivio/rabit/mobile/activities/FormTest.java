package ir.belvivio.rabit.mobile.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.R;

import org.robolectric.Robolectric;

/** Base of the form screens' tests: opens a survey screen and answers its page as a user would. */
public abstract class FormTest extends AppTest {

    /** Starts the screen and waits until its survey is loaded and the first page shows. */
    protected <T extends AbstractSurveyActivity> T open(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idleUntil(() -> a.pageStepperAdapter != null && questions(a) != null);
        return a;
    }

    /** The question cards of the page on screen. */
    protected static ViewGroup questions(AbstractSurveyActivity a) {
        return find(a.page_stepperLayout, ViewGroup.class, R.id.recyclerView_Questions);
    }

    private static <V extends View> V find(View v, Class<V> type, int id) {
        if (type.isInstance(v) && (id == 0 || v.getId() == id) && (id == 0 || ((ViewGroup) v).getChildCount() > 0))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type, id);
                if (found != null) return found;
            }
        return null;
    }

    /** Types into the text question at this position. */
    protected static void type(AbstractSurveyActivity a, int question, String text) {
        ((EditText) questions(a).getChildAt(question).findViewById(R.id.question_txt)).setText(text);
    }

    /** Picks a choice of the radiogroup question at this position. */
    protected static void choose(AbstractSurveyActivity a, int question, int choice) {
        find(questions(a).getChildAt(question), RadioGroup.class, 0).getChildAt(choice).performClick();
    }

    /** Next or complete, then lets the main looper run what that started. */
    protected static void proceed(AbstractSurveyActivity a) throws Exception {
        a.page_stepperLayout.proceed();
        settle();
    }
}
