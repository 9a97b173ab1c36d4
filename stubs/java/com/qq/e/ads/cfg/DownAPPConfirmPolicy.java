package com.qq.e.ads.cfg;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the policy for
 * confirming app downloads. The stand-in downloads nothing, so the policy is only accepted.
 */
public enum DownAPPConfirmPolicy {
	Default
}
