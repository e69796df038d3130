/*
 * Unlike the SDK, there is no getPhotos: only toString shows the photos.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the Facebook SDK's SharePhotoContent. */
public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	@Override
	public String toString() {
		return photos.toString();
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(photos);
		}
	}
}
