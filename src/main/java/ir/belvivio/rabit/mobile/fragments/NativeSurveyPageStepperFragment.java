/*
 * Shows one survey page as a step of a stepper and checks its answers before the stepper moves on.
 * getInstance injects the page, survey title, context, page stepper adapter and stepper layout
 * through setters, and setPage numbers the page's elements. onCreateView fills in the titles and
 * hides the question area when there are no elements. onSelected builds the question adapter,
 * which numbers its questions from getBaseQuestionNumber. verifyStep stores the answers and the
 * last question number, and the next page's numbering reads that number.
 */
package ir.belvivio.rabit.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.NativeSurveyPageStepperAdapter;
import ir.belvivio.rabit.mobile.adapters.NativeSurveyQuestionAdapter;
import ir.belvivio.rabit.mobile.survey.model.Element;
import ir.belvivio.rabit.mobile.survey.model.Page;

public class NativeSurveyPageStepperFragment extends Fragment implements Step {

    private StepperLayout stepperLayout;

    private TextView surveyTitleView;

    private TextView pageTitleView;

    /**
     * Set only through setPage, so its elements carry ids 1 to n by position.
     */
    private Page page;

    /**
     * Built again on every onSelected. It stays null until the step is first selected, and
     * verifyStep allows for that.
     */
    NativeSurveyQuestionAdapter questionAdapter;

    private Handler handler;

    LinearLayout linearLayout_Questions;

    ScrollView scrollView_Questions;

    private String surveyTitle;

    /**
     * The injected context that getContext prefers over the host's.
     */
    private Context context;

    private NativeSurveyPageStepperAdapter pageStepperAdapter;

    TextView page_no_question;

    /**
     * Everything is passed by setters rather than an arguments bundle, so only an instance made
     * here has a page, an adapter and a stepper layout.
     */
    public static NativeSurveyPageStepperFragment getInstance(Page page, String surveyTitle, Context packageContext, NativeSurveyPageStepperAdapter pageStepperAdapter, StepperLayout stepperLayout) {
        NativeSurveyPageStepperFragment fragment = new NativeSurveyPageStepperFragment();
        fragment.setPage(page);
        fragment.setSurveyTitle(surveyTitle);
        fragment.setContext(packageContext);
        fragment.setPageStepperAdapter(pageStepperAdapter);
        fragment.setStepperLayout(stepperLayout);

        return fragment;
    }

    public NativeSurveyPageStepperFragment() {
        // Handler() binds to the looper of the creating thread, so the fragment must be
        // constructed on a thread that has one, such as the main thread.
        this.handler = new Handler();
    }

    /**
     * A step the system makes again after a rotation has none of the values getInstance sets, so
     * it takes itself out; the pager then asks the adapter for a new step with its page.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getPage() == null && savedInstanceState != null)
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_survey_page_step, container, false);

        this.pageTitleView = view.findViewById(R.id.page_toolbar_page_title);
        this.surveyTitleView = view.findViewById(R.id.page_toolbar_survey_title);
        this.page_no_question = view.findViewById(R.id.page_no_question);
        this.linearLayout_Questions = view.findViewById(R.id.recyclerView_Questions);
        this.scrollView_Questions = view.findViewById(R.id.scrollView_Questions);

        // With no page, or a page without elements, the no-question text replaces the question
        // area. verifyStep later reads the hidden area as the sign that there is nothing to check.
        if (getPage() != null) {
            pageTitleView.setText(getPage().getTitle());
            surveyTitleView.setText(getSurveyTitle());
            if (getPage().getElements() == null || getPage().getElements().isEmpty()) {
                page_no_question.setVisibility(View.VISIBLE);
                scrollView_Questions.setVisibility(View.GONE);
            }
        } else {
            page_no_question.setVisibility(View.VISIBLE);
            scrollView_Questions.setVisibility(View.GONE);
        }

        return view;
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // A hidden question list means there are no questions, so the stored page value, if there
        // is a page, is cleared and the step passes.
        if (scrollView_Questions.getVisibility() == View.GONE) {
            if (getPage() != null) getPage().setValue(null);
            return null;
        }

        // verify() is the question adapter's own check of the answers. A null adapter means
        // onSelected has not built one yet, and the step passes.
        if (this.questionAdapter == null || this.questionAdapter.verify()) {

            // Answers are stored only after verification; lastQuestionNumber sets where the next
            // page's numbering starts. Without an adapter (onSelected not run) there are none.
            if (this.questionAdapter != null) {
                getPage().setValue(this.questionAdapter.getValue());
                getPage().setLastQuestionNumber(questionAdapter.getLastQuestionNumber());
            }

            //return null if the user can go to the next step, create a new VerificationError instance otherwise
            return null;
        } else {
            // The stepper hands this error to onError, which shows its message as a long toast.
            return new VerificationError("لطفا به همه سوالات پاسخ دهید");
        }
    }

    @Override
    public void onSelected() {
        Log.e("Tracer1", "onSelected:");
        if (getPage() != null) {
            if (getPage().getElements() == null || getPage().getElements().isEmpty()) {
                // A missing or empty page also turns on the stepper's bottom navigation, besides
                // the same view changes onCreateView makes.
                getStepperLayout().setShowBottomNavigation(true);
                page_no_question.setVisibility(View.VISIBLE);
                scrollView_Questions.setVisibility(View.GONE);
            } else {
                page_no_question.setVisibility(View.GONE);
                // The adapter gets the elements, the page, the question container and its scroll
                // view, the activity, the first question number and this step. Each selection
                // replaces any earlier adapter with a new one.
                questionAdapter = new NativeSurveyQuestionAdapter(getPage().getElements(), getPage(), linearLayout_Questions, scrollView_Questions, getActivity(), getBaseQuestionNumber(),this);
            }
        } else {
            getStepperLayout().setShowBottomNavigation(true);
            page_no_question.setVisibility(View.VISIBLE);
            scrollView_Questions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    public void proceed() {
        // Depends on the page stepper adapter that getInstance sets.
        pageStepperAdapter.proceed();
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        // Ids are overwritten by position, starting at 1: a page with three elements gives them
        // ids 1, 2 and 3. A null page or a null element list is stored as it is.
        if (page != null && page.getElements() != null) {
            long index = 1;
            for (Element e : page.getElements()) {
                e.setId(index++);
            }
        }

        this.page = page;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    /**
     * Returns the injected context instead of the host's, and onError's toast uses it; without
     * one (a step the system made again) the host's.
     */
    @Override
    public Context getContext() {
        return context != null ? context : super.getContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPageStepperAdapter(NativeSurveyPageStepperAdapter pageStepperAdapter) {
        this.pageStepperAdapter = pageStepperAdapter;
    }

    public int getBaseQuestionNumber() {
        // indexOf looks the page up by equals in the adapter's list. Index 0 (the first page) and
        // -1 (not in the list) both start the numbering at 0.
        int index = pageStepperAdapter.getPageList().indexOf(getPage());

        if (index > 0) {
            // Continues after the previous page: if that page was verified with lastQuestionNumber
            // 4, this page starts at 5. The value is only as current as the previous page's last
            // verifyStep.
            return pageStepperAdapter.getPageList().get(index - 1).getLastQuestionNumber() + 1;
        } else {
            return 0;
        }
    }

    public StepperLayout getStepperLayout() {
        return stepperLayout;
    }

    public void setStepperLayout(StepperLayout stepperLayout) {
        this.stepperLayout = stepperLayout;
    }

}
