/*
 * Sends crash reports to local storage: each report's stack trace becomes an ErrorLog row with a
 * random uppercase UUID, a Persian date-time, the app version and the current questioner id. Rows
 * start flagged updated, and the upload path clears that flag once the server accepts them.
 */
package ir.belvivio.rabit.mobile.ws.log;

import android.content.Context;
import android.content.SharedPreferences;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.ErrorLog;

import java.util.UUID;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.dorvitor.calendar.PersianCalendar;

public class ErrorLogReporter implements ReportSender {

    Context context;

    public ErrorLogReporter(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void send(Context ctx, CrashReportData errorContent) throws ReportSenderException {
        ErrorLog log = new ErrorLog();
        log.setId(UUID.randomUUID().toString().toUpperCase());
        log.setUpdated(true);
        log.setTrace(errorContent.getProperty(ReportField.STACK_TRACE));
        // The first stack-trace line becomes the short message.
        log.setMessage(log.getTrace().split("\n")[0]);
        log.setDateTime(new PersianCalendar().getPersianDateTime());
        log.setAndroidVersion(Application.getVersionName());
        // Reads preferences through the ctx passed to send, not the constructor's context.
        SharedPreferences preferences = ctx.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        // Stores 0 as the user id when no questioner has been saved.
        long questionerId = preferences.getLong("CURRENT_QUESTIONER_ID", 0L);
        log.setUserId(questionerId);
        Entity.getErrorLogDao().insert(log);
    }
}
