package com.garnelix.logiux.newjackcity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IWebViewPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.WebViewPresenter;
import com.garnelix.logiux.newjackcity.view.IWebView;

/**
 * Shows a web page (support, troubleshooting, privacy policy, a bundled license file) inside the
 * app. Links stay in the page, and Back goes back through the visited pages before leaving.
 */
public class WebViewFragment extends NJCFragment<IWebViewPresenter> implements IWebView {

    private static final String ARG_URL = "url";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * A null url throws here, so the fragment always has a page to load.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, Preconditions.checkNotNull(url));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IWebViewPresenter createPresenter() {
        return new WebViewPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = rootView.findViewById(R.id.webView);
        mProgressBar = rootView.findViewById(R.id.webViewProgress);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Each new view (also after coming back from the back stack) loads the page again.
        mWebView.loadUrl(getArguments().getString(ARG_URL));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
