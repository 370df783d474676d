/*
 * Holds the service only weakly, so this binder does not keep it from being collected.
 */
package app.chat.prefs;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class WeakBinder<S> extends Binder {

    private final WeakReference<S> reference;

    public WeakBinder(S service) {
        reference = new WeakReference<>(service);
    }
}
