/*
 * Serializable chip record with level, name, pictures, two counts and audit fields. EggGameBean
 * carries a list of these records.
 */
package cn.lannevo.baba.network.result.chip;

import java.io.Serializable;

public class ChipBean implements Serializable {
	public String id;
	public String userId;
	public String chipLevel;//筹码等级，300  600
	public String chipId;
	public String chipName;
	public String chipPic;
	public String addTime;
	public String addName;
	public String addUserid;
	public String updName;
	public String updUserid;
	public String updTime;
	public int uDelete;
	/**
	 * chipNum and myChipNum are kept as two separate counts.
	 */
	public int chipNum;
	public String chipFullPic;
	public int myChipNum;

	/**
	 * These strings equal the names of SignResult's two integer fields, and being Strings they
	 * must be compared with equals.
	 */
	public static final String CHIP300 = "CHIP_VALUE_300";// 300元筹码
	public static final String CHIP600 = "CHIP_VALUE_600";// 600元筹码
}
