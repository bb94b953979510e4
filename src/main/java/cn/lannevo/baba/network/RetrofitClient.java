/*
 * Builds the networking stack lazily and shares it process-wide: one OkHttpClient and two Retrofit
 * instances on top of it. Each is created on first call, using double-checked locking on the class
 * monitor. The JSON Retrofit decodes with a Gson carrying custom number and boolean adapters,
 * followed by scalars, while the string Retrofit has only scalars. The client combines the
 * platform's default TLS trust and hostname checks, logging at level NONE, CacheInterceptor at
 * both application and network level, and an in-memory cookie jar. Two further public interceptors
 * rewrite Cache-Control for offline and online requests.
 */
package cn.lannevo.baba.network;

import cn.lannevo.baba.App;
import cn.lannevo.baba.util.common.NetworkUtil;
import cn.lannevo.baba.util.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.CacheControl;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile is what makes the double-checked locking below sound. Without it, another thread
     * could see a non-null reference before construction has finished.
     */
    private static volatile OkHttpClient okHttpClient;
    private static volatile Retrofit jsonRetrofit;
    private static volatile Retrofit stringRetrofit;

    /**
     * 获取jsonRetrofit对象，使用RxJava2，gson和标量ScalarsConverterFactory
     *
     * @return jsonRetrofit : RxJava2适配器，标量解析和Gson解析
     * @see
     * 1. addCallAdapterFactory(RxJava2CallAdapterFactory.create())  结合Retrofit使用RxJava2
     * 2. addConverterFactory(GsonConverterFactory.create(createGson()))  返回相关的类使用Gson解析
     * 3. addConverterFactory(ScalarsConverterFactory.create())  支持string等类型返回
     */
    public static Retrofit getJsonRetrofit() {
        // The unsynchronized check keeps later calls lock-free, and the second check inside the
        // lock stops two racing threads from each building an instance. getOkHttpClient takes the
        // same class monitor while it is already held here, which works because Java monitors are
        // reentrant.
        if (jsonRetrofit == null) {
            synchronized (RetrofitClient.class) {
                if (jsonRetrofit == null) {
                    // Retrofit requires a base URL whose path ends in '/', hence the appended
                    // slash. Converter factories are consulted in the order they are added, so
                    // Gson is asked before the scalars factory.
                    jsonRetrofit = new Retrofit.Builder()
                            .client(getOkHttpClient())
                            .baseUrl(App.getInstance().getBaseUrl() + "/")
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(createGson()))
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                }
            }
        }
        return jsonRetrofit;
    }

    /**
     * Only the scalars converter is installed, so services built from this instance can return
     * String, primitives or their boxes. A bean result such as UserBean has no converter, and
     * Retrofit rejects that method when it is first used.
     */
    public static Retrofit getStringRetrofit() {
        if (stringRetrofit == null) {
            synchronized (RetrofitClient.class) {
                if (stringRetrofit == null) {
                    // The ApiServices paths start with '/', which Retrofit treats as absolute, so
                    // they resolve from this base URL's host.
                    stringRetrofit = new Retrofit.Builder()
                            .client(getOkHttpClient())
                            .baseUrl(App.getInstance().getBaseUrl())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build();
                }
            }
        }
        return stringRetrofit;
    }

    /**
     * 生成一个Gson实例
     *
     * @return Gson
     */
    public static Gson createGson() {
        // Each call builds a new Gson. Adapters are registered for both the boxed and the
        // primitive class because Gson looks them up by exact type; an int field would not reach
        // an adapter registered only for Integer.
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())

                .create();
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (RetrofitClient.class) {
                if (okHttpClient == null) {

                    SSLContext sslContext = null;
                    try {
                        // Passing null key and trust managers makes init use the installed
                        // providers' defaults, so server certificates are checked against the
                        // system trust store.
                        sslContext = SSLContext.getInstance("SSL");
                        // 使用系统默认的证书校验
                        sslContext.init(null,
                                null,
                                new SecureRandom());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    }
                    final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    /*
                     * 为证书添加主机验证
                     */
                    final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                        }
                    };

                    /*
                     * 配置okhttp请求client
                     */

                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
                    // This overrides the BODY level set on the line above, so nothing is logged.
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    // Timeouts are 12 s to connect, 60 s to write and 10 s to read. Application
                    // interceptors run in the order added: logging, the pass-through, then
                    // CacheInterceptor. The second CacheInterceptor runs as a network interceptor,
                    // after OkHttp's cache layer, only for requests that reach the network.
                    okHttpClient = new OkHttpClient.Builder().connectTimeout(12l, TimeUnit.SECONDS).writeTimeout(60l, TimeUnit
                            .SECONDS).readTimeout(10l, TimeUnit.SECONDS).addInterceptor(loggingInterceptor).addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            // Rebuilds the request without changing it, so this step forwards an
                            // identical copy.
                            return chain.proceed(chain.request().newBuilder()
                                    .build()
                            );
                        }
                    }).addNetworkInterceptor(new CacheInterceptor()).addInterceptor(new CacheInterceptor()).sslSocketFactory(sslSocketFactory)
                            .hostnameVerifier(hostnameVerifier).cookieJar(new CookieJar() {
                                // Cookies live in memory only and are keyed by the exact HttpUrl,
                                // path and query included. A cookie saved from one URL is
                                // therefore sent back only to that same URL, and each save
                                // replaces that URL's earlier list. Both methods are synchronized
                                // because one client may run calls on several threads.
                                private final HashMap<HttpUrl, List> cookies = new HashMap<>();

                                @Override
                                public synchronized void saveFromResponse(HttpUrl url, List list) {
                                    cookies.put(url, list);
                                }

                                @Override
                                public synchronized List loadForRequest(HttpUrl url) {
                                    List list = cookies.get(url);
                                    // A URL with nothing saved gets a fresh empty list instead of
                                    // null.
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    return list;
                                }
                            }).build();
                }
            }
        }
        return okHttpClient;
    }


    // 1 . 无网络情况下从缓存中获取数据
    public static final Interceptor offlineCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // When offline, the request may be answered only from cache, accepting responses up to
            // 60*60*24*7 = 604800 seconds (7 days) stale. If nothing is cached, OkHttp answers 504
            // instead of using the network.
            if (!NetworkUtil.isNetworkConnected(App.getInstance())) {
                request = request.newBuilder()
                        .header("Cache-Control",
                                "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7)
                        .build();
            }
            return chain.proceed(request);
        }
    };

    // 2 . 有网络情况下，根据请求接口的设置获取数据
    public static final Interceptor networkCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // 获取request
            Request request = chain.request();
            // 获取response
            Response response = chain.proceed(request);
            // 使用请求中的缓存设置
            String cacheControl = request.cacheControl().toString();
            Logger.log(cacheControl);

            return response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma") // 清除头信息
                    .build();
        }
    };

    /**
     * The client installs this both as an application and as a network interceptor, so the same
     * logic runs before and after OkHttp's cache layer.
     */
    public static class CacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtil.isNetworkConnected(App.getInstance())) {
                // FORCE_CACHE means only-if-cached with an unbounded max-stale, so an offline
                // request is never sent to the network.
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            Response response = chain.proceed(request);
            // Connectivity is checked again after the call instead of reusing the first result, so
            // this branch follows the state at response time.
            if (NetworkUtil.isNetworkConnected(App.getInstance())) {
                String cacheControl = request.cacheControl().toString();
                return response.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                // 设置想要的缓存时间
                int maxStale = 60 * 60 * 24 * 28;
                return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }
        }

    }


}
