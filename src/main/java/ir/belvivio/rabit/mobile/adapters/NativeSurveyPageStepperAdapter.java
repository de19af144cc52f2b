/*
 * Feeds a stepper UI with one fragment step per survey page, each step titled with its page's
 * title. The constructor copies the survey's error-check mode onto every page before any step is
 * created. Each step fragment receives this adapter and the stepper layout, so a page can call
 * proceed to move the stepper forward.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import ir.belvivio.rabit.mobile.fragments.NativeSurveyPageStepperFragment;
import ir.belvivio.rabit.mobile.survey.model.Page;
import ir.belvivio.rabit.mobile.survey.model.Survey;

import java.util.List;

public class NativeSurveyPageStepperAdapter extends AbstractFragmentStepAdapter {
    private final List<Page> pageList;
    private final Survey survey;
    private Context context;
    private final StepperLayout page_stepperLayout;

    public NativeSurveyPageStepperAdapter(@NonNull FragmentManager fragmentManager, @NonNull Context context, List<Page> pageList, Survey survey, StepperLayout page_stepperLayout) {
        super(fragmentManager, context);
        this.pageList = pageList;
        this.survey = survey;
        this.context = context;
        this.page_stepperLayout = page_stepperLayout;
        // Changes the caller's Page objects in place; it runs only at construction, so pages added
        // to the list later keep their own mode.
        for (Page page : pageList) {
            page.setCheckErrorsMode(survey.getCheckErrorsMode());
        }
    }

    @Override
    public Step createStep(int position) {
        // position indexes pageList directly and must lie between 0 and getCount() - 1.
        return NativeSurveyPageStepperFragment.getInstance(getPageList().get(position), survey.getTitle(), context, this, page_stepperLayout);
    }

    @Override
    public int getCount() {
        return getPageList().size();
    }

    public List<Page> getPageList() {
        return pageList;
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        return new StepViewModel.Builder(context)
                .setTitle(getPageList().get(position).getTitle())
                .create();
    }

    /**
     * Advances the shared stepper layout by one step; it is meant to be called from the step
     * fragments that hold this adapter.
     */
    public void proceed() {
        page_stepperLayout.proceed();
    }
}
