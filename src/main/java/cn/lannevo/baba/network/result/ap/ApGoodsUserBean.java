/*
 * Per-user record that links a user to a bag item by type and data id, with its name, image, price
 * and audit fields.
 */
package cn.lannevo.baba.network.result.ap;

public class ApGoodsUserBean {
	public String id;//集合id
	public String userId;
	public String bagType;//类型
	public String bagId;//数据Id
	public String bagName;
	public String bagImgUrl;//用于显示
	public int bagPrice;
	public long addTime;
	public String addUserid;
	public String addName;
	public String updUserid;
	public String updTime;
	public String updName;
	public int uDelete;
}
