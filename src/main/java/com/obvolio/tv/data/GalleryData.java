/*
 * Holds one gallery media item with its paths, bucket, duration, bitmaps and selection state. No
 * field has a default, so Strings and Bitmaps start null.
 */
package com.obvolio.tv.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GalleryData implements Serializable {

	public String name;
	public String path;
	public String bucketName;
	
	public int duration;
	public int id;
	
	public Bitmap bitmap;
	public Bitmap thumbNailBitmap;
	public String thumbNailPath;
	
	public int index;
	public boolean isSelect;
	
}
