/*
 * Supplies gallery ImageViews for a list of image names, one item per name, using the position as
 * both item and id. A new view shows the bitmap already held at its position, or starts a
 * BitmapDownloadTask whose GalleryImageCallback later fills that slot of bitmaps and the view. The
 * adapter and its callbacks share the bitmaps array, which is sized to the name count in the
 * constructor.
 */
package com.pridevo.android.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class PhotoGalleryAdapter extends BaseAdapter {
	
	private Context context;
	private String imageNames[];
	
	Bitmap bitmaps[];
	
	public PhotoGalleryAdapter(Context c, String[] imgs) {
        context = c; 
        imageNames = imgs;
        Log.d("LODGING",""+imgs.length);
        bitmaps = new Bitmap[imgs.length];
	}

	@Override
	public int getCount() {
		return imageNames.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is returned as is, with no image set for this position; only
        // newly created views are bound to an image.
        if (convertView == null) {
            ImageView imageView = new ImageView(context);
            convertView = imageView;
            
            // Use the cached bitmap if present, otherwise download it asynchronously.
            if (position < bitmaps.length && bitmaps[position] != null){
            	imageView.setImageBitmap(bitmaps[position]);
            } else {
            	new BitmapDownloadTask(position, imageNames[position], new GalleryImageCallback(this, imageView));
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Gallery.LayoutParams takes width then height, so the parent's height becomes the
            // width and a third of its width the height, e.g. a 600x300 parent gives 300 wide and
            // 200 high.
            imageView.setLayoutParams(new Gallery.LayoutParams(parent.getHeight(), parent.getWidth() / 3));

        }

        
		return convertView;
	}
	
	
}
