/*
 * Receives the photo URL forwarded unchanged by JSInterface.addToPhotos.
 */
package com.miveto.adtivity.internal;

public interface OnAddToPhotoListener {
	public void onAddToPhotos(String photoUrl);
}
