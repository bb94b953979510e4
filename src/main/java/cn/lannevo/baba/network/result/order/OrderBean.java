/*
 * Serializable purchase order holding price, cost and real-price amounts, pay and shipment states
 * with their times kept as Strings, machine and goods ids, and audit fields.
 */
package cn.lannevo.baba.network.result.order;

import java.io.Serializable;

public class OrderBean implements Serializable {
	/**
	 * bcoRealPrice is kept separate from bcoPrice and bcoVmPrice. All three are doubles, so sums
	 * of them may carry floating-point rounding.
	 */
	public double bcoRealPrice;
	public String id;

	public String userId; //登陆的用户id

	public String bcoGoodId;
	public String bcoGoodName;
	public String bcoPayType;//购买类型

	public String bcoPayState;//支付状态
	public String bcoPayDatetime;//支付时间

	public String bcoCancelDatetime;//取消时间
	public double bcoPrice;//售价

	public String bcoGoodImgUrl;//商品图片的地址
	public String bcoShipmentState;//送货状态
	public String bcoShipmentDatetime;//送货时间

	public String bcoRefundDatetime;//退货时间
	public double bcoVmPrice;//成本价

	public String vmId;//机器id
	public String vmGoodId;//机器商品id

	public String couponUserId;

	public String vmOrderId;

	public String bvmType;

	public String addUserid;
	public String addName;
	public String updUserid;
	public String updDate;
	public String updName;
	public int uDelete;
	public String addDate;
}
