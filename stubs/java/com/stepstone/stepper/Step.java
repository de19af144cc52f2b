// Stand-in for the stepper library (com.stepstone.stepper), which no registry here serves:
// the step contract that StepperLayout drives.
package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Step {

    /** Null when the step may be left, else the error that keeps the stepper on it. */
    @Nullable
    VerificationError verifyStep();

    /** Called when the step becomes the current one. */
    void onSelected();

    void onError(@NonNull VerificationError error);
}
