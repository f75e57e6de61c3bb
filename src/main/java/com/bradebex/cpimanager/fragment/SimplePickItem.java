package com.bradebex.cpimanager.fragment;

/**
 * A key with the label that a picker shows for it; toString gives the label, so an ArrayAdapter
 * can show the item as it is.
 */
public class SimplePickItem<K, V> {
    private K key;
    private V value;

    public SimplePickItem(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
