// Stand-in for the old support library's TextViewCompat (com.android.support:support-compat,
// served by no registry here), which the served tooltip 0.1.9 calls: hands on to androidx's.
package android.support.v4.widget;

import android.widget.TextView;

public final class TextViewCompat {

    private TextViewCompat() {
    }

    public static void setTextAppearance(TextView textView, int resId) {
        androidx.core.widget.TextViewCompat.setTextAppearance(textView, resId);
    }
}
