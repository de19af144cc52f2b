package ir.belvivio.rabit.mobile.utils;

/**
 * Interface Notification
 * Text Dialogs.
 */
public interface NotificationEvent {
    /**
     * Run When Ok Pressed.
     */
    void onOk();

    /**
     * Run When Cancel Pressed.
     */
    void onCancel();
}
