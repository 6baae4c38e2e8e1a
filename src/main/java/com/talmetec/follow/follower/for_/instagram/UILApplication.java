package com.talmetec.follow.follower.for_.instagram;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.utils.ServerApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.concurrent.Executor;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: keeps the context for classes that have none, sets up storage and builds the
 * task server's client.
 */
public class UILApplication extends Application {

    /** The task server's base URL; a system property points it elsewhere. */
    public static final String TASK_SERVER_URL = "https://www.backend.example/tasks/";

    public static Context context;

    private static ServerApi api;

    @Override
    public void onCreate() {
        super.onCreate();
        // Classes without a context read it from this static field. It stays null until onCreate
        // runs.
        context = getApplicationContext();
        Realm.init(this);
        // A schema change wipes all stored data instead of failing to open it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
    }

    /**
     * Synchronized so that concurrent first calls build only one client. The system property is
     * read only then, so setting it later has no effect.
     */
    public static synchronized ServerApi getApi() {
        if (api == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("task_server.url", TASK_SERVER_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    // the callers touch views: answers reach them on the main thread, as on a device
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
            api = retrofit.create(ServerApi.class);
        }
        return api;
    }

    /** Analytics event; no analytics service is linked, so it is only logged. */
    public void sendEvent(String category, String action, String label, long value) {
        L.d("event " + category + " / " + action + " / " + label + " / " + value);
    }
}
