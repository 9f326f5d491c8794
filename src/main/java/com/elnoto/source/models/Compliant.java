/*
 * Holds one complaint's string fields, mostly the values SubmitComplaint sends, plus an index.
 */
package com.elnoto.source.models;

public class Compliant {

	public String index;
	public String type;
	public String cbu;
	public String locationSource;
	public String xy;
	public String comments;
	public String image1;
	public String image2;
	public String image3;
	public String image4;
	public String latlng;
}
