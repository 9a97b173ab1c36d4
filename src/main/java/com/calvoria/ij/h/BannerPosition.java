/*
 * Only TOP and BOTTOM exist, so a switch over this enum needs just those two cases.
 */
package com.calvoria.ij.h;

/**
 * banner浮层位置
 */
public enum BannerPosition {
	TOP, BOTTOM
}
