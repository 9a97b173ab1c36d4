package com.qq.e.ads.banner;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the sizes of a
 * template banner.
 */
public enum ADSize {
	BANNER
}
