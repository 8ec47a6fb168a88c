// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.common;

import java.util.Objects;

/** An immutable pair, equal by value. */
public class Pair<K, V>
{
    private final K key;
    private final V value;

    public Pair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Pair && Objects.equals(key, ((Pair<?, ?>)obj).key)
            && Objects.equals(value, ((Pair<?, ?>)obj).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key, value);
    }
}
