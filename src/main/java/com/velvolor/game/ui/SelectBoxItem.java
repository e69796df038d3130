package com.velvolor.game.ui;

/**
 * A caption/value pair for select boxes: the caption is what the box shows.
 */
public class SelectBoxItem<T> {
	private final String caption;
	private final T value;

	public SelectBoxItem(String caption, T value) {
		this.caption = caption;
		this.value = value;
	}

	public String getCaption() {
		return caption;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return caption;
	}
}
