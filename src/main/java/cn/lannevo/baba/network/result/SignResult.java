/*
 * Holds point values plus two integers whose names match ChipBean's two chip-level constants.
 */
package cn.lannevo.baba.network.result;

public class SignResult {
	public int prisePoint;
	public double signPoint;
	public int CHIP_VALUE_300;
	public int CHIP_VALUE_600;
}
