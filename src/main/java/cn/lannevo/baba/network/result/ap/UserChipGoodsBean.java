/*
 * Serializable per-user record of a chip item with its name, full picture URL and an integer
 * chipUsed value.
 */
package cn.lannevo.baba.network.result.ap;

import java.io.Serializable;

public class UserChipGoodsBean implements Serializable {
	public String id;
	public String userId;
	public String addUserid;
	public String addName;
	public String addTime;
	public int uDelete;
	public String chipName;//商品的名字
	public String chipFullPic;
	public int chipUsed;

}
