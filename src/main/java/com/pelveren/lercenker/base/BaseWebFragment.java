/*
 * Base fragment that inflates a web page layout with a title bar and a back button, configures a
 * WebView, and then hands page loading to the subclass through initWebContent. onCreateView builds
 * the WebView in code, adds it to the content layout, applies the settings and resets the title,
 * all before calling initWebContent, so subclasses can use webView and setTitle there. onDestroy
 * detaches the same WebView and tears it down.
 */
package com.pelveren.lercenker.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;

public abstract class BaseWebFragment extends Fragment implements View.OnClickListener {

    public WebView webView;
    public AppCompatTextView titleTV;

    private RelativeLayout contentLayout;

    /**
     * Must run after webView is created in onCreateView. It enables JavaScript and zoom with the
     * on-screen controls hidden, and it fits wide pages to the screen by combining the wide
     * viewport with overview mode.
     */
    private void setWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // A local page may load, but its script reaches neither other files nor other origins.
        WebSettings settings = webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        contentLayout = view.findViewById(R.id.rl_web_content);

        // A WebView needs a Context; if getContext() returns null, webView stays null.
        if (getContext() != null) {
            webView = new WebView(getContext());
        }
        contentLayout.addView(webView);

        ImageView backIV;
        titleTV = view.findViewById(R.id.tv_file_header_title);
        backIV = view.findViewById(R.id.iv_web_back);
        // The fragment itself handles taps on the back icon; see onClick.
        backIV.setOnClickListener(this);

        setWebView();

        // This runs before initWebContent, so a title set there stays.
        setTitle("");
        // Called last so that subclasses see a configured webView and a ready titleTV.
        initWebContent();

        return view;
    }

    public abstract void initWebContent();

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Any tap on a view registered to this listener, here the back icon, is passed to the host
        // activity as a back press.
        requireActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // WebView.destroy() expects the view to be detached from the view tree, so removal
            // comes before the teardown calls.
            contentLayout.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroyDrawingCache();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
