package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the platform 2 SDK's ad request, written from this project's calls only (not the
 * SDK). The code id picks the inventory slot, the ad count caps how many ads a load serves, and
 * the reward name and amount come back in onRewardVerify; the other settings have no effect.
 */
public final class AdSlot {
	private final String codeId;
	private final int adCount;
	private final String rewardName;
	private final int rewardAmount;

	private AdSlot(Builder builder) {
		codeId = builder.codeId;
		adCount = builder.adCount;
		rewardName = builder.rewardName;
		rewardAmount = builder.rewardAmount;
	}

	public String getCodeId() {
		return codeId;
	}

	public int getAdCount() {
		return adCount;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}

	public static class Builder {
		private String codeId = "";
		private int adCount = 1;
		private String rewardName = "";
		private int rewardAmount;

		public Builder setCodeId(String codeId) {
			this.codeId = codeId;
			return this;
		}

		public Builder setAdCount(int adCount) {
			this.adCount = adCount;
			return this;
		}

		public Builder setRewardName(String rewardName) {
			this.rewardName = rewardName;
			return this;
		}

		public Builder setRewardAmount(int rewardAmount) {
			this.rewardAmount = rewardAmount;
			return this;
		}

		public Builder setSupportDeepLink(boolean support) {
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setNativeAdType(int type) {
			return this;
		}

		public Builder setUserID(String userId) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public AdSlot build() {
			return new AdSlot(this);
		}
	}
}
