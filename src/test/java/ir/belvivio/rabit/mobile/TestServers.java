package ir.belvivio.rabit.mobile;

import android.content.Context;

import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import org.robolectric.RuntimeEnvironment;

/**
 * Points the app at a panel server on this machine: the WEB_SERVICE_URL setting, and the fixed
 * main host (createMainHostService, hosts()) routed to the same server.
 */
public final class TestServers {
    private static HttpUrl target;

    private TestServers() {
    }

    static void reset() {
        target = null;
    }

    public static void pointAppAt(String baseUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Application.APPLICATION_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString(Application.WEB_SERVICE_URL, baseUrl).commit();
        boolean first = target == null;
        target = HttpUrl.get(baseUrl);
        if (first) {
            ServiceGenerator.httpClient.addInterceptor((Interceptor) chain -> {
                HttpUrl url = chain.request().url();
                if (!url.host().equals("panel.example")) return chain.proceed(chain.request());
                HttpUrl routed = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(chain.request().newBuilder().url(routed).build());
            });
        }
    }
}
