/*
 * Builds one ApiService from a Retrofit RestAdapter aimed at the pm.api.url system property, or at
 * the default URL when it is unset, over an OkHttp client with 60-second connect and read
 * timeouts.
 */
package in.pm.android.Retrofit;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RetrofitClient {

    private ApiService brokerNetworkApiService;
    private static final String BASE_URL = System.getProperty("pm.api.url", "https://api.example");

    OkHttpClient okHttpClient = new OkHttpClient();

    public RetrofitClient() {

        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        // BASIC logging prints each request's method and URL plus the response status and time,
        // not headers or bodies.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(BASE_URL)
                .setClient(new OkClient(okHttpClient))
                .build();
        brokerNetworkApiService = restAdapter.create(ApiService.class);
    }

    public ApiService getBrokerNetworkApiService() {
        return brokerNetworkApiService;
    }
}
