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
    private com.android.volley.RequestQueue requestQueue;

    private RequestManager(Context context) {
        // initialize the singleton
        appContext = context != null ? context.getApplicationContext() : null;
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

    public <T> void addRequest(com.android.volley.Request<T> request, String tag) {
        // When no queue exists, the request is dropped silently.
        if (getRequestQueue() != null) {
            // cancel pending requests with the same tag
            getRequestQueue().cancelAll(tag);
            // add it to the RequestQueue
            getRequestQueue().add(request);
        }
    }

    public <T> void cancelRequest(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Returns null only while no context has been supplied.
     */
    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null && appContext != null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
