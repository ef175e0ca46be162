package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request configuration (the SDK is not on Maven Central and ad services are not
 * rebuilt): the maximum content rating and the child-directed tag.
 */
public class RequestConfiguration {
	private final String maxAdContentRating;
	private final int tagForChildDirectedTreatment;

	RequestConfiguration(String maxAdContentRating, int tagForChildDirectedTreatment) {
		this.maxAdContentRating = maxAdContentRating;
		this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
	}

	public String getMaxAdContentRating() {
		return maxAdContentRating;
	}

	public int getTagForChildDirectedTreatment() {
		return tagForChildDirectedTreatment;
	}

	public static class Builder {
		private String maxAdContentRating = "";
		private int tagForChildDirectedTreatment = -1;

		public Builder setMaxAdContentRating(String rating) {
			maxAdContentRating = rating;
			return this;
		}

		public Builder setTagForChildDirectedTreatment(int tag) {
			tagForChildDirectedTreatment = tag;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(maxAdContentRating, tagForChildDirectedTreatment);
		}
	}
}
