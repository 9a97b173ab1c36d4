package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the platform 2 SDK settings, written from this project's calls only (not the SDK).
 * Only the app id is kept; the other settings have no effect on the stand-in.
 */
public final class TTAdConfig {
	final String appId;

	private TTAdConfig(String appId) {
		this.appId = appId;
	}

	public static class Builder {
		private String appId = "";

		public Builder appId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder useTextureView(boolean useTextureView) {
			return this;
		}

		public Builder appName(String appName) {
			return this;
		}

		public Builder titleBarTheme(int theme) {
			return this;
		}

		public Builder allowShowNotify(boolean allow) {
			return this;
		}

		public Builder allowShowPageWhenScreenLock(boolean allow) {
			return this;
		}

		public Builder debug(boolean debug) {
			return this;
		}

		public Builder directDownloadNetworkType(int... networkTypes) {
			return this;
		}

		public Builder supportMultiProcess(boolean supportMultiProcess) {
			return this;
		}

		public TTAdConfig build() {
			return new TTAdConfig(appId);
		}
	}
}
