/*
 * Shows a sport's stats pages in one web view: the team page always, and a second tab for the
 * player page when a player URL is set. Both URLs are read only in onCreateView, so the setters
 * must be called before the view is created. Tab taps swap the URL loaded into the same web view
 * rather than keeping a page per tab.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvoto.android.core.R;
import com.symenix.android.base.fragment.BaseFragment;

/**
 * The stats pages of a sport: the team stats page and, when set, the player stats page, one tab
 * each, shown in a web view.
 */
public class SportsStatsFragment extends BaseFragment {

    private String mStatsUrl;
    private String mPlayerUrl;
    private WebView mWebView;

    public void setStatsUrl(String statsUrl) {
        mStatsUrl = statsUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        mPlayerUrl = playerUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_stats, container, false);
        mWebView = (WebView) view.findViewById(R.id.statsWebView);
        // Setting a plain WebViewClient keeps link taps loading inside this web view instead of
        // handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        TabLayout tabs = (TabLayout) view.findViewById(R.id.statsTabs);
        // With no player page there is nothing to switch to, so the tab strip is hidden and only
        // the team page is shown.
        if (TextUtils.isEmpty(mPlayerUrl)) {
            tabs.setVisibility(View.GONE);
        } else {
            tabs.addTab(tabs.newTab().setText(R.string.team_stats));
            tabs.addTab(tabs.newTab().setText(R.string.player_stats));
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 is the team tab, since it is added first; any other position is
                    // the player tab.
                    load(tab.getPosition() == 0 ? mStatsUrl : mPlayerUrl);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        // The listener is registered after the tabs are added, so the first tab's automatic
        // selection reaches no one; this call shows the team page at start.
        load(mStatsUrl);
        return view;
    }

    private void load(String url) {
        // A null or empty URL leaves the web view showing whatever it had.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
