/*
 * Wraps one value, set once through k_2.d in the constructor; get returns it, c reports its
 * runtime class, a returns 1, b does nothing.
 */
package app.util2;

import l2.k_2;

import s1.v_2;

public class ChatDatabase<T> implements v_2<T> {

    protected final T value;

    public ChatDatabase(T value) {
        this.value = k_2.d(value);
    }

    @Override
    public Class<T> c() {
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int a() {
        return 1;
    }

    @Override
    public void b() {
        // nothing to do
    }
}
