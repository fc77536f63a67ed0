/*
 * Stand-in for Google Mobile Ads' AdRequest (not served by any registry here): an empty request,
 * built the way the app builds one.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * The device id is ignored here; the real builder records it.
		 */
		public Builder addTestDevice(String dispositivo) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
