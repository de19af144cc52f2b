/*
 * Shows loading feedback over the step content. showProgress makes the pager's progress bar
 * visible and fades the step pager to half opacity over 200 ms. hideProgress hides the bar and
 * fades the pager back to full opacity.
 */
package com.stepstone.stepper.internal.feedback;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.stepstone.stepper.R;
import com.stepstone.stepper.StepperLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ContentStepperFeedbackType implements StepperFeedbackType {

    private final View mPager;
    private final ProgressBar mPagerProgressBar;

    public ContentStepperFeedbackType(@NonNull StepperLayout stepperLayout) {
        // Both views are looked up once here, so the stepper layout must already contain them when
        // this object is built.
        mPager = stepperLayout.findViewById(R.id.ms_stepPager);
        mPagerProgressBar = stepperLayout.findViewById(R.id.stepPagerProgressBar);
    }

    @Override
    public void showProgress(@NonNull String msg) {
        mPagerProgressBar.setVisibility(View.VISIBLE);
        mPager.animate().alpha(0.5f).setDuration(200L);
    }

    @Override
    public void hideProgress() {
        mPagerProgressBar.setVisibility(View.GONE);
        mPager.animate().alpha(1.0f).setDuration(200L);
    }

}
