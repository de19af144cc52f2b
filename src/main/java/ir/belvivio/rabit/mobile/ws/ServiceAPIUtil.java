/*
 * Uploads every locally stored message to the web service, one synchronous call at a time on the
 * calling thread, and deletes each from the local store once the server answers with a body.
 */
package ir.belvivio.rabit.mobile.ws;

import android.content.Context;
import android.os.Handler;

import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Message;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

public class ServiceAPIUtil {

    Handler handler = new Handler();

    public static void sendMessages(Context context) {

        List<Message> messages = (List<Message>) (List) Entity.getMessageDao().getList();
        context.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);

        ServiceAPI webService = ServiceGenerator.createService(ServiceAPI.class);
        for (Message message : messages) {
            try {
                Call<?> responseCall = webService.sendMessage(message);
                // A null body or an IOException keeps the message stored for a later call, and the
                // loop goes on to the next one.
                if (responseCall.execute().body() != null) {
                    Entity.getMessageDao().delete(message.getGuid());

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
