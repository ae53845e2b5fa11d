/*
 * Receives a downloaded bitmap, or null on failure, with its request id.
 */
package com.pridevo.android.location;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmapLoaded(int requestId, Bitmap bitmap);
}
