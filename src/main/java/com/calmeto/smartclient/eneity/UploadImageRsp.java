/*
 * Two public string fields; each stays null when the reply lacks it.
 */
package com.calmeto.smartclient.eneity;

/**
 * dat of the uploadImg reply (Gson): the server URLs of the stored picture and of its thumbnail.
 */
public class UploadImageRsp {

	public String picBig;
	public String picSmall;
}
