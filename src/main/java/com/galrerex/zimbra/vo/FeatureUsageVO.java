/*
 * Holds a feature's name, version and usage, printed either as a readable line or as a
 * pipe-delimited log entry; date stays empty unless a caller assigns it and appears in neither
 * form.
 */
package com.galrerex.zimbra.vo;

public class FeatureUsageVO {
	
	public String name = "";
	public String version = "";
	public String usage = "";
	public String date = "";
	
	public FeatureUsageVO() {}
	
	public FeatureUsageVO(String name, String version, String usage){
		this.name = name;
		this.version = version;
		this.usage = usage;
	}
	
	public String toString(){
		return "Feature Usage: " + name + " : " + version + " : " + usage;
	}
	
	public String toLogString(){
		return name + "|" + version + "|" + usage;
	}

}
