package ir.belvivio.rabit.mobile.ui;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;

import ir.belvivio.rabit.mobile.Application;

import java.io.File;

/**
 * Loads a survey's html images. The sync stores each one under
 * &lt;external storage&gt;/DIGIT/SURVEY/&lt;surveyId&gt;/ and rewrites its src to "UUID:&lt;file&gt;".
 */
public class DigitSurveyImageGetter implements Html.ImageGetter {
    private static final String PREFIX = "UUID:";
    private final Long surveyId;

    public DigitSurveyImageGetter(Long surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Null (Html shows its placeholder) for another src or a file that can't be read.
     */
    @Override
    public Drawable getDrawable(String source) {
        if (source == null || !source.startsWith(PREFIX))
            return null;
        File file = new File(Environment.getExternalStorageDirectory(),
                Application.SURVEY_IMAGE_PATH + surveyId + "/" + source.substring(PREFIX.length()));
        Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
