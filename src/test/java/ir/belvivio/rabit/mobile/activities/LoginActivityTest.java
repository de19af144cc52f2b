/*
 * Exercises the login screen against the test server. It covers requesting a one-time code, the
 * countdown that gates resending, input checks, confirming the code and the host settings dialog.
 * Helpers act on the screen's views as a user would. Results are read from views, toasts,
 * snackbars, stored preferences, the local questioner table and the codes the server issued. Time
 * is advanced by idling the main looper, so countdowns and snackbar timeouts pass without real
 * waiting.
 */
package ir.belvivio.rabit.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 request a one-time code, J3 log in with it, J4 choose the server host. */
public class LoginActivityTest extends AppTest {

    /**
     * setup takes the screen through creation to resumed, so any redirect made on start has
     * already happened when it returns.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static View codePanel(LoginActivity a) {
        return a.findViewById(R.id.linearLayout_Code);
    }

    /** Ticks the terms (when asked), types the number and presses login. */
    private static void requestCode(LoginActivity a, boolean terms, String mobile) {
        // Sets the terms box either way, so passing false really leaves it unticked.
        a.<android.widget.CompoundButton>findViewById(R.id.materialCheckBox).setChecked(terms);
        a.<EditText>findViewById(R.id.txtUserName).setText(mobile);
        a.findViewById(R.id.btnLogin).performClick();
    }

    private static void typeCode(LoginActivity a, String code) {
        // Writes one character into each box. code needs at least four characters or substring
        // throws, and only the first four are used.
        int[] boxes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4};
        for (int i = 0; i < 4; i++) a.<EditText>findViewById(boxes[i]).setText(code.substring(i, i + 1));
        a.findViewById(R.id.btnCodeConfirm).performClick();
    }

    /** The texts of the snackbars now on screen. */
    private static List<String> snackbars(LoginActivity a) {
        // Idling first lets a snackbar posted by the last click appear before the tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Walks the whole decor view tree, so a snackbar attached anywhere in the window is found.
        if (v.getId() == R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    @Test
    public void requestCodeOpensCodePanelWithCountdownAndResendsOnlyAfterIt() throws Exception {
        LoginActivity a = start();
        requestCode(a, true, MOBILE);
        idleUntil(() -> codePanel(a).getVisibility() == View.VISIBLE);
        assertNotNull(server.codeFor(MOBILE));
        assertFalse(a.findViewById(R.id.txtUserName).isEnabled());
        TextView seconds = a.findViewById(R.id.txtCountDownSecond);
        // At least 58 seconds remain right after the request.
        assertTrue(Integer.parseInt(seconds.getText().toString()) >= 58);

        // Resending while the countdown runs only shows a toast and starts no request, so no
        // progress appears.
        a.findViewById(R.id.btnSendCodeAgain).performClick();
        assertEquals("لطفا تا زمان تمام شدن زمان کد تایید فعلی منتظر بمانید", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        // Advancing the looper clock by a minute runs the countdown down to 00. After that a
        // resend shows progress and a new countdown starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("00", seconds.getText().toString());
        a.findViewById(R.id.btnSendCodeAgain).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        idleUntil(() -> !seconds.getText().toString().equals("00"));

        // Pressing back on the code panel returns to number entry instead of closing the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, codePanel(a).getVisibility());
        assertTrue(a.findViewById(R.id.txtUserName).isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void termsAndNumberAreCheckedBeforeAnyCodeIsRequested() throws Exception {
        LoginActivity a = start();
        requestCode(a, false, MOBILE);
        // With the terms unticked, the request is refused before the number is checked.
        assertTrue(snackbars(a).contains("قوانین و مقررات را قبول نکرده اید."));
        String error = a.getString(R.string.error_fill_user_mobile);
        // Rejected numbers: empty, ten digits, eleven digits not starting with 0, and a +98 form
        // that is one digit short.
        for (String bad : new String[]{"", "0912123456", "19121234567", "+98912123456"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the last snackbar times out
            requestCode(a, true, bad);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(bad, snackbars(a).contains(error));
            // The button stays enabled after each refusal so the user can try again.
            assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
        }
        // After pending work drains, no code has been issued and the panel is still hidden.
        settle();
        assertNull(server.codeFor(MOBILE));
        assertEquals(View.GONE, codePanel(a).getVisibility());

        // +98 is taken as 0 for the check and sent as typed
        requestCode(a, true, "+989121234567");
        idleUntil(() -> codePanel(a).getVisibility() == View.VISIBLE);
        assertNotNull(server.codeFor(MOBILE));
        assertEquals("+989121234567", a.<TextView>findViewById(R.id.txtPhoneNumber).getText().toString());
    }

    @Test
    public void theRightCodeLogsInAndALaterStartSkipsLogin() throws Exception {
        LoginActivity a = start();
        requestCode(a, true, MOBILE);
        idleUntil(() -> codePanel(a).getVisibility() == View.VISIBLE);
        String code = server.codeFor(MOBILE);

        a.findViewById(R.id.btnCodeConfirm).performClick(); // no code typed
        assertTrue(snackbars(a).contains(a.getString(R.string.error_fill_code)));
        // An empty code is refused on the device, so no progress shows.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        // Picks a code that is sure to be wrong: 1111 only when the real code is 0000, otherwise
        // 0000.
        typeCode(a, code.equals("0000") ? "1111" : "0000");
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        // A wrong code keeps the screen and panel open and stores no questioner id, which reads
        // back as the default 0.
        idleUntil(() -> "کد وارد شده اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, codePanel(a).getVisibility());
        assertEquals(0, prefs().getLong(Application.CURRENT_QUESTIONER_ID, 0));

        // The right code closes the screen and starts the main screen for questioner 1. It saves
        // the id, mobile and web service password, and stores the questioner's details received
        // from the server.
        typeCode(a, code);
        idleUntil(a::isFinishing);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1L, main.getLongExtra("questionerId", 0));
        assertEquals(1L, prefs().getLong(Application.CURRENT_QUESTIONER_ID, 0));
        assertEquals(MOBILE, prefs().getString(Application.CURRENT_QUESTIONER_MOBILE, null));
        assertNotNull(prefs().getString(Application.CURRENT_QUESTIONER_WS_PASS, null));
        assertEquals("سارا محمدی", ((Questioner) Entity.getQuestionerDao().getEntityById("1")).getFullName());

        // A new start with the saved login finishes at once and goes straight to the main screen.
        LoginActivity later = start();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsListsTheMainHostsHostsAndStoresTheChoice() throws Exception {
        // The same server under another host name, stored as the current choice so the dialog
        // preselects it.
        String other = server.getBaseUrl().replace("127.0.0.1", "localhost");
        prefs().edit().putString(Application.WEB_SERVICE_URL, other).commit();
        LoginActivity a = start();
        a.findViewById(R.id.settingBtn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner hosts = dialog.findViewById(R.id.spHosts);
        // Two hosts are listed. Index 0 is the server's base address, as storing that selection
        // shows below.
        assertEquals(2, hosts.getCount());
        assertEquals(other, hosts.getSelectedItem());

        hosts.setSelection(0);
        dialog.findViewById(R.id.selectHosts_Accept).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(server.getBaseUrl(), prefs().getString(Application.WEB_SERVICE_URL, null));

        // the main host answers with an error status: no list, the retry message
        ServiceGenerator.httpClient.addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(503).message("down").body(ResponseBody.create(null, "")).build());
        // Every request now answers 503, so opening settings lists nothing and shows the retry
        // toast.
        a.findViewById(R.id.settingBtn).performClick();
        idleUntil(() -> a.getString(R.string.retry).equals(ShadowToast.getTextOfLatestToast()));
    }
}
