package com.qq.e.ads.cfg;

/**
 * Stand-in of platform 1's ad SDK (com.qq.e), written from this project's calls only: video options
 * for template ads. The stand-in only keeps them; its videos play through whatever they say.
 */
public class VideoOption {
	private final int autoPlayPolicy;
	private final boolean autoPlayMuted;

	private VideoOption(Builder builder) {
		this.autoPlayPolicy = builder.autoPlayPolicy;
		this.autoPlayMuted = builder.autoPlayMuted;
	}

	public static class AutoPlayPolicy {
		public static final int WIFI = 0;
	}

	public static class Builder {
		private int autoPlayPolicy;
		private boolean autoPlayMuted;

		public Builder setAutoPlayPolicy(int autoPlayPolicy) {
			this.autoPlayPolicy = autoPlayPolicy;
			return this;
		}

		public Builder setAutoPlayMuted(boolean autoPlayMuted) {
			this.autoPlayMuted = autoPlayMuted;
			return this;
		}

		public VideoOption build() {
			return new VideoOption(this);
		}
	}
}
