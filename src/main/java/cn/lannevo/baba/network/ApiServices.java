/*
 * Declares the app's server endpoints as Retrofit service interfaces, one per area: login token,
 * SMS codes, users, chips, gold, orders, recharge, payment, messages, invites, games, coupons, app
 * version, ads, the AP shop and machines. Every method is a POST, and every one except
 * updateUserImg sends its arguments as URL-encoded form fields named by @Field. Results are
 * RxJava2 Observables, so a request goes out only when the Observable is subscribed. Almost every
 * call carries an appToken field; getAppToken sends appPsw instead and is the one form method
 * without it. The interfaces hold no state, and working instances come from Retrofit.create on a
 * Retrofit such as those in RetrofitClient.
 */
package cn.lannevo.baba.network;

import cn.lannevo.baba.network.result.AppVersionResult;
import cn.lannevo.baba.network.result.GetAppTokenResult;
import cn.lannevo.baba.network.result.SignResult;
import cn.lannevo.baba.network.result.ad.AdBean;
import cn.lannevo.baba.network.result.ap.ApGoodsBean;
import cn.lannevo.baba.network.result.ap.ApGoodsUserBean;
import cn.lannevo.baba.network.result.ap.ApOrderBean;
import cn.lannevo.baba.network.result.ap.ApShopAdResult;
import cn.lannevo.baba.network.result.ap.UserChipGoodsBean;
import cn.lannevo.baba.network.result.ap.UserRewardCountBean;
import cn.lannevo.baba.network.result.chip.ChipBean;
import cn.lannevo.baba.network.result.game.DialGameBean;
import cn.lannevo.baba.network.result.game.EggGameBean;
import cn.lannevo.baba.network.result.game.GameBean;
import cn.lannevo.baba.network.result.gold.GoldBean;
import cn.lannevo.baba.network.result.machines.MachinesBean;
import cn.lannevo.baba.network.result.message.MessageBean;
import cn.lannevo.baba.network.result.order.OrderBean;
import cn.lannevo.baba.network.result.order.OrderHistoryBean;
import cn.lannevo.baba.network.result.rechage.ReChageOrderBean;
import cn.lannevo.baba.network.result.rechage.ReChargeConfigBean;
import cn.lannevo.baba.network.result.ticket.TicketBean;
import cn.lannevo.baba.network.result.ticket.UnUseablTicket;
import cn.lannevo.baba.network.result.user.DrinkHistoryBean;
import cn.lannevo.baba.network.result.user.InviteBean;
import cn.lannevo.baba.network.result.user.ProFitBean;
import cn.lannevo.baba.network.result.user.ProfitCountBean;
import cn.lannevo.baba.network.result.user.SaveWxInfoResult;
import cn.lannevo.baba.network.result.user.SignCalendarItem;
import cn.lannevo.baba.network.result.user.UserBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Package-private holder with no members of its own. Its nested interfaces are implicitly static
 * and have package access, so only code in cn.lannevo.baba.network can name them or pass them to
 * Retrofit.create.
 */
class ApiServices {

    /**
     * Unlike most endpoints here, this path sits outside /AppApi/. Retrofit URL-encodes appPsw
     * into the form body itself, so the caller passes it unencoded.
     */
    interface SecurityApi {

        /**
         * 登陆获取 AppToken
         */
        @FormUrlEncoded
        @POST("/AppApiSecurityController/getAppToken")
        Observable<GetAppTokenResult> getAppToken(@Field("appPsw") String appPsw);
    }

    /**
     * The three methods differ only in path. Each posts the same appToken and TEL pair and gets
     * the response body back as a String rather than a parsed bean.
     */
    interface SmsApi {

        /**
         * 发送登录验证码
         */
        @FormUrlEncoded
        @POST("/AppApi/sendSMSController/sendSMSLogin")
        Observable<String> sendLoginSms(@Field("appToken") String appToken, @Field("TEL") String tel);

        /**
         * 发送获取密码验证码
         */
        @FormUrlEncoded
        @POST("/AppApi/sendSMSController/sendSMSGetBack")
        Observable<String> sendGetBackSms(@Field("appToken") String appToken, @Field("TEL") String tel);

        /**
         * 发送注册验证码
         */
        @FormUrlEncoded
        @POST("/AppApi/sendSMSController/sendSMSRegister")
        Observable<String> sendRegisterSms(@Field("appToken") String appToken, @Field("TEL") String tel);
    }

    interface UserApi {

        /**
         * 用户注册
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/userRegister")
        Observable<UserBean> userRegister(@Field("appToken") String appToken, @Field("openId") String openId,
                                   @Field("phone") String phone);

        /**
         * 用户登陆
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/userLogin")
        Observable<UserBean> userLogin(@Field("appToken") String appToken, @Field("openId") String openId);

        /**
         * 手机注册
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/phoneRegister")
        Observable<UserBean> phoneRegister(@Field("appToken") String appToken, @Field("phone") String phone);

        /**
         * 用户绑定微信
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/userBinding")
        Observable<String> bindUserOpenId(@Field("appToken") String appToken, @Field("userId") String userId, @Field("openId") String openId);


        /**
         * 查询用户信息
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/findUser")
        Observable<UserBean> findUser(@Field("appToken") String appToken, @Field("userId") String userId);


        /**
         * 查询用户喝水历史列表
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/findUserBuyList")
        Observable<List<DrinkHistoryBean>> findUserBuyList(@Field("appToken") String appToken, @Field("userId") String userId);

        /**
         * 查询用户支付记录
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/userAppPayOrder")
        Observable<List<OrderHistoryBean>> findUserOrderHistory(@Field("appToken") String appToken, @Field("userId") String userId, @Field("page") String page);


        /**
         * 查询用户chip商品
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/findUserChipGoodsList")
        Observable<List<UserChipGoodsBean>> findUserChipGoodsList(@Field("appToken") String appToken, @Field("userId") String userId);


        /**
         * 保存微信用户信息
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/saveWxInfo")
        Observable<SaveWxInfoResult> saveWxInfo(@Field("appToken") String appToken, @Field("openId") String openId, @Field("accessToken") String accessToken);


        /**
         * 更新手机号码
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/updateUserMobile")
        Observable<String> updateUserMobile(@Field("appToken") String appToken, @Field("userId") String userId, @Field("userMobile") String userMobile);


        /**
         * 查询用户奖励统计
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/findUserRewardCount")
        Observable<UserRewardCountBean> findUserRewardCount(@Field("appToken") String appToken, @Field("userId") String userId);

        /**
         * 更新用户头像
         */
        @POST("/AppApi/UserController/userImg")
        Observable<String> updateUserImg(@Body RequestBody body);


        /**
         * 更改用户名
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/updateUserName")
        Observable<String> updateUserName(@Field("appToken") String appToken, @Field("userId") String userId,
                                   @Field("userName") String userName);

        /**
         * 查询我的利润
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/myProfit")
        Observable<List<ProFitBean>> findMyProfit(@Field("appToken") String appToken,@Field("userId") String userId);

        /**
         * 查询个人统计利润情况
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/profitCount")
        Observable<ProfitCountBean> findProfitCount(@Field("appToken") String appToken,@Field("userId") String userId);

        /**
         * 查询签到日历
         */
        @FormUrlEncoded
        @POST("/AppApi/UserController/signCalendar")
        Observable<List<SignCalendarItem>> findSignCalendar(@Field("appToken") String appToken,@Field("userId") String userId);
    }


    /**
     * getMyChips takes page as an int, which Retrofit turns into its decimal text in the form.
     * changeMyChip sends a chipUserId alongside userId and reports the outcome only as a String.
     */
    interface ChipApi {

        /**
         * 用户chip记录
         */
        @FormUrlEncoded
        @POST("/AppApi/ChipController/myChip")
        Observable<List<ChipBean>> getMyChips( @Field("appToken") String appToken, @Field("userId") String userId, @Field("page") int page);

        /**
         * 用户chip兑换
         */
        @FormUrlEncoded
        @POST("/AppApi/ChipController/myChipChange")
        Observable<String> changeMyChip(@Field("appToken") String appToken, @Field("userId") String userId, @Field("chipUserId") String chipUserId);

    }

    /**
     * Uses the same field set as getMyChips: appToken, userId and an int page, returning a list of
     * GoldBean.
     */
    interface GoldApi {
        /**
         * 用户金币记录
         */
        @FormUrlEncoded
        @POST("/AppApi/GoldShopController/myGold")
        Observable<List<GoldBean>> getMyGold(@Field("appToken") String appToken, @Field("userId") String userId, @Field("page") int page);
    }


    /**
     * saveOrder builds an order from mOrderId, vmgId, machineId and the price and discountPrice
     * strings; the prices travel as text, so their formatting is up to the caller. The later calls
     * name the order by an orderId field. saveOrder and the coupon calls return an OrderBean,
     * while appPay and the tips call return a raw String.
     */
    interface OrderApi {
        /**
         * 下单保存订单信息
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/saveOrder")
        Observable<OrderBean> saveOrder(@Field("appToken") String appToken, @Field("userId") String userId, @Field("mOrderId") String mOrderId, @Field("vmgId") String vmgId, @Field("machineId") String machineId, @Field("price") String price, @Field("discountPrice") String discountPrice);


        /**
         * 支付订单
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/appPay")
        Observable<String> appPay(@Field("appToken") String appToken, @Field("userId") String userId, @Field("orderId") String orderId);


        /**
         * 查询支付订单收益提醒
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/successConsumeOrderTips")
        Observable<String> successConsumeOrderTips(@Field("appToken") String appToken,@Field("userId") String userId, @Field("orderId") String orderId);

        /**
         * 订单使用优惠券
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/useUserCouponId")
        Observable<OrderBean> useUserCoupon(@Field("appToken") String appToken,@Field("userId") String userId, @Field("orderId") String orderId,@Field("userCouponId") String userCouponId);



        /**
         * Counterpart of useUserCoupon: it sends the order but no userCouponId, and likewise
         * returns an OrderBean.
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/unUseUserCouponId")
        Observable<OrderBean> unUseUserCoupon(@Field("appToken") String appToken, @Field("userId") String userId, @Field("orderId") String orderId);

        /**
         * Keyed only by userId, with no orderId, and the reply comes back as an unparsed String.
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/receiveConsumeRewardTips")
        Observable<String> receiveConsumeRewardTips(@Field("appToken") String appToken, @Field("userId") String userId);

        /**
         * Has the same fields and String result as receiveConsumeRewardTips, and differs only in
         * path.
         */
        @FormUrlEncoded
        @POST("/AppApi/ConsumeOrderController/receiveConsumeReward")
        Observable<String> receiveConsumeReward(@Field("appToken") String appToken,@Field("userId") String userId);
    }


    /**
     * getMemberConfig is keyed by userShopType rather than by a user. saveRechargeOrder sends
     * type, payType and money as strings and returns a ReChageOrderBean.
     */
    interface RechargeApi {

        /**
         * 获取会员充值配置
         */
        @FormUrlEncoded
        @POST("/AppApi/RechageOrderController/getMemberConfig")
        Observable<List<ReChargeConfigBean>> getMemberConfig(@Field("appToken") String appToken, @Field("userShopType") String userShopType);

        /**
         * 保存充值订单
         */
        @FormUrlEncoded
        @POST("/AppApi/RechageOrderController/saveOrder")
        Observable<ReChageOrderBean> saveRechargeOrder(@Field("appToken") String appToken, @Field("userId") String userId, @Field("type") String type, @Field("payType") String payType, @Field("money") String money);

    }

    /**
     * Both methods send the same appToken, orderId and type fields and receive a raw String.
     * Neither path is under /AppApi/. Because both start with '/', they resolve from the host root
     * of the base URL.
     */
    interface PayApi {
        /**
         * 请求支付宝下单
         *
         */
        @FormUrlEncoded
        @POST("/wxUserInfoController/alipayOrder")
        Observable<String> alipayOrder(@Field("appToken") String appToken, @Field("orderId") String orderId, @Field("type") String type);

        /**
         * 创建微信预支付订单
         */
        @FormUrlEncoded
        @POST("/pay/wxPayController/createUnifiedorder")
        Observable<String> createWxUnifiedOrder(@Field("appToken") String appToken, @Field("orderId") String orderId, @Field("type") String type);


    }

    /**
     * Single call for paying a gold order. Its field set matches OrderApi.appPay; only the path
     * differs.
     */
    interface GoldOrderApi{
        @FormUrlEncoded
        @POST("/AppApi/GoldOrderController/goldOrderAppPay")
        Observable<String> goldOrderAppPay(@Field("appToken") String appToken, @Field("userId") String userId, @Field("orderId") String orderId);

    }

    /**
     * getUnreadMessageCount returns the count as a String, not a number. findMessages pages with a
     * String page, like findUserOrderHistory.
     */
    interface MessageApi {

        /**
         * 查询用户未读消息数量
         */
        @FormUrlEncoded
        @POST("/AppApi/MessageController/myUnReadMessageCount")
        Observable<String> getUnreadMessageCount(@Field("appToken") String appToken, @Field("userId") String userId);

        /**
         * 查询用户消息列表
         */
        @FormUrlEncoded
        @POST("/AppApi/MessageController/myMessage")
        Observable<List<MessageBean>> findMessages(@Field("appToken") String appToken, @Field("userId") String userId, @Field("page") String page);

        /**
         * 用户消息全标记为已读
         */
        @FormUrlEncoded
        @POST("/AppApi/MessageController/readAllMsg")
        Observable<String> readAllMessages(@Field("appToken") String appToken, @Field("userId") String userId);


        /**
         * Posts to SignController even though it is declared in the message interface, and returns
         * a parsed SignResult rather than a String.
         */
        @FormUrlEncoded
        @POST("/AppApi/SignController/sign")
        Observable<SignResult> sign(@Field("appToken") String appToken, @Field("userId") String userId);
    }


    /**
     * Lists a user's InviteBean entries in one call, with no paging field.
     */
    interface InviteApi {

        /**
         * 用户查询邀请列表
         */
        @FormUrlEncoded
        @POST("/AppApi/InviteController/inviteList")
        Observable<List<InviteBean>> listInvites(@Field("appToken") String appToken, @Field("userId") String userId);
    }

    /**
     * getDialGameSet sends only appToken, so the settings it fetches are not tied to a user.
     * playDialGame adds userId and returns a DialGameBean.
     */
    interface GameApi {

        /**
         * 查询转盘游戏设置
         */
        @FormUrlEncoded
        @POST("/AppApi/GameController/getDialGameSet")
        Observable<List<GameBean>> getDialGameSet(@Field("appToken") String appToken);

        /**
         * 玩家进行转盘游戏
         */
        @FormUrlEncoded
        @POST("/AppApi/GameController/dialGame")
        Observable<DialGameBean> playDialGame(@Field("appToken") String appToken, @Field("userId") String userId);

        /**
         * level and customerHitNo travel as strings in the form, next to appToken and userId. The
         * result is parsed as an EggGameBean.
         */
        @FormUrlEncoded
        @POST("/AppApi/GameController/eggGame")
        Observable<EggGameBean> playEggGame(@Field("appToken") String appToken, @Field("userId") String userId,
                                 @Field("level") String level,@Field("customerHitNo") String customerHitNo);
    }


    /**
     * getEnableUseOrderCoupons and getUnableUseOrderCoupons both return UnUseablTicket lists and
     * name the order field appOrderId, whereas OrderApi uses orderId. getMyCouponDetail looks a
     * coupon up by userCouponId without any userId.
     */
    interface CouponApi {
        /**
         * 用户自己业主优惠券
         */
        @FormUrlEncoded
        @POST("/AppApi/CouponController/mySellerCoupon")
        Observable<List<TicketBean>> getMySellerCoupons(@Field("appToken") String appToken, @Field("userId") String userId);

        /**
         * 用户自己的app优惠券
         */
        @FormUrlEncoded
        @POST("/AppApi/CouponController/myBaBaAppCoupon")
        Observable<List<TicketBean>> getMyAppCoupons(@Field("appToken") String appToken, @Field("userId") String userId);


        /**
         * 查询可使用优惠券
         */
        @FormUrlEncoded
        @POST("/AppApi/CouponController/getEnableUseOrderCouponList")
        Observable<List<UnUseablTicket>> getEnableUseOrderCoupons(@Field("appToken") String appToken, @Field("userId") String userId, @Field("appOrderId") String appOrderId);

        /**
         * 用户不可使用优惠券
         */
        @FormUrlEncoded
        @POST("/AppApi/CouponController/getUnableUseOrderCouponList")
        Observable<List<UnUseablTicket>> getUnableUseOrderCoupons(@Field("appToken") String appToken, @Field("userId") String userId, @Field("appOrderId") String appOrderId);

        /**
         * 获取Coupon详情
         */
        @FormUrlEncoded
        @POST("/AppApi/CouponController/myCouponDetail")
        Observable<TicketBean> getMyCouponDetail(@Field("appToken") String appToken, @Field("userCouponId") String userCouponId);
    }

    /**
     * The version check sends only appToken and returns an AppVersionResult.
     */
    interface AppVersionApi{

        @FormUrlEncoded
        @POST("/AppApi/AppVersionController/lastVersion")
        Observable<AppVersionResult> getLastVersion(@Field("appToken") String appToken);
    }

    /**
     * listAd, openAd and getConsumeProfitAd each return a single AdBean, while getApFrontAds and
     * getApShopAds return lists. clickAd is the only ad call that carries a user.
     */
    interface AdApi{

        @FormUrlEncoded
        @POST("/AppApi/AdController/listAd")
        Observable<AdBean> listAd(@Field("appToken") String appToken);

        @FormUrlEncoded
        @POST("/AppApi/AdController/openAd")
        Observable<AdBean> openAd(@Field("appToken") String appToken);

        @FormUrlEncoded
        @POST("/AppApi/AdController/consumeProfitAd")
        Observable<AdBean> getConsumeProfitAd(@Field("appToken") String appToken);

        @FormUrlEncoded
        @POST("/AppApi/AdController/apFrontAd")
        Observable<List<AdBean>> getApFrontAds(@Field("appToken") String appToken);

        /**
         * Reports a click by adId and userId. The response is kept as a raw String.
         */
        @FormUrlEncoded
        @POST("/AppApi/AdController/clickAd")
        Observable<String> clickAd(@Field("appToken") String appToken,@Field("adId") String adId,@Field("userId") String userId);

        @FormUrlEncoded
        @POST("/AppApi/AdController/apShopAd")
        Observable<List<AdBean>> getApShopAds(@Field("appToken") String appToken);

    }

    /**
     * Goods are named by apGoodsId in getGoldApGoods and exchangeApGoods, but by goodsId in
     * findApGoodsById. Paging uses int pageIndex and pageSize in getApGoodsByColumn, and a String
     * page in myAp.
     */
    interface ApShopApi{

        /**
         * Returns an ApOrderBean rather than goods data for the given goods and user.
         */
        @FormUrlEncoded
        @POST("/AppApi/ApShopController/getGoldApGoods")
        Observable<ApOrderBean> getGoldApGoods(@Field("appToken") String appToken,@Field("apGoodsId") String apGoodsId, @Field("userId") String userId);


        /**
         * Pages the user's records with page sent before userId, returning ApGoodsUserBean
         * entries.
         */
        @FormUrlEncoded
        @POST("/AppApi/ApShopController/myAp")
        Observable<List<ApGoodsUserBean>> myAp(@Field("appToken") String appToken, @Field("page") String page, @Field("userId") String userId);

        /**
         * Sends only appToken and userId, and the outcome is an unparsed String.
         */
        @FormUrlEncoded
        @POST("/AppApi/ApShopController/getAp")
        Observable<String> getAp(@Field("appToken") String appToken, @Field("userId") String userId);

        @FormUrlEncoded
        @POST("/AppApi/ApShopController/exchangeApGoods")
        Observable<String> exchangeApGoods(@Field("appToken") String appToken, @Field("userId") String userId, @Field("apGoodsId") String apGoodsId);

        @FormUrlEncoded
        @POST("/AppApi/ApShopController/findApGoodsById")
        Observable<ApGoodsBean> findApGoodsById(@Field("appToken") String appToken, @Field("goodsId") String goodsId);

        /**
         * pageIndex and pageSize are ints turned into decimal text in the form. goodsType is sent
         * as the caller gives it.
         */
        @FormUrlEncoded
        @POST("/AppApi/ApShopController/getApGoodListByColumn")
        Observable<List<ApGoodsBean>> getApGoodsByColumn(@Field("appToken") String appToken, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize, @Field("goodsType") String goodsType);

        /**
         * Returns ApShopAdResult entries and sends nothing but appToken.
         */
        @FormUrlEncoded
        @POST("/AppApi/ApShopController/getApNotice")
        Observable<List<ApShopAdResult>> getApNotice(@Field("appToken") String appToken);

    }

    /**
     * Fetches all machines in a single list. The only field is appToken, so there is no paging or
     * filter here.
     */
    interface MachineApi {

        /**
         * 查询所有售货机
         */
        @FormUrlEncoded
        @POST("/AppApi/VendingMachineController/findAllMachines")
        Observable<List<MachinesBean>> findAllMachines(@Field("appToken") String appToken);
    }


}
