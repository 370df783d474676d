/*
 * Defines string storage by key: reading with a default, writing (optionally tagged), removing and
 * clearing.
 */
package app.storage;

public interface KeyValueStore {

    String getValue(String key, String defaultValue);

    void putValue(String key, String defaultValue);

    void putValueWithTag(String key, String value, String classTag);

    void remove(String key);

    void clear();

    String getValueByKey(String key);
}
