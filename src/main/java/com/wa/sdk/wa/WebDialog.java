/*
 * Shows a web page in a full-screen dialog with a title bar, a load progress bar and a close
 * button. The constructor inflates the layout, sizes the window, wires the WebView clients and
 * adjusts the title bar for system insets. open or showUrl then sets the title, starts loading the
 * URL and shows the dialog. The close button dismisses the dialog and reports onCancel to the
 * callback from setCallback, if one was set.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.common.utils.WAUiUtils;

/**
 * 用于承载Web页面的弹窗
 */
public class WebDialog extends Dialog {
    private WebView webView;
    private TextView titleView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private LinearLayout titleBar;
    /**
     * Package-private and optional. In this class only the close button uses it, to call onCancel.
     */
    WACallback callback;

    /**
     * 创建构造函数
     *
     * @param context 上下文
     */
    public WebDialog(Context context) {
        this(context, R.style.WASdkCustomDialogTheme);
    }

    /**
     * 创建构造函数
     *
     * @param context        上下文
     * @param dialogThemeRes 主题id
     */
    public WebDialog(Context context, @StyleRes int dialogThemeRes) {
        super(context, dialogThemeRes);
        setupWindow(context);
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(WACallback callback) {
        this.callback = callback;
    }

    /**
     * setContentView comes first because initViews looks up views in that layout. initViews must
     * in turn run before the insets listener, which uses titleBar.
     */
    private void setupWindow(Context context) {
        // 窗口布局样式
        setContentView(R.layout.wa_sdk_layout_web_dialog);
        // 窗口大小和位置：窗口居中，尺寸填满
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
        // 页面元素初始化
        initViews();
        // 设置窗口状态，状态栏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, the cutout mode is set to always, letting content lay out
            // into the display cutout.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        WAUiUtils.setInsetsFullScreen(getWindow(), (left, topMargin, right, bottom) -> {
            // Only one adjustment applies. A top inset moves the title bar down by a top margin
            // and side insets are then ignored; with no top inset, the left and right insets
            // become side padding. For example, (0, 80, 0, 0) gives a top margin of 80, and (120,
            // 0, 0, 0) gives left padding of 120. The cast below needs titleBar to sit in a
            // LinearLayout.
            if (topMargin > 0) {
                LogUtil.w(SdkConstants.sdkTag, "WebDialog", "set margin top:" + topMargin);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                lp.topMargin = topMargin;
                titleBar.setLayoutParams(lp);
            } else if (left > 0 || right > 0) {
                titleBar.setPadding(left, 0, right, 0);
            }
        });
    }


    private void initViews() {
        titleBar = findViewById(R.id.wa_titlebar);
        titleView = findViewById(R.id.wa_ghgp_title_recharge);

        webView = findViewById(R.id.webview);
        WebSettings webSetting = webView.getSettings();
        // 设置支持JavaScript
        webSetting.setJavaScriptEnabled(true);
        // 设置此属性，可任意比例缩放
        webSetting.setUseWideViewPort(true);
        // 设置是否使用预览模式加载界面
        webSetting.setLoadWithOverviewMode(true);
        // 自适应屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 设置支持屏幕缩放
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // 设置WebView接口回调
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 页面跳转拦截
             * @param view WebView
             * @param url 跳转地址
             * @return 返回false
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps each link inside this same WebView instead of handing it to another app.
                view.loadUrl(url);
                return false;
            }

        });
        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible while progress is below 100 and hidden at 100. The field is
                // read when progress arrives, after initViews has assigned it further down.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });

        closeButton = findViewById(R.id.img_close);
        // 点击关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls onCancel if a callback was set.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        progressBar = findViewById(R.id.pb_pay_progress);
        // Matches the 0–100 range that onProgressChanged delivers.
        progressBar.setMax(100);
    }

    /**
     * 传入字符串内容，显示webView的loading界面
     *
     * @param context 上下文
     * @param title   标题
     * @param url     地址
     */
    public static void open(Context context, String title, String url) {
        // Each call builds a new dialog, so repeated calls open separate windows.
        WebDialog dialog = new WebDialog(context);
        dialog.showUrl(title, url);
    }

    /**
     * 传入字符串内容，显示webView的loading界面
     */
    public void showUrl(String title, String url) {
        this.titleView.setText(title);
        // The URL starts loading before show, so the progress bar may already be moving when the
        // dialog appears.
        this.webView.loadUrl(url);
        show();
    }

}
