package ir.belvivio.rabit.mobile.ws.log;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import ir.belvivio.rabit.mobile.AppTest;
import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.entities.Entity;

import java.lang.reflect.Field;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;

import panel.Store;

/** J29: a crash reported through ACRA becomes an ErrorLog row; ErrorLogService uploads and clears it. */
public class ErrorLogReporterTest extends AppTest {

    /** ACRA keeps the first Application it was given: set it up again for this one, as in a fresh process. */
    private void initAcraForThisApp() throws Exception {
        for (String name : new String[]{"mApplication", "errorReporterSingleton", "configProxy"}) {
            Field f = ACRA.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        ((Application) context).onCreate();
    }

    @Test
    public void crashIsKeptAsErrorLogAndUploadedByTheService() throws Exception {
        initAcraForThisApp();
        long id = login(MOBILE);
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
        idleUntil(() -> Entity.getErrorLogDao().getUpdated().size() == 1);

        Robolectric.buildService(ErrorLogService.class).create().startCommand(0, 1);
        idleUntil(() -> Entity.getErrorLogDao().getUpdated().isEmpty());
        List<JsonObject> sent = server.getStore().rows("ErrorLog", r -> true);
        assertEquals(1, sent.size());
        assertEquals("java.lang.IllegalStateException: boom", Store.str(sent.get(0), "message"));
        assertEquals(Long.valueOf(id), Store.lng(sent.get(0), "userId"));
        assertEquals(1, Entity.getErrorLogDao().getEntitiesCount());
    }
}
