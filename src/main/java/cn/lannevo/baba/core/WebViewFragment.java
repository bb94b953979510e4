/*
 * Shows a web page with a title bar, taking its URL, its title and a backTo flag from the
 * arguments set by newInstance. onCreate checks and normalizes the URL, and onViewCreated wires
 * the bar and loads the page. The nested clients keep links inside this WebView, show a progress
 * dialog while pages load and copy the page title to the bar. Pages can call game through the
 * JavaScript object named android to open game fragments. With backTo set, pressing back or the
 * left button leaves for another screen and finishes this activity instead of popping the
 * fragment.
 */
package cn.lannevo.baba.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.activity.MainNewActivity;
import cn.lannevo.baba.fragment.set.Welcome1fragment;
import cn.lannevo.baba.fragment.vip.EggGameFragment;
import cn.lannevo.baba.fragment.vip.LuckPanFragment;

public class WebViewFragment extends BaseFragment {

    private String url;
    private String title;
    private ImageView leftImage;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightImage;
    private WebView webView;

    /**
     * When true, this page acts as an entry screen: swipe-back is off, and leaving starts a new
     * activity and finishes this one.
     */
    private boolean backTo = false;

    public static WebViewFragment newInstance(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("URLSTRING", url);
        bundle.putString("TITLESTRING", title);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds the BACKTO flag; the two-argument overload leaves it out, which onCreate reads as
     * false.
     */
    public static WebViewFragment newInstance(String url, String title, boolean backTo) {
        Bundle bundle = new Bundle();
        bundle.putString("URLSTRING", url);
        bundle.putString("TITLESTRING", title);
        bundle.putBoolean("BACKTO", backTo);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("URLSTRING");
        title = getArguments().getString("TITLESTRING");
        // getBoolean returns false when the key is absent.
        backTo = getArguments().getBoolean("BACKTO");
        // An empty or missing URL closes the page at once: it is popped when a fragment lies
        // beneath it, otherwise the whole host activity finishes.
        if (TextUtils.isEmpty(url)) {
            if (getPreFragment() != null) {
                pop();
            } else {
                getHostActivity().finish();
            }
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftImage = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightImage = findViewSafe(R.id.iv_right);
        webView = findViewSafe(R.id.webView);
        // With backTo, the left button opens MainNewActivity and finishes the host instead of
        // using the default left-button behaviour.
        if (backTo) {
            setSwipeBackEnable(false);
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getHostActivity(), MainNewActivity.class));
                    getHostActivity().finish();
                }
            });
        } else {
            initLeftButton();
        }
        // An empty argument title shows a loading placeholder until onReceivedTitle supplies the
        // page's own title.
        titleView.setText(TextUtils.isEmpty(title) ? "加载中..." : title);
        // Settings, clients and the JS bridge must be in place before loadUrl, or the first page
        // would load without them.
        initWebView();
        webView.loadUrl(url);
    }

    private void initWebView() {
        // JavaScript must be on for page scripts to reach JsInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(false); // disable the diaplay of zoom controls
        webView.getSettings().setDomStorageEnabled(true);

        // Page location requests go through ChromeClient.onGeolocationPermissionsShowPrompt, and
        // the geolocation database lives in the app's files directory.
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // Exposes JsInterface to page scripts as the global object android, for example
        // android.game("egg").
        webView.addJavascriptInterface(new JsInterface(), "android");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, the WebView is given fixed local HTML, its back history is cleared and it
        // is then released.
        final String htmlCode = "<h1>Title</h1><p>This is HTML text<br " +
                "/><i>Formatted in italics</i><br />Anothor Line" + "</p>";
        webView.loadData(htmlCode, "text/html", "utf-8");
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public boolean onBackPressed() {
        // For an entry page, back goes to MainNewActivity if the nomoreshow preference is set,
        // otherwise to Welcome1fragment in a FragmentHolderActivity. Either way this activity
        // finishes, and returning true marks the back press as handled.
        if (backTo) {
            if (PreferenceHelper.getBoolean(SpConstant.nomoreshow, false)) {
                startActivity(new Intent(getHostActivity(), MainNewActivity.class));
            } else {
                FragmentHolderActivity.start(getHostActivity(), Welcome1fragment.newInstance());
            }
            getHostActivity().finish();
            return true;
        } else {
            return super.onBackPressed();
        }
    }


    /**
     * Keeps navigation inside this WebView and ties the progress dialog to page loading.
     */
    protected class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("--url--", "url=" + url);
            // Every link is loaded in this same view, and returning true stops WebView from
            // handling the URL itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(getClass().getSimpleName(), "onReceivedError ->url = " + errorCode + ", " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(getClass().getSimpleName(), "onPageStarted ->url = " + url);
            super.onPageStarted(view, url, favicon);
            // Each page start shows the progress dialog; onPageFinished or onReceivedSslError
            // dismisses it.
            showProgress("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(getClass().getSimpleName(), "onPageFinished ->url = " + url);
            super.onPageFinished(view, url);
            dismissProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, and the progress dialog is dismissed.
            handler.cancel();
            dismissProgress();
        }

    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // A detached fragment has no activity for a dialog, so the request is refused at once.
            if (getActivity() == null) {
                callback.invoke(origin, false, false);
                return;
            }
            // Each dialog path calls the callback once with retain set to false, so the choice is
            // not remembered and the same origin is asked again next time.
            new AlertDialog.Builder(getActivity())
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.d(getClass().getSimpleName(), "onReceivedTitle ->title = " + title);
            // The bar is updated from the page title only while isPageResumed is true.
            if (isPageResumed()) {
                titleView.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * When page script calls these methods, WebView runs them on its own background thread, not
     * the main thread.
     */
    private class JsInterface {
        // 必须加JavascriptInterface，否则JS中无法访问android
        @JavascriptInterface
        public void game(String type) {
            // Maps the type string to a game: luck opens LuckPanFragment, egg and glod open
            // EggGameFragment with egg or goldegg. Any other string is ignored.
            switch (type) {
                case "luck":
                    startFragment(LuckPanFragment.newInstance());
                    break;
                case "egg":
                    startFragment(EggGameFragment.newInstance(EggGameFragment.GameType.egg));
                    break;
                case "glod":
                    startFragment(EggGameFragment.newInstance(EggGameFragment.GameType.goldegg));
                    break;
            }
        }
    }


}
