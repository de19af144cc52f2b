package ir.belvivio.rabit.mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Class Notifications
 * Text Dialogs.
 */
public class Notifications {

    /**
     * Infodialog
     * @param context Context
     * @param title Dialog Title
     * @param text Dialog Text.
     */
    public static void infoDialog(Context context, String title, String text) {
        // set alert_message dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {


                    // The dialog is not cancelable, so the back key leaves it open and this button
                    // is the only way to close it.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setTitle(title);
        // create alert_message dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Show confirm dialog.
     * @param context Context
     * @param title Dialog Title
     * @param text Dialog Text.
     * @param event Dialog Events.
     */
    public static void confirmDialog(Context context, String title, String text ,
                                     final NotificationEvent event) {
        // set alert_message dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setNeutralButton("بله", new DialogInterface.OnClickListener() {

                    // The neutral button is the confirm action. event is used without a null check
                    // on both buttons, so callers must pass one.
                    public void onClick(DialogInterface dialog, int id) {
                        event.onOk();
                    }
                }).setNegativeButton("خیر",new DialogInterface.OnClickListener() {
            // Dismisses first, so onCancel runs with the dialog already closing.
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
                event.onCancel();
            }
        });

        alertDialogBuilder.setTitle(title);
        // create alert_message dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    /**
     * Short toast centred vertically on the screen.
     */
    public static void notif(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
