/*
 * Callbacks around a sync run, told at the end whether new data arrived.
 */
package ir.belvivio.rabit.mobile.ws;

public interface APISyncListener {
    void beforeSyncStarted();

    void afterSyncFinished(boolean hasNewData);
}
