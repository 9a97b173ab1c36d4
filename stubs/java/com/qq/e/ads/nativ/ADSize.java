package com.qq.e.ads.nativ;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the size of a
 * template (express) native ad in dp, or FULL_WIDTH / AUTO_HEIGHT, which equal MATCH_PARENT and
 * WRAP_CONTENT as the callers compare them.
 */
public class ADSize {
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	private final int width;
	private final int height;

	public ADSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}
}
