package ir.belvivio.rabit.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.db.DatabaseHelper;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.LoginPackage;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSender;
import ir.belvivio.rabit.mobile.ws.ServiceAPIDataSyncer;
import ir.belvivio.rabit.mobile.ws.ServiceAPIVoiceSender;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;
import ir.belvivio.rabit.mobile.ws.log.ServiceAPIErrorSender;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

/**
 * Base of the job tests: a fresh panel server stand-in on this machine for each test, the app
 * pointed at it, and the app's process-wide statics (DAOs, database helper, senders, syncer,
 * HTTP client) new as in a freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String MOBILE = "09121234567";

    protected PanelServer server;
    protected Context context;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws Exception {
        threadsBefore = Thread.getAllStackTraces().keySet();
        resetStatics();
        context = RuntimeEnvironment.getApplication();
        server = PanelServer.start(0);
        TestServers.pointAppAt(server.getBaseUrl());
    }

    /** The app's own background threads (sync, senders) end before the next test starts. */
    @After
    public void stopServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // the app starts its work as plain new Thread(...)s, named Thread-N
            if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-"))
                t.join(Math.max(1, end - System.currentTimeMillis()));
        }
        server.stop();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences(Application.APPLICATION_PREFERENCE, Context.MODE_PRIVATE);
    }

    /** Logs in through the server (GenerateCode, login) and stores what LoginActivity stores. */
    protected long login(String mobile) throws Exception {
        ServiceAPI api = ServiceGenerator.createService(ServiceAPI.class);
        api.GenerateCode(mobile).execute();
        LoginPackage pkg = api.login(mobile, server.codeFor(mobile)).execute().body();
        prefs().edit().putString(Application.CURRENT_QUESTIONER_WS_PASS, pkg.getJwToken())
                .putLong(Application.CURRENT_QUESTIONER_ID, pkg.getQuestioner().getId())
                .putString(Application.CURRENT_QUESTIONER_MOBILE, pkg.getQuestioner().getMobile()).commit();
        Entity.getQuestionerDao().insertOrUpdate(pkg.getQuestioner());
        return pkg.getQuestioner().getId();
    }

    /** Logged in as {@link #MOBILE} and synced, as after the first open of my projects. */
    protected long loginAndSync() throws Exception {
        long id = login(MOBILE);
        MainActivity.registryQuestioneeForm = context.getSharedPreferences("registryQuestioneeForm", Context.MODE_PRIVATE);
        ServiceAPIDataSyncer.getInstance().sync(id);
        return id;
    }

    /** Idles the main looper until the condition holds (network callbacks come from other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Idles the main looper for a while, for background work with nothing to wait on. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void resetStatics() throws Exception {
        for (Field f : Entity.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        for (Class<?> c : new Class<?>[]{ServiceAPIDataSyncer.class, ServiceAPIDataSender.class,
                ServiceAPIVoiceSender.class, ServiceAPIErrorSender.class}) {
            Field s = c.getDeclaredField("singleton");
            s.setAccessible(true);
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            s.set(null, k.newInstance());
        }
        ServiceGenerator.httpClient = new OkHttpClient.Builder();
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        TestServers.reset();
    }
}
