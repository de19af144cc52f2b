package ir.belvivio.rabit.mobile.ws.log;

import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.ErrorLog;
import ir.belvivio.rabit.mobile.ws.APISendDataListener;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceAPIErrorSender {

    private static ServiceAPIErrorSender singleton = new ServiceAPIErrorSender();
    private volatile boolean sending = false;
    private List<APISendDataListener> apiSendDataListeners;

    private ServiceAPIErrorSender() {
        // Copied on each change, so a screen can add or remove its listener while an upload calls them.
        apiSendDataListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * <h2>Get Singleton Instance of Sending Services</h2>
     * This method will return the singleton instance of this class.
     */
    public static ServiceAPIErrorSender getInstance() {
        return singleton;
    }

    /**
     * <h2>Sending Data To The Server</h2>
     * This method will get data from database and sends them to the server by WebService API.
     */
    public void sendLogs() {
        // A call made while an upload is running returns at once and fires no listener events.
        // The check and the flag are one step, so two threads started together cannot both upload.
        synchronized (this) {
            if (sending)
                return;
            fireOnBeforeStarted();
            sending = true;
        }
        try {
            List<ErrorLog> logs = Entity.getErrorLogDao().getUpdated();
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);

            // Counts are doubles so the progress percent keeps fractions; one-element arrays let
            // sendErrorLog update them in place.
            double dataCount = logs.size();
            double[] persistedCount = {0};
            double[] failedCount = {0};

            // With nothing pending no request is made, but listeners still get a finish event with
            // all counts zero.
            if (dataCount == 0) {
                fireOnAfterFinished(dataCount, 0, 0);
            } else
                sendErrorLog(service, logs, persistedCount, failedCount, dataCount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when reading or sending throws; in that case listeners get no finish
            // event.
            sending = false;
        }
    }

    private void sendErrorLog(ServiceAPI service, List<ErrorLog> logs, double[] persistedCount, double[] failedCount, double dataCount) {
        try {
            // All pending logs go in one request, and a non-null body counts as success. Clearing
            // the flag keeps getUpdated from returning them again.
            if (service.SendLog(logs).execute().body() != null) {
                for (ErrorLog log : logs)
                    log.setUpdated(false);

                Entity.getErrorLogDao().update(logs);
                persistedCount[0] += logs.size();
                fireOnProgress(persistedCount[0] * 100 / dataCount);
                // One batch covers every log, so this always holds here and finish fires once,
                // e.g. 5 persisted + 0 failed == 5.
                if (persistedCount[0] + failedCount[0] == dataCount) {
                    fireOnAfterFinished(dataCount, failedCount[0], persistedCount[0]);
                }
            } else {
                // Failed logs keep their flag and are sent again on the next run.
                failedCount[0] += logs.size();
                if (persistedCount[0] + failedCount[0] == dataCount)
                    fireOnAfterFinished(dataCount, failedCount[0], persistedCount[0]);
            }
        } catch (IOException e) {
            failedCount[0] += logs.size();
            if (persistedCount[0] + failedCount[0] == dataCount)
                fireOnAfterFinished(dataCount, failedCount[0], persistedCount[0]);
        }
    }

    /**
     * <h2>Check for Sending is in Progress or Not</h2>
     * This method will return true if sending is actually in progress else will return false.
     */
    public boolean isSending() {
        return this.sending;
    }

    //------------------------------------------------ Listener Helper Methods ------------------------------------------------------------------

    private void fireOnBeforeStarted() {
        for (APISendDataListener l : apiSendDataListeners)
            l.onBeforeSendingDataStarted();
    }

    private void fireOnAfterFinished(double total, double failed, double persisted) {
        for (APISendDataListener l : apiSendDataListeners)
            l.onAfterSendingDataFinished(total, failed, persisted);
    }

    private void fireOnProgress(double percent) {
        for (APISendDataListener l : apiSendDataListeners)
            l.onSendingDataProgress(percent);
    }

    /**
     * <h2>Add a New Listener</h2>
     */
    public void addAPISendDataListener(APISendDataListener l) {
        this.apiSendDataListeners.add(l);
        // A listener added mid-upload still gets the start event before the finish event.
        if (sending)
            l.onBeforeSendingDataStarted();
    }

    /**
     * <h2>Remove Old Listener</h2>
     */
    public void removeAPISendDataListener(APISendDataListener l) {
        this.apiSendDataListeners.remove(l);
    }
}
