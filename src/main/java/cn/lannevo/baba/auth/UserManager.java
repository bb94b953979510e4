package cn.lannevo.baba.auth;

import android.text.TextUtils;

import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.RetrofitClient;
import cn.lannevo.baba.network.result.user.UserBean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 登录用户：用户信息以 JSON 存于 SpConstant.userInfo，用户 id 存于 SpConstant.userId
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private UserBean user;

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 已登录 = 保存了用户 id
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(PreferenceHelper.getString(SpConstant.userId));
    }

    /**
     * @return the saved user id, or null when nobody is logged in
     */
    public String getUserId() {
        String userId = PreferenceHelper.getString(SpConstant.userId);
        return TextUtils.isEmpty(userId) ? null : userId;
    }

    /**
     * @return the saved user; an empty UserBean when there is none
     */
    public synchronized UserBean getUser() {
        if (user == null) {
            String json = PreferenceHelper.getString(SpConstant.userInfo);
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = RetrofitClient.createGson().fromJson(json, UserBean.class);
                } catch (Exception e) {
                    user = null;
                }
            }
        }
        return user == null ? new UserBean() : user;
    }

    public synchronized void saveUser(UserBean bean) {
        if (bean == null) {
            return;
        }
        user = bean;
        PreferenceHelper.putString(SpConstant.userInfo, RetrofitClient.createGson().toJson(bean));
        if (!TextUtils.isEmpty(bean.id)) {
            PreferenceHelper.putString(SpConstant.userId, bean.id);
        }
    }

    public synchronized void clearUser() {
        user = null;
        PreferenceHelper.putString(SpConstant.userInfo, "");
        PreferenceHelper.putString(SpConstant.userId, "");
    }

    /**
     * Loads the logged-in user from the server and saves it before emitting it.
     */
    public Observable<UserBean> fetchUser() {
        return NetworkApi.User.getUser().doOnNext(new Consumer<UserBean>() {
            @Override
            public void accept(UserBean bean) {
                saveUser(bean);
            }
        });
    }
}
