/*
 * Serializable description of one image or video file with its size, thumbnail, duration and list
 * index. There are no defaults, so Strings start null.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class IMAGE_DATA implements Serializable {
	
	public String path;
	public int width;
	public int height;
	public int thumb_id;
	public int duration;
	public String thumbPath;
	public String filePath;
	public int index;
	public String preSize;
}
