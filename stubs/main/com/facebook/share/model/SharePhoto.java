package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stands in for the Facebook SDK's SharePhoto. */
public final class SharePhoto {
	private final Bitmap bitmap;

	private SharePhoto(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return "photo " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/**
	 * Bitmap only; the SDK's builder also accepts image URLs.
	 */
	public static class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(bitmap);
		}
	}
}
