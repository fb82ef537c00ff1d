package com.melvoto.android.core.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.sal.ServiceHelper;

/**
 * Shows a web page (a URL or an HTML string) with a control bar to go back, forward, reload or
 * open the page in the browser. The settings are made before the fragment is shown; the page
 * loads once the hosting activity is created.
 */
public class WebViewFragment extends BaseFragment {

    private static final int NO_ORIENTATION = -100;

    private WebView mWebView;
    private View mProgress;
    private View mControlBar;

    private String mUrl;
    private String mData;
    private boolean mBindAds;
    private boolean mForkOnUrlOverride;
    private boolean mUsePageTitle;
    private boolean mControlBarsVisible = true;
    private boolean mUseViewPort;
    private boolean mUseHeaders;
    private boolean mShouldHideProgress;
    private int mOrientation = NO_ORIENTATION;
    private int mPreviousOrientation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mWebView = (WebView) view.findViewById(R.id.webView);
        mProgress = view.findViewById(R.id.progressWebView);
        mControlBar = view.findViewById(R.id.webControlBar);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(mUseViewPort);
        settings.setLoadWithOverviewMode(mUseViewPort);
        mWebView.setWebViewClient(new PageClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mUsePageTitle && isAdded() && !TextUtils.isEmpty(title)) {
                    getActivity().setTitle(title);
                }
            }
        });

        view.findViewById(R.id.btnWebBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        view.findViewById(R.id.btnWebForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
        view.findViewById(R.id.btnWebRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        view.findViewById(R.id.btnWebBrowser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInBrowser(mWebView.getUrl());
            }
        });
        mControlBar.setVisibility(mControlBarsVisible ? View.VISIBLE : View.GONE);

        if (mBindAds) {
            GlobalAdManager.INSTANCE.bindAd(GlobalAdManager.INSTANCE.WEBVIEW_ACTIVITY, getActivity(),
                    (LinearLayout) view.findViewById(R.id.adParentLayout), null, null, null);
        }

        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (!TextUtils.isEmpty(mUrl)) {
            if (mUseHeaders) {
                mWebView.loadUrl(mUrl, ServiceHelper.getAuthHeaders());
            } else {
                mWebView.loadUrl(mUrl);
            }
        } else if (mData != null) {
            mWebView.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOrientation != NO_ORIENTATION) {
            mPreviousOrientation = getActivity().getRequestedOrientation();
            getActivity().setRequestedOrientation(mOrientation);
        }
    }

    @Override
    public void onPause() {
        if (mOrientation != NO_ORIENTATION) {
            getActivity().setRequestedOrientation(mPreviousOrientation);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * HTML shown when no URL is set.
     */
    public void setData(String data) {
        mData = data;
    }

    /**
     * Shows the web view banner ad under the page.
     */
    public void bindAds() {
        mBindAds = true;
    }

    /**
     * Links followed from the page open in the browser instead of in this view.
     */
    public void forkOnUrlOverride() {
        mForkOnUrlOverride = true;
    }

    /**
     * @param usePageTitle true to show the page's title as the activity title
     */
    public void setTitle(boolean usePageTitle) {
        mUsePageTitle = usePageTitle;
    }

    public void setControlBarsVisiblity(boolean visible) {
        mControlBarsVisible = visible;
        if (mControlBar != null) {
            mControlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param useViewPort true to lay the page out by its viewport meta tag, zoomed out to fit
     */
    public void setViewPort(boolean useViewPort) {
        mUseViewPort = useViewPort;
    }

    /**
     * @param useHeaders true to send the user's auth token with the page request
     */
    public void shouldUserHeaders(boolean useHeaders) {
        mUseHeaders = useHeaders;
    }

    /**
     * @param orientation "portrait", "landscape" or "sensor": the screen orientation while the page
     *                    is shown
     */
    public void setOrientation(String orientation) {
        if ("portrait".equalsIgnoreCase(orientation)) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equalsIgnoreCase(orientation)) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
    }

    /**
     * @param rotate true to let the screen turn with the device while the page is shown
     */
    public void manageOrientation(boolean rotate) {
        if (rotate) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
    }

    public void setShouldHideProgress(boolean hideProgress) {
        mShouldHideProgress = hideProgress;
    }

    /**
     * @return true when the page went back in its own history, false when the host should go back
     */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void openInBrowser(String url) {
        if (TextUtils.isEmpty(url) || !isAdded()) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.e(String.format("Error - no browser for %s", url));
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mForkOnUrlOverride) {
                openInBrowser(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!mShouldHideProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgress.setVisibility(View.GONE);
        }
    }
}
