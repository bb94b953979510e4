/*
 * Holds one long per signed day, ready for DateFormatter.formatDate.
 */
package cn.lannevo.baba.network.result.user;

/**
 * A signed day: signDate is the epoch millis of that day's local midnight.
 */
public class SignCalendarItem {
	public long signDate;
}
