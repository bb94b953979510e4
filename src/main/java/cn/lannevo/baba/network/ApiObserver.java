/*
 * Adapts an RxJava DisposableObserver to a pair of callbacks. onNext hands each value to
 * onSuccess. onError turns the Throwable into an ErrorResult, showing a toast or writing a log on
 * the way, then calls onFailure. onComplete does nothing. These three are final, so subclasses
 * implement only onSuccess and onFailure.
 */
package cn.lannevo.baba.network;

import android.net.ParseException;

import cn.lannevo.baba.core.RequestContext;
import cn.lannevo.baba.core.ToastUtil;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.util.logger.Logger;

import com.google.gson.JsonParseException;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 自定义Api返回处理类
 */

public abstract class ApiObserver<T> extends io.reactivex.observers.DisposableObserver<T> {


    protected ApiObserver(RequestContext host) {
        this.host = host;
    }

    private RequestContext host;

    /**
     * A stream that emits several items calls onSuccess once per item.
     */
    @Override public final void onNext(T t) {
        onSuccess(t);
    }

    @Override public final void onError(Throwable e) {
        handleError(e);
    }

    /**
     * A stream that completes without emitting calls neither onSuccess nor onFailure.
     */
    @Override public final void onComplete() {

    }

    /**
     * Starts from an ErrorResult with default fields and fills status or message only in some
     * branches, so callers must allow for both being left unset. For example, a
     * SocketTimeoutException gives a toast and an ErrorResult with no status or message set here.
     */
    private void handleError(Throwable e) {

        ErrorResult error = new ErrorResult();

        if (e instanceof HttpException) {
            //网络异常
            HttpException httpException = (HttpException) e;

            // Every HTTP failure records its code, including the codes that have no further
            // handling below.
            error.status = httpException.code();
            switch (httpException.code()) {

                case 500:
                    error.message = "未知错误";
                    try {
                        // A parsed body replaces the whole ErrorResult, so status and message come
                        // from the server. If reading or parsing throws, or the body is empty, the
                        // earlier object remains with status 500 and "未知错误".
                        ErrorResult body = RetrofitClient.createGson().fromJson(httpException.response().errorBody().string(), ErrorResult.class);
                        if (body != null) {
                            error = body;
                        }
                    } catch (Exception de) {
                        // The earlier object stands.
                    }
                    break;

                // 401, 403 and 404 show no toast and set no message. The caller gets only the
                // status.
                case 401:
                    break;
                case 403:
                    break;
                case 404:
                    //获取不到资源
                    break;

                // Any other code, such as 502, shows a toast but leaves message unset.
                default:
                    ToastUtil.show("网络错误");
                    break;
            }
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            error.message = "解析错误";

            ToastUtil.show("解析错误");
        } else if (e instanceof SocketTimeoutException) { //网络连接相关异常

            Logger.error("onError: SocketTimeoutException----网络连接超时，请检查您的网络状态，稍后重试");
            ToastUtil.show("网络连接超时，请检查您的网络状态，稍后重试");

        } else if (e instanceof ConnectException) {

            Logger.error("onError: ConnectException-----网络连接异常，请检查您的网络状态");
            ToastUtil.show("网络连接异常，请检查您的网络状态");

        } else if (e instanceof UnknownHostException) {

            Logger.error("onError: UnknownHostException-----网络异常，请检查您的网络状态");
            ToastUtil.show("网络异常，请检查您的网络状态");

        } else if(e instanceof EOFException) {
            Logger.error("onError: EOFException-----网络异常，请检查您的网络状态");

        } else {

            Logger.error("onError:----" + e.getMessage());
            ToastUtil.show("网络异常，请检查您的网络状态");

        }

        // Reached on every path, so each error produces exactly one onFailure call after any toast
        // or log.
        onFailure(error);
    }

    public abstract void onFailure(ErrorResult error);

    public abstract void onSuccess(T result);
}
