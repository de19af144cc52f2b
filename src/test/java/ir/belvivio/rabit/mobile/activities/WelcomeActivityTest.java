/*
 * Checks the onboarding screen: it has three slides, and both skip and get-started on the last
 * slide open LoginActivity, finish the screen and store FIRST_TIME as false. When the flag is
 * already false, the screen forwards to login at once. assertWentToLogin holds the three checks
 * that both exits share.
 */
package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: onboarding slides, skip or get started. */
public class WelcomeActivityTest extends AppTest {

    private void assertWentToLogin(WelcomeActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // FIRST_TIME is read with a default of true, so this passes only if false was actually
        // stored.
        assertFalse(prefs().getBoolean(Application.FIRST_TIME, true));
    }

    @Test
    public void skipEndsOnboardingAndOpensLogin() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager_slide)).getAdapter().getCount());
        a.findViewById(R.id.textView_skip).performClick();
        assertWentToLogin(a);
    }

    @Test
    public void getStartedOnLastSlideEndsOnboarding() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager_slide);
        // Jumps to the third slide without animation; idling the main looper lets the pager lay
        // out that page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager keeps neighbouring pages as children, so the button is picked by visibility
        // rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.button_get_started);
            if (b.getVisibility() == View.VISIBLE) start = b;
        }
        assertTrue(start.getHeight() > 0); // laid out on the start's default screen
        start.performClick();
        assertWentToLogin(a);
    }

    @Test
    public void laterStartGoesStraightToLogin() {
        // commit writes at once, so the flag is in place before the activity reads it.
        prefs().edit().putBoolean(Application.FIRST_TIME, false).commit();
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
