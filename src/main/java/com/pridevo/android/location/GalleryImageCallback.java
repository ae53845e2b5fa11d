/*
 * Receives a downloaded bitmap and stores it in the adapter's bitmaps array at its index, so later
 * views can reuse it, then shows it in the ImageView this callback was built for.
 */
package com.pridevo.android.location;

import android.graphics.Bitmap;
import android.widget.ImageView;

class GalleryImageCallback implements BitmapCallback{
	
	final PhotoGalleryAdapter adapter;
	final ImageView imageView;
	
	GalleryImageCallback(PhotoGalleryAdapter adp, ImageView iv){
		adapter = adp;
		imageView = iv;
	}
	
	@Override
	public void onBitmapLoaded(int index, Bitmap bitmap) {
		adapter.bitmaps[index] = bitmap;
		imageView.setImageBitmap(bitmap);
	}	
}
