package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the platform 2 SDK's ad image, written from this project's calls only (not the
 * SDK): a URL from the inventory ad.
 */
public final class TTImage {
	private final String imageUrl;

	TTImage(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isValid() {
		return imageUrl != null && imageUrl.length() > 0;
	}
}
