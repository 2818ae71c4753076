/*
 * Abstract named accessor that reads a value of type V from items of type T; subclasses supply
 * get, and set rejects every write unless it is overridden.
 */
package app.binding;

abstract public class PropertyBinding<T, V> {
    private final String name;

    public PropertyBinding(final Class<V> type, final String name) {
        this.name = name;
    }

    abstract public V get(T item);

    public String getName() {
        return this.name;
    }

    public void set(final T item, final V value) {
        throw new UnsupportedOperationException("Property " + this.getName() + " is read-only");
    }
}
