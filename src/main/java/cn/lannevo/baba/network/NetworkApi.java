package cn.lannevo.baba.network;

import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 接口调用入口：每个方法返回的 Observable 已在 io 线程请求、在主线程回调。
 * appToken 取自偏好设置，userId 取自 UserManager。对象结果走 jsonRetrofit，
 * 文本结果走 stringRetrofit；Boolean 结果在 2xx 应答时为 true，Integer/Double 结果由应答文本解析。
 */
public class NetworkApi {

    /**
     * getApGoodsByColumn 的栏目：积分商城页上方的市场商品和下方的商城商品。
     */
    static final String MARKET_GOODS_TYPE = ApGoodsBean.GOOD;
    static final String SHOP_GOODS_TYPE = "APGOODS_SHOP_GOODS";
    static final int GOODS_PAGE_SIZE = 10;

    private static final Function<String, Boolean> TO_TRUE = new Function<String, Boolean>() {
        @Override
        public Boolean apply(String s) {
            return true;
        }
    };

    private static final Function<String, Integer> TO_INTEGER = new Function<String, Integer>() {
        @Override
        public Integer apply(String s) {
            return Integer.valueOf(s.trim());
        }
    };

    private static final Function<String, Double> TO_DOUBLE = new Function<String, Double>() {
        @Override
        public Double apply(String s) {
            return Double.valueOf(s.trim());
        }
    };

    private static String appToken() {
        return PreferenceHelper.getString(SpConstant.apiToken);
    }

    private static String userId() {
        return UserManager.getInstance().getUserId();
    }

    private static <S> S json(Class<S> service) {
        return RetrofitClient.getJsonRetrofit().create(service);
    }

    private static <S> S string(Class<S> service) {
        return RetrofitClient.getStringRetrofit().create(service);
    }

    private static <T> Observable<T> schedule(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Observable<Boolean> success(Observable<String> observable) {
        return schedule(observable.map(TO_TRUE));
    }

    public static class Security {
        public static Observable<GetAppTokenResult> getAppToken(String appPsw) {
            return schedule(json(ApiServices.SecurityApi.class).getAppToken(appPsw));
        }
    }

    public static class Sms {
        public static Observable<String> sendLoginSms(String phone) {
            return schedule(string(ApiServices.SmsApi.class).sendLoginSms(appToken(), phone));
        }

        public static Observable<String> sendGetBackSms(String phone) {
            return schedule(string(ApiServices.SmsApi.class).sendGetBackSms(appToken(), phone));
        }

        public static Observable<String> sendRegisterSms(String phone) {
            return schedule(string(ApiServices.SmsApi.class).sendRegisterSms(appToken(), phone));
        }
    }

    public static class User {
        public static Observable<UserBean> getUser() {
            return schedule(json(ApiServices.UserApi.class).findUser(appToken(), userId()));
        }

        public static Observable<UserBean> userLogin(String openId) {
            return schedule(json(ApiServices.UserApi.class).userLogin(appToken(), openId));
        }

        /**
         * 短信登录：按手机号取得（或注册）用户
         */
        public static Observable<UserBean> phoneRegister(String phone) {
            return schedule(json(ApiServices.UserApi.class).phoneRegister(appToken(), phone));
        }

        /**
         * 微信 openId 绑定手机号注册
         */
        public static Observable<UserBean> userRegister(String openId, String phone) {
            return schedule(json(ApiServices.UserApi.class).userRegister(appToken(), openId, phone));
        }

        public static Observable<SaveWxInfoResult> saveWxInfo(String openId, String accessToken) {
            return schedule(json(ApiServices.UserApi.class).saveWxInfo(appToken(), openId, accessToken));
        }

        public static Observable<Boolean> bindUserOpenId(String openId) {
            return success(string(ApiServices.UserApi.class).bindUserOpenId(appToken(), userId(), openId));
        }

        public static Observable<Boolean> updateUserName(String userName) {
            return success(string(ApiServices.UserApi.class).updateUserName(appToken(), userId(), userName));
        }

        public static Observable<Boolean> updateUserMobile(String phone) {
            return success(string(ApiServices.UserApi.class).updateUserMobile(appToken(), userId(), phone));
        }

        /**
         * 上传头像：表单字段 appToken、userId，图片在 file 字段
         */
        public static Observable<Boolean> uploadAvatar(File file, String ext) {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("appToken", appToken())
                    .addFormDataPart("userId", userId())
                    .addFormDataPart("file", "avatar." + ext,
                            RequestBody.create(MediaType.parse("image/" + ext), file))
                    .build();
            return success(string(ApiServices.UserApi.class).updateUserImg(body));
        }

        public static Observable<List<OrderHistoryBean>> getOrderHistory(int page) {
            return schedule(json(ApiServices.UserApi.class).findUserOrderHistory(appToken(), userId(), String.valueOf(page)));
        }

        public static Observable<List<DrinkHistoryBean>> getDrinkHistory() {
            return schedule(json(ApiServices.UserApi.class).findUserBuyList(appToken(), userId()));
        }

        public static Observable<List<UserChipGoodsBean>> getChipGoods() {
            return schedule(json(ApiServices.UserApi.class).findUserChipGoodsList(appToken(), userId()));
        }

        public static Observable<UserRewardCountBean> getRewardCount() {
            return schedule(json(ApiServices.UserApi.class).findUserRewardCount(appToken(), userId()));
        }

        public static Observable<List<ProFitBean>> getProfitList() {
            return schedule(json(ApiServices.UserApi.class).findMyProfit(appToken(), userId()));
        }

        public static Observable<ProfitCountBean> getProfitCount() {
            return schedule(json(ApiServices.UserApi.class).findProfitCount(appToken(), userId()));
        }

        public static Observable<List<SignCalendarItem>> getSignCalendar() {
            return schedule(json(ApiServices.UserApi.class).findSignCalendar(appToken(), userId()));
        }
    }

    public static class Invite {
        public static Observable<List<InviteBean>> getInvites() {
            return schedule(json(ApiServices.InviteApi.class).listInvites(appToken(), userId()));
        }
    }

    public static class Chip {
        public static Observable<List<ChipBean>> getChips(int page) {
            return schedule(json(ApiServices.ChipApi.class).getMyChips(appToken(), userId(), page));
        }

        public static Observable<Boolean> exchangeChip(String chipUserId) {
            return success(string(ApiServices.ChipApi.class).changeMyChip(appToken(), userId(), chipUserId));
        }
    }

    public static class Gold {
        public static Observable<List<GoldBean>> getGoldList(int page) {
            return schedule(json(ApiServices.GoldApi.class).getMyGold(appToken(), userId(), page));
        }
    }

    public static class Order {
        public static Observable<OrderBean> saveOrder(String mOrderId, String vmgId, String machineId,
                                                      String price, String discountPrice) {
            return schedule(json(ApiServices.OrderApi.class).saveOrder(appToken(), userId(), mOrderId, vmgId,
                    machineId, price, discountPrice));
        }

        /**
         * 订单使用优惠券
         */
        public static Observable<OrderBean> useUserCoupon(String orderId, String userCouponId) {
            return schedule(json(ApiServices.OrderApi.class).useUserCoupon(appToken(), userId(), orderId, userCouponId));
        }

        /**
         * 订单取消优惠券
         */
        public static Observable<OrderBean> unUseUserCoupon(String orderId) {
            return schedule(json(ApiServices.OrderApi.class).unUseUserCoupon(appToken(), userId(), orderId));
        }

        /**
         * 余额支付
         */
        public static Observable<Boolean> appPay(String orderId) {
            return success(string(ApiServices.OrderApi.class).appPay(appToken(), userId(), orderId));
        }

        public static Observable<String> getConsumeRewardTips() {
            return schedule(string(ApiServices.OrderApi.class).receiveConsumeRewardTips(appToken(), userId()));
        }

        public static Observable<String> getConsumeSuccessTips(String orderId) {
            return schedule(string(ApiServices.OrderApi.class).successConsumeOrderTips(appToken(), userId(), orderId));
        }

        public static Observable<Boolean> receiveConsumeReward() {
            return success(string(ApiServices.OrderApi.class).receiveConsumeReward(appToken(), userId()));
        }
    }

    public static class Recharge {
        public static Observable<List<ReChargeConfigBean>> getRechargeConfig(String userShopType) {
            return schedule(json(ApiServices.RechargeApi.class).getMemberConfig(appToken(), userShopType));
        }

        public static Observable<ReChageOrderBean> saveRechargeOrder(String type, String payType, String money) {
            return schedule(json(ApiServices.RechargeApi.class).saveRechargeOrder(appToken(), userId(), type, payType, money));
        }
    }

    public static class Pay {
        public static Observable<String> getAlipaySign(String orderId, String type) {
            return schedule(string(ApiServices.PayApi.class).alipayOrder(appToken(), orderId, type));
        }

        public static Observable<String> getWxPaySign(String orderId, String type) {
            return schedule(string(ApiServices.PayApi.class).createWxUnifiedOrder(appToken(), orderId, type));
        }
    }

    public static class GoldOrder {
        /**
         * 金币订单余额支付
         */
        public static Observable<Boolean> appPay(String orderId) {
            return success(string(ApiServices.GoldOrderApi.class).goldOrderAppPay(appToken(), userId(), orderId));
        }
    }

    public static class Message {
        public static Observable<Integer> getUnreadCount() {
            return schedule(string(ApiServices.MessageApi.class).getUnreadMessageCount(appToken(), userId()).map(TO_INTEGER));
        }

        public static Observable<List<MessageBean>> getMessages(int page) {
            return schedule(json(ApiServices.MessageApi.class).findMessages(appToken(), userId(), String.valueOf(page)));
        }

        /**
         * 全部标记为已读
         */
        public static Observable<Boolean> readAllMessages() {
            return success(string(ApiServices.MessageApi.class).readAllMessages(appToken(), userId()));
        }

        public static Observable<SignResult> signIn() {
            return schedule(json(ApiServices.MessageApi.class).sign(appToken(), userId()));
        }
    }

    public static class Game {
        public static Observable<List<GameBean>> getGames() {
            return schedule(json(ApiServices.GameApi.class).getDialGameSet(appToken()));
        }

        public static Observable<DialGameBean> playDialGame() {
            return schedule(json(ApiServices.GameApi.class).playDialGame(appToken(), userId()));
        }

        public static Observable<EggGameBean> playEggGame(String level, String customerHitNo) {
            return schedule(json(ApiServices.GameApi.class).playEggGame(appToken(), userId(), level, customerHitNo));
        }
    }

    public static class Ticket {
        public static Observable<List<TicketBean>> getSellerTickets() {
            return schedule(json(ApiServices.CouponApi.class).getMySellerCoupons(appToken(), userId()));
        }

        public static Observable<List<TicketBean>> getAppTickets() {
            return schedule(json(ApiServices.CouponApi.class).getMyAppCoupons(appToken(), userId()));
        }

        /**
         * 订单可用的优惠券（调用方用它填充可选列表）
         */
        public static Observable<List<UnUseablTicket>> getUsableTickets(String appOrderId) {
            return schedule(json(ApiServices.CouponApi.class).getEnableUseOrderCoupons(appToken(), userId(), appOrderId));
        }

        /**
         * 订单不可用的优惠券（调用方用它填充置灰列表）
         */
        public static Observable<List<UnUseablTicket>> getUnusableTickets(String appOrderId) {
            return schedule(json(ApiServices.CouponApi.class).getUnableUseOrderCoupons(appToken(), userId(), appOrderId));
        }

        public static Observable<TicketBean> getTicket(String userCouponId) {
            return schedule(json(ApiServices.CouponApi.class).getMyCouponDetail(appToken(), userCouponId));
        }
    }

    public static class AppVersion {
        public static Observable<AppVersionResult> getLatestVersion() {
            return schedule(json(ApiServices.AppVersionApi.class).getLastVersion(appToken()));
        }
    }

    public static class Ad {
        /**
         * 首页轮播广告
         */
        public static Observable<List<AdBean>> getFrontAds() {
            return schedule(json(ApiServices.AdApi.class).getApFrontAds(appToken()));
        }

        /**
         * 积分商城轮播广告
         */
        public static Observable<List<AdBean>> getShopAds() {
            return schedule(json(ApiServices.AdApi.class).getApShopAds(appToken()));
        }

        /**
         * 开屏广告
         */
        public static Observable<AdBean> getOpenAd() {
            return schedule(json(ApiServices.AdApi.class).openAd(appToken()));
        }

        /**
         * 消息列表中的广告
         */
        public static Observable<AdBean> getMessageAd() {
            return schedule(json(ApiServices.AdApi.class).listAd(appToken()));
        }

        /**
         * 看广告领金币页的广告
         */
        public static Observable<AdBean> getConsumeProfitAd() {
            return schedule(json(ApiServices.AdApi.class).getConsumeProfitAd(appToken()));
        }

        public static Observable<Boolean> clickAd(String adId) {
            return success(string(ApiServices.AdApi.class).clickAd(appToken(), adId, userId()));
        }
    }

    public static class Shop {
        public static Observable<List<ApShopAdResult>> getShopAdList() {
            return schedule(json(ApiServices.ApShopApi.class).getApNotice(appToken()));
        }

        public static Observable<List<ApGoodsBean>> getApGoods(int page, boolean market) {
            return schedule(json(ApiServices.ApShopApi.class).getApGoodsByColumn(appToken(), page, GOODS_PAGE_SIZE,
                    market ? MARKET_GOODS_TYPE : SHOP_GOODS_TYPE));
        }

        public static Observable<ApGoodsBean> getApGoodsById(String goodsId) {
            return schedule(json(ApiServices.ApShopApi.class).findApGoodsById(appToken(), goodsId));
        }

        /**
         * 积分兑换商品
         */
        public static Observable<Boolean> exchangeApGoods(String apGoodsId) {
            return success(string(ApiServices.ApShopApi.class).exchangeApGoods(appToken(), userId(), apGoodsId));
        }

        /**
         * 金币商品下单
         */
        public static Observable<ApOrderBean> getApOrder(String apGoodsId) {
            return schedule(json(ApiServices.ApShopApi.class).getGoldApGoods(appToken(), apGoodsId, userId()));
        }

        public static Observable<List<ApGoodsUserBean>> getApGoodsUsers(int page) {
            return schedule(json(ApiServices.ApShopApi.class).myAp(appToken(), String.valueOf(page), userId()));
        }

        /**
         * 当前积分
         */
        public static Observable<Double> getAp() {
            return schedule(string(ApiServices.ApShopApi.class).getAp(appToken(), userId()).map(TO_DOUBLE));
        }
    }

    public static class Machine {
        public static Observable<List<MachinesBean>> getMachines() {
            return schedule(json(ApiServices.MachineApi.class).findAllMachines(appToken()));
        }
    }
}
