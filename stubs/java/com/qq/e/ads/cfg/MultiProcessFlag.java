package com.qq.e.ads.cfg;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: the SDK's
 * multi-process switch, kept as a plain flag.
 */
public class MultiProcessFlag {
	private static boolean multiProcess;

	public static void setMultiProcess(boolean multiProcess) {
		MultiProcessFlag.multiProcess = multiProcess;
	}

	public static boolean isMultiProcess() {
		return multiProcess;
	}
}
