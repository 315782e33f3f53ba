/*
 * Plain holder of five public device description strings, each initialised empty rather than null.
 */
package com.dornemex.glwiz;

public class deviceProperties {
	
	public String serialNumber = "";
	public String deviceInfo = "";
	public String deviceModel = "";
	public String macAddress = "";
	public String deviceFirmware = "";
	
}
