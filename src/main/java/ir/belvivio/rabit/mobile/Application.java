/*
 * Process-wide application object that applies a fixed en-US locale and layout direction at start,
 * installs the crash reporter and keeps the application context in a static field. The static
 * helpers reach the system through that context: network and GPS checks, keyboard control, red
 * toast messages, version lookup and success or error dialogs. They therefore depend on onCreate
 * having run first. Preference key names and shared questionee state are also kept here as
 * statics.
 */
package ir.belvivio.rabit.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import ir.belvivio.rabit.mobile.db.entities.Questionee;
import ir.belvivio.rabit.mobile.utils.GPSTracker;
import ir.belvivio.rabit.mobile.ws.log.ErrorLogReporter;

import java.net.InetAddress;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reporting is enabled by this annotation together with ACRA.init in onCreate. Extending
 * MultiDexApplication lets the app load classes from more than one dex file.
 */
@ReportsCrashes
public final class Application extends MultiDexApplication {
    public static final String            APPLICATION_PREFERENCE  = "DIGIT_PREFS";
    public static final String            LAST_SYNC_DATE          = "LAST_SYNC_DATE";
    public static final String            CURRENT_QUESTIONER_ID         = "CURRENT_QUESTIONER_ID";
    public static final String            CURRENT_QUESTIONER_MOBILE     = "CURRENT_QUESTIONER_MOBILE";
    public static final String            FIRST_TIME                    = "FIRST_TIME";
    public static final String            WEB_SERVICE_URL               = "WEB_SERVICE_URL";
    public static final String            WEB_SERVICE_URL_VALUE         = "https://panel.survey.example/rest/";
    public static final String            SURVEY_IMAGE_PATH             = "/DIGIT/SURVEY/";

    /**
     * Mutable statics shared by every screen in the process; they last only as long as the process
     * and nothing here saves them.
     */
    public static String questioneeId;
    public static Questionee              questionee;
    private static GPSTracker             gpsTracker;
    /**
     * Assigned at the end of onCreate; until then getContext returns null and the helpers that use
     * it fail.
     */
    private static Context context;
    public static final String            CURRENT_QUESTIONER_WS_PASS    = "CURRENT_QUESTIONER_WS_PASS";


    public static Context getContext() {
        return context;
    }

    /**
     * Gets its answer from a blocking name lookup of a fixed host. An InetAddress never equals a
     * String, so the result is true whenever the lookup succeeds and false only when it throws. On
     * the main thread Android refuses network access, and the catch turns that into false as well.
     */
    public static boolean isInternetAvailable(){

        try{
            return !InetAddress.getByName("google.com").equals("");
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * Returns null while no tracker has been set, otherwise whatever the tracker reports.
     */
    public static Location getLocation() {
        if(gpsTracker == null)
            return  null;
        return gpsTracker.getLocation();
    }

    /**
     * Hides the keyboard for the window holding v, using the application context rather than an
     * activity.
     */
    public static void closeKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Asks the secure settings only about the "gps" location provider; other location providers
     * are not considered.
     */
    public static boolean isGPSEnabled() {
        if (Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), "gps"))
            return true;
        return false;

    }

    /**
     * A non-null active network only means some network is connected, not that the internet is
     * reachable.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Both overloads show the message as a long toast, wrapped in an HTML paragraph styled red.
     */
    public static void showRTLSnackBar(View view, String msg, @Nullable
            String btnText, @Nullable
                    View.OnClickListener clickListener) {

        Toast.makeText(getContext(), Html.fromHtml("<p style='color:red;'>"+msg+"</p>"), Toast.LENGTH_LONG).show();
    }

    public static void showRTLSnackBar(String msg) {
        Toast.makeText(getContext(), Html.fromHtml("<p style='color:red;'>"+msg+"</p>"), Toast.LENGTH_LONG).show();
    }

    /**
     * Reads versionName from this package's info; if the package lookup fails it logs the stack
     * trace and returns a fixed fallback string. The empty-string concatenation turns a null
     * versionName into "null".
     */
    public static String getVersionName() {

        PackageManager manager=getContext().getPackageManager();
        PackageInfo info= null;
        try {
            info = manager.getPackageInfo(
                    getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return "8";
        }

        return "" +info.versionName;
    }

    /**
     * toggleSoftInput toggles, so if the keyboard is already showing this call hides it instead.
     */
    public static void showKeyBoard(Activity context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );

    }

    /**
     * Same as closeKeyboard, but takes the input method service from the given activity.
     */
    public static void hideKeyBoard(Activity context, View v){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }


    /**
     * Tapping the cancelDialog text cancels the dialog, and the cancel listener then finishes the
     * activity; a cancel by the back key takes the same path. Attaching the listener after show()
     * works because a cancel can only come from a later user action.
     */
    public static  void showSuccessDialog(final Activity context) {
        final Dialog dialog = new Dialog(context,R.style.FullWidth_Dialog);
        dialog.setContentView(R.layout.dialog_success);
        TextView txtClose = dialog.findViewById(R.id.cancelDialog);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();


            }
        });
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface arg0) {
                context.finish();
            }
        });
    }
    /**
     * Unlike showSuccessDialog, closing this dialog leaves the activity open.
     */
    public static  void showErrorDialog(final Activity context) {
        final Dialog dialog = new Dialog(context,R.style.FullWidth_Dialog);
        dialog.setContentView(R.layout.dialog_error);
        TextView txtClose = dialog.findViewById(R.id.cancelDialog);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * MultiDexApplication installs the secondary dex files in its attachBaseContext, so the super
     * call must stay.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    public String getFileProviderAuthority() {
        return "androidx.multidex.provider";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //try setting default locale
        Locale locale = new Locale("en", "US");
        Configuration configuration = getResources().getConfiguration();
        // Taking the layout direction from en-US makes layouts left-to-right whatever the device
        // language is.
        configuration.setLayoutDirection(locale);
        configuration.setLocale(locale);

        // Pushes the changed locale and direction into this application's resources.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // ACRA.init has to run before the report sender is replaced, because the error reporter is
        // set up by initialisation.
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new ErrorLogReporter(this.context));
        Application.context = getApplicationContext();
    }
}
