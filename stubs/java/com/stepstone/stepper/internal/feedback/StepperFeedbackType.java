// Stand-in for the stepper library (com.stepstone.stepper), which no registry here serves:
// how a StepperLayout shows that it is busy (the project's ContentStepperFeedbackType implements it).
package com.stepstone.stepper.internal.feedback;

import androidx.annotation.NonNull;

public interface StepperFeedbackType {

    void showProgress(@NonNull String progressMessage);

    void hideProgress();
}
