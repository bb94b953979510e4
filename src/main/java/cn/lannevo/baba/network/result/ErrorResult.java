/*
 * Serializable holder of error details: a numeric status, several text fields and a long
 * timestamp.
 */
package cn.lannevo.baba.network.result;

import java.io.Serializable;

public class ErrorResult implements Serializable {
	public int status;
	public String error;
	public String message;
	public String path;
	public long timestamp;
	public String exception;
}
