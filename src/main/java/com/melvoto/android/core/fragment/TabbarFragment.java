package com.melvoto.android.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;

/**
 * The main screen's tab bar: one tab per entry of main_activity_tabs, labelled by
 * main_activity_title_for_tabs. A tap selects the tab and tells the host, which shows the tab's
 * screen.
 */
public class TabbarFragment extends QuickReturnFragment implements View.OnClickListener {

    /**
     * The activity that shows the screen of a tapped tab.
     */
    public interface TabbarHost {
        void onTabClicked(View view, int index);
    }

    private static final String mLogTag = "TABBAR";

    private TabbarHost mHost;
    private LinearLayout mTabs;
    private int mActiveTab;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TabbarHost) {
            mHost = (TabbarHost) context;
        } else {
            Logger.w(mLogTag, "Host Activity must implement TabbarHost to use the tab bar");
        }
    }

    @Override
    public void onDetach() {
        mHost = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabbar, container, false);
        mTabs = (LinearLayout) view.findViewById(R.id.tabbarTabs);
        int count = getResources().getIntArray(R.array.main_activity_tabs).length;
        String[] titles = getResources().getStringArray(R.array.main_activity_title_for_tabs);
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.tabbar_item, mTabs, false);
            tab.setText(i < titles.length ? titles[i] : "");
            tab.setTag(i);
            tab.setOnClickListener(this);
            mTabs.addView(tab);
        }
        updateTabs();
        return view;
    }

    @Override
    public void onDestroyView() {
        mTabs = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        setActiveTab(index);
        if (mHost != null) {
            mHost.onTabClicked(v, index);
        }
    }

    /**
     * Shows the tab at index as the selected one, without telling the host.
     */
    public void setActiveTab(int index) {
        mActiveTab = index;
        updateTabs();
    }

    /**
     * @return the height of the bar in pixels, 0 before it is laid out
     */
    public int getHeight() {
        return getView() == null ? 0 : getView().getHeight();
    }

    private void updateTabs() {
        if (mTabs != null) {
            for (int i = 0; i < mTabs.getChildCount(); i++) {
                mTabs.getChildAt(i).setSelected(i == mActiveTab);
            }
        }
    }
}
