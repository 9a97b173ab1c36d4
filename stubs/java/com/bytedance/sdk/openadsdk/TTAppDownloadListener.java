package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the platform 2 SDK's app download listener, written from this project's calls only
 * (not the SDK). The stand-in downloads nothing, so it never calls these.
 */
public interface TTAppDownloadListener {
	void onIdle();

	void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

	void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

	void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

	void onDownloadFinished(long totalBytes, String fileName, String appName);

	void onInstalled(String fileName, String appName);
}
