package com.qq.e.comm.constants;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the ad pattern
 * types that the callers name (they compare the others as plain numbers: 1 big image, 2 video,
 * 3 three images, 4 one image and two texts).
 */
public class AdPatternType {
	public static final int NATIVE_VIDEO = 2;
}
