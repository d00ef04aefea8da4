package sticker.maker.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * The listing service. The system property listing.base.url points it elsewhere, such as the
     * listing stand-in on this machine.
     */
    public static final String BASE_URL = "https://www.reddit.com/r/";

    /**
     * Callbacks run on the main thread, as Retrofit does on a device (it can't tell a JVM host is
     * Android).
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(System.getProperty("listing.base.url", BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
