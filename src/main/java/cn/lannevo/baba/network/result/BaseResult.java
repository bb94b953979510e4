/*
 * Serializable holder that pairs an integer status with a description string.
 */
package cn.lannevo.baba.network.result;

import java.io.Serializable;

public class BaseResult implements Serializable {
	public int status;
	public String des;//错误描述
}
