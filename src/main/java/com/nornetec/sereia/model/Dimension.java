/*
 * Immutable pair of pixel width and height, fixed at construction; the constructor accepts any int
 * values without checking them.
 */
package com.nornetec.sereia.model;

/**
 * Display size in pixels.
 */
public final class Dimension {

	private final int width;
	private final int height;

	public Dimension(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
