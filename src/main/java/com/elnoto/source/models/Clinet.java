/*
 * Holds string fields for a client's mobile, token, name, device and versions.
 */
package com.elnoto.source.models;

public class Clinet {
	public String mobile;
	public String token;
	public String name;
	public String deviceId;
	public String osVersion;
	public String appVerison;
}
