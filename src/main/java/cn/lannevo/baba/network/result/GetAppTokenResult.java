/*
 * Holds a token string and an integer count, both as public fields.
 */
package cn.lannevo.baba.network.result;

public class GetAppTokenResult {
	public String appApiToken;
	public int appApiTimes;
}
