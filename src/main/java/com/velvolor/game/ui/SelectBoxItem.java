package com.velvolor.game.ui;

/**
 * A select box entry: the label it shows (toString) and the value it stands for.
 */
public class SelectBoxItem<T> {
    private final String label;
    private final T value;

    public SelectBoxItem(String label, T value) {
        this.label = label;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
