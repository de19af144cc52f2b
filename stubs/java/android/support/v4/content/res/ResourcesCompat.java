// Stand-in for the old support library's ResourcesCompat (com.android.support:support-compat,
// served by no registry here), which the served tooltip 0.1.9 calls: hands on to androidx's.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
