/*
 * Serializable holder of a message and its image plus an extra message and image, all starting as
 * empty strings.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class FINISH_MESSAGE_DATA implements Serializable {
	
	public String message = "";
	public String imagePath = "";
	public String addImagePath = "";
	public String addMessage = "";
}
