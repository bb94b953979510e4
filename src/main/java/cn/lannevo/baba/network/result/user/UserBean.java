/*
 * Plain public-field holder of the profile and balances with no logic; amounts are doubles and
 * chance counts ints, zero or null until filled.
 */
package cn.lannevo.baba.network.result.user;

/**
 * The signed-in user. buBanlance is the gold-ingot balance, buCoin the coins, buPoint the points;
 * buZpNum, buZcdNum and buZjdNum are the chances left for the wheel, the egg and the gold egg.
 */
public class UserBean {
	public String id;
	public String buName;
	public String buMobile;
	public String buHeadImgUrl;
	/**
	 * Being a double, sums and comparisons of this balance can carry binary rounding, so format it
	 * before showing.
	 */
	public double buBanlance;//金元宝余额
	public int buCoin;//金币
	public double buPoint;//积分
	public double buConsumeAmount;//累计消费
	public double buReceivedConsumeAmount;//已领取的消费返还
	public String buSign;//SIGNED 今日已签到
	public String buWx;//绑定的微信 openId
	public String buWxname;
	public int buZpNum;//转盘次数
	public int buZcdNum;//砸彩蛋次数
	public int buZjdNum;//砸金蛋次数
	public long addDate;//注册时间
}
