/*
 * Places a sponsor text label beside an ad view inside a RelativeLayout, following the remotely
 * loaded sponsor entry for a screen. bindSponsorLabel picks the entry whose app target matches the
 * place. It hides the label when the entry, its text or its position is missing, or when either
 * one is NONE. Otherwise it adds a centering rule to both views and a placement rule to one of
 * them, then sets the text. The small helpers each turn the position flags into one choice: which
 * params, which view, which anchor ID and which rule verb.
 */
package com.melvoto.android.core.bll;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symenix.android.base.interfaces.RemoteAdHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.config.RemoteAdConfig;
import com.melvoto.android.core.config.RemoteAdConfigLoader;

public enum RemoteSponsorManager {
    INS;
    /**
     * Values for sponsorPlace; any other value finds no entry, so the label is hidden.
     */
    public static final int LAUNCH = 1;
    public static final int MORE_MENU = 2;


    /**
     * Both views must sit in a RelativeLayout, since their layout params are cast. For LEFT the ad
     * view goes RIGHT_OF the sponsor, and for TOP the ad view goes BELOW it; for RIGHT and BOTTOM
     * the sponsor goes RIGHT_OF or BELOW the ad. Any other position is placed like BOTTOM but
     * centered vertically.
     */
    public void bindSponsorLabel(int sponsorPlace, int adViewId, int sponsorViewId, View adView, TextView sponsorView) {

        RemoteAdConfig.RemoteSponsorConfig[] dataConfig = RemoteAdConfigLoader.INSTANCE.getRemoteSponsorConfig();
        if(dataConfig==null){
            Logger.d("No Remote Sponsor config found");
            return;
        }
        RemoteAdConfig.RemoteSponsorConfig mConfig = getSponsorConfig(dataConfig, sponsorPlace);
        if(mConfig == null|| TextUtils.isEmpty(mConfig.getText())||TextUtils.isEmpty(mConfig.getPosition())){
            sponsorView.setVisibility(View.GONE);

            return;
        }


        String pos = mConfig.getPosition();
        if (TextUtils.isEmpty(pos)) {
            sponsorView.setVisibility(View.GONE);
            return;
        }
        // The word NONE in either the position or the text hides the label.
        if(pos.equalsIgnoreCase(RemoteAdHelper.SponsorshipPos.NONE.toString())||mConfig.getText().equalsIgnoreCase(RemoteAdHelper.SponsorshipPos.NONE.toString())){
            sponsorView.setVisibility(View.GONE);
            return;
        }

        boolean isLeftPos = pos.equalsIgnoreCase(RemoteAdHelper.SponsorshipPos.LEFT.toString());
        boolean isRightPos = pos.equalsIgnoreCase(RemoteAdHelper.SponsorshipPos.RIGHT.toString());
        boolean isTopPos = pos.equalsIgnoreCase(RemoteAdHelper.SponsorshipPos.TOP.toString());
        boolean isBottomPos = pos.equalsIgnoreCase(RemoteAdHelper.SponsorshipPos.BOTTOM.toString());

        RelativeLayout.LayoutParams sponsorViewLayoutParams = (RelativeLayout.LayoutParams) sponsorView.getLayoutParams();
        RelativeLayout.LayoutParams adViewViewLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();


        int gravity = getVerbForGravity(isLeftPos, isTopPos, isRightPos, isBottomPos);
        // addRule changes the params objects the views already hold, so the centering applies to
        // both views.
        sponsorViewLayoutParams.addRule(gravity);
        adViewViewLayoutParams.addRule(gravity);


        RelativeLayout.LayoutParams params = getParamsForAlignmentView(isLeftPos, isTopPos, adViewViewLayoutParams, sponsorViewLayoutParams);
        int toBy = getRelativeViewId(isLeftPos, isTopPos, adViewId, sponsorViewId);
        params.addRule(getVerbForPos(isLeftPos, isTopPos, isRightPos, isBottomPos), toBy);


        View targetView = getViewToApplyParam(isLeftPos,isTopPos,adView,sponsorView);
        // Setting the params on the view that moves makes the layout pick up the changed rules.
        targetView.setLayoutParams(params);
        sponsorView.setText(mConfig.getText());
    }

    private RemoteAdConfig.RemoteSponsorConfig getSponsorConfig(RemoteAdConfig.RemoteSponsorConfig[] dataConfig, int sponsorPlace) {
        String adTarget=null;
        switch (sponsorPlace) {
            case LAUNCH:
                adTarget = RemoteAdHelper.AppTarget.LAUNCH.toString();
                break;

            case MORE_MENU:
                adTarget = RemoteAdHelper.AppTarget.MENU.toString();
                break;
        }
        // Matching ignores case and the first matching entry wins. An unknown place leaves
        // adTarget null, so the loop is skipped and null is returned.
        if(!TextUtils.isEmpty(adTarget))
        for (int i = 0; i < dataConfig.length; i++) {
            if (!TextUtils.isEmpty(dataConfig[i].getAppTarget()) && dataConfig[i].getAppTarget().equalsIgnoreCase(adTarget)) {
                return dataConfig[i];
            }
        }
        return null;
    }

    private RelativeLayout.LayoutParams getParamsForAlignmentView(boolean isLeftPos, boolean isTopPos, RelativeLayout.LayoutParams adViewParams, RelativeLayout.LayoutParams sponsorViewParams) {
        return isTopPos || isLeftPos ? adViewParams : sponsorViewParams;
    }

    private View getViewToApplyParam(boolean isLeftPos,boolean isTopPos,View adView,View sponsorView){
        return isLeftPos || isTopPos ? adView : sponsorView;
    }

    private int getRelativeViewId(boolean isLeftPos, boolean isTopPos, int adViewId, int sponsorViewId) {
        return isLeftPos || isTopPos ? sponsorViewId : adViewId;
    }

    /**
     * Side positions use RIGHT_OF and vertical ones use BELOW; an unknown position falls back to
     * BELOW.
     */
    private int getVerbForPos(boolean isLeftPos, boolean isTopPos, boolean isRightPos, boolean isBottomPos) {
        int verb;
        if (isLeftPos || isRightPos) {
            verb = RelativeLayout.RIGHT_OF;
        } else if (isTopPos || isBottomPos) {
            verb = RelativeLayout.BELOW;
        } else {
            verb = RelativeLayout.BELOW;
        }
        return verb;
    }

    /**
     * Side positions center vertically and vertical positions center horizontally; an unknown
     * position centers vertically.
     */
    private int getVerbForGravity(boolean isLeftPos, boolean isTopPos, boolean isRightPos, boolean isBottomPos) {
        int verb;
        if (isLeftPos || isRightPos) {
            verb = RelativeLayout.CENTER_VERTICAL;
        } else if (isTopPos || isBottomPos) {
            verb = RelativeLayout.CENTER_HORIZONTAL;
        } else {
            verb = RelativeLayout.CENTER_VERTICAL;
        }
        return verb;
    }


}
