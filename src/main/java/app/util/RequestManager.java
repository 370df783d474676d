package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Process-wide holder of a single request queue that is created lazily.
 */
public class RequestManager {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static RequestManager instance;
    private l1.o_2 requestQueue;

    private RequestManager(Context context) {
        // initialize the singleton
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Keeps the first caller's context; contexts passed on later calls are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addRequest(l1.n_2<T> request, String tag) {
        // When no queue exists, the request is dropped silently.
        if (getRequestQueue() != null) {
            // cancel pending requests with the same tag
            getRequestQueue().c(tag);
            // add it to the RequestQueue
            getRequestQueue().a(request);
        }
    }

    public <T> void cancelRequest(String tag) {
        getRequestQueue().c(tag);
    }

    /**
     * Returns null only while no context has been supplied.
     */
    public l1.o_2 getRequestQueue() {
        if (requestQueue == null && appContext != null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = m1.q_2.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
