/*
 * Binder that gives bound clients the SwipOutService through a weak reference; getService returns
 * null before setService is called or once the service is collected.
 */
package service;

import android.os.Binder;

import com.telnetia.app.services.SwipOutService;

import java.lang.ref.WeakReference;

public class ServiceBinder extends Binder {
    private WeakReference<SwipOutService> service;

    public SwipOutService getService() {
        if (service == null)
            return null;

        return service.get();
    }

    public void setService(SwipOutService service) {
        this.service = new WeakReference<>(service);
    }
}
