// Stand-in for the stepper library (com.stepstone.stepper), which no registry here serves:
// feeds StepperLayout's ViewPager with one fragment per step.
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public abstract class AbstractFragmentStepAdapter extends FragmentPagerAdapter {

    private final SparseArray<Step> steps = new SparseArray<>();

    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** A step must be a Fragment. */
    public abstract Step createStep(@IntRange(from = 0) int position);

    @NonNull
    public abstract StepViewModel getViewModel(@IntRange(from = 0) int position);

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        return (Fragment) createStep(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object step = super.instantiateItem(container, position);
        steps.put(position, (Step) step);
        return step;
    }

    /**
     * The pager's step at this position, with its view made now when the pager hasn't laid it out
     * yet (or has detached it).
     */
    public Step findStep(ViewPager pager, int position) {
        Step step = steps.get(position);
        if (step == null || ((Fragment) step).getView() == null) {
            startUpdate(pager);
            step = (Step) instantiateItem(pager, position);
            finishUpdate(pager);
        }
        return step;
    }
}
