package ir.belvivio.rabit.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view used as a button with a compound drawable (the hosts dialog's close).
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
