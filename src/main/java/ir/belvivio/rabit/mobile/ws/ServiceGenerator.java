/*
 * Builds Retrofit service proxies for the web service from the stored questioner credentials and
 * either the stored base URL or the fixed main host. Every proxy is built from one shared OkHttp
 * client builder and one lenient Gson, and the stored password is sent as a Bearer token through
 * an AuthenticationInterceptor kept on that builder.
 */
package ir.belvivio.rabit.mobile.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.belvivio.rabit.mobile.Application;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Simple Service Factory for Connection To APIService
 */
public class ServiceGenerator {

    /**
     * One builder is shared by every service this class creates. Interceptors added to it stay for
     * the life of the process, save that only the current token's authentication interceptor stays.
     */
    public static OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder();

    /**
     * Lenient parsing accepts JSON that strict mode rejects, such as unquoted names or
     * single-quoted strings.
     */
    public static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    public static <S> S createService(Class<S> serviceClass) {

        SharedPreferences sp = Application.getContext().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);

        // Empty defaults mean that without stored credentials the service is built with no token.
        String login = sp.getString("CURRENT_QUESTIONER_MOBILE", "");
        String password = sp.getString("CURRENT_QUESTIONER_WS_PASS", "");
        // The stored URL wins when present; createMainHostService below always uses the fixed host
        // instead.
        String apiBaseUrl = sp.getString("WEB_SERVICE_URL", "https://panel.example/rest/");

        return createService(serviceClass, login, password, apiBaseUrl);
    }

    public static <S> S createMainHostService(Class<S> serviceClass) {

        SharedPreferences sp = Application.getContext().getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);

        String login = sp.getString("CURRENT_QUESTIONER_MOBILE", "");
        String password = sp.getString("CURRENT_QUESTIONER_WS_PASS", "");
        String apiBaseUrl = "https://panel.example/rest/";

        return createService(serviceClass, login, password, apiBaseUrl);
    }

    private static <S> S createService(final Class<S> serviceClass, final String username, final String password, final String apiBaseUrl) {

        // Both values must be non-empty, but only the password is sent: a password "abc" becomes
        // the token "Bearer abc".
        if (!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)) {
            String authToken = "Bearer " + password;
            return createService(serviceClass, authToken, apiBaseUrl);
        }

        // A null token means no authentication interceptor is added.
        return createService(serviceClass, null, apiBaseUrl);
    }

    private static <S> S createService(
            final Class<S> serviceClass, final String authToken, String apiBaseUrl) {


        // An earlier token's interceptor is dropped, so a service made after logging out or in
        // as another questioner sends no stale token.
        httpClient.interceptors().removeIf(i -> i instanceof AuthenticationInterceptor
                && !i.equals(new AuthenticationInterceptor(authToken)));
        if (!TextUtils.isEmpty(authToken)) {

            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(authToken);

            // Uses AuthenticationInterceptor's equals, so repeated calls with the same token add
            // it only once.
            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);
            }
        }

        OkHttpClient client = httpClient.build();
        // A new Retrofit builder per call lets each service use a different base URL; Retrofit
        // rejects a base URL that does not end in a slash.
        Retrofit.Builder builder = getBuilder(apiBaseUrl);
        builder.client(client);
        Retrofit retrofit = builder.build();

        return retrofit.create(serviceClass);
    }

    public static Retrofit.Builder getBuilder(String apiBaseUrl) {
        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson));
    }
}
