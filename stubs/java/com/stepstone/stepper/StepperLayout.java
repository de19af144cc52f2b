// Stand-in for the stepper library (com.stepstone.stepper), which no registry here serves:
// pages through an AbstractFragmentStepAdapter's steps in a ViewPager (id ms_stepPager, not
// swipeable), verifying the current step before going on, with a busy ProgressBar
// (id stepPagerProgressBar) over it and back / next / complete buttons below, shown once
// setShowBottomNavigation(true) is called.
package com.stepstone.stepper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {

        /** The last step was verified and the complete button (or proceed()) ended the stepper. */
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private final ViewPager pager;
    private final LinearLayout bottomNavigation;
    private final Button backButton;
    private final TextView titleText;
    private final Button nextButton;
    private final Button completeButton;

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int currentStepPosition;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout content = new FrameLayout(context);
        pager = new StepPager(context);
        pager.setId(R.id.ms_stepPager);
        content.addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(R.id.stepPagerProgressBar);
        progressBar.setVisibility(GONE);
        content.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        bottomNavigation = new LinearLayout(context);
        bottomNavigation.setGravity(Gravity.CENTER_VERTICAL);
        bottomNavigation.setVisibility(GONE);
        backButton = new Button(context);
        backButton.setText("قبلی");
        backButton.setOnClickListener(v -> setCurrentStepPosition(currentStepPosition - 1));
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText("بعدی");
        nextButton.setOnClickListener(v -> proceed());
        completeButton = new Button(context);
        completeButton.setText("پایان");
        completeButton.setOnClickListener(v -> proceed());
        bottomNavigation.addView(backButton);
        bottomNavigation.addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bottomNavigation.addView(nextButton);
        bottomNavigation.addView(completeButton);
        addView(bottomNavigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(@NonNull StepperListener listener) {
        this.listener = listener;
    }

    /** Shows the adapter's steps from the current position; the first is selected once posted. */
    public void setAdapter(@NonNull AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        post(() -> {
            if (this.adapter == adapter) showStep(currentStepPosition);
        });
    }

    /** Moves to the step at this position without verifying the current one. */
    public void setCurrentStepPosition(int currentStepPosition) {
        if (adapter == null) this.currentStepPosition = currentStepPosition;
        else showStep(currentStepPosition);
    }

    public void setShowBottomNavigation(boolean showBottomNavigation) {
        bottomNavigation.setVisibility(showBottomNavigation ? VISIBLE : GONE);
    }

    /**
     * Verifies the current step: on an error the step and the listener are told, else the next
     * step is shown, or on the last step the listener is told that the stepper is completed.
     */
    public void proceed() {
        if (adapter == null || adapter.getCount() == 0) return;
        Step step = adapter.findStep(pager, currentStepPosition);
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (listener != null) listener.onError(error);
        } else if (currentStepPosition < adapter.getCount() - 1) {
            setCurrentStepPosition(currentStepPosition + 1);
        } else if (listener != null) {
            listener.onCompleted(completeButton);
        }
    }

    private void showStep(int position) {
        int count = adapter.getCount();
        if (position < 0 || position >= count) return;
        currentStepPosition = position;
        pager.setCurrentItem(position, false);
        backButton.setVisibility(position > 0 ? VISIBLE : GONE);
        nextButton.setVisibility(position < count - 1 ? VISIBLE : GONE);
        completeButton.setVisibility(position == count - 1 ? VISIBLE : GONE);
        titleText.setText(adapter.getViewModel(position).getTitle());
        adapter.findStep(pager, position).onSelected();
        if (listener != null) listener.onStepSelected(position);
    }

    /** Steps change only through the stepper, so that each is verified before it is left. */
    private static class StepPager extends ViewPager {

        StepPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
