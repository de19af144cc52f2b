/*
 * Callbacks for one data-sending run: start, percentage progress and final counts.
 */
package ir.belvivio.rabit.mobile.ws;

public interface APISendDataListener {
    void onBeforeSendingDataStarted();

    void onAfterSendingDataFinished(double total, double failed, double succeeded);

    void onSendingDataProgress(double percent);
}
