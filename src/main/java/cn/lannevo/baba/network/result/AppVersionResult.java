/*
 * Carries an Android version number and its download URL as public fields.
 */
package cn.lannevo.baba.network.result;

public class AppVersionResult {
	public int andriodVersion;
	public String andriodDownloadUrl;
}
