package com.calvoria.ij.h.view;

/**
 * AdVideoActivity in landscape: the manifest gives this screen screenOrientation="landscape".
 */
public class AdVideoLandscapeActivity extends AdVideoActivity {
}
