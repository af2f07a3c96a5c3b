/*
 * Wraps a byte array, such as the photo bytes that OkApi.uploadPic sends.
 */
package com.anjlab.p2o.api;

public class BinaryData {
	public byte[] rawBytes;
}
