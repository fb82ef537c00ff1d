/*
 * Builds an athlete or driver profile as a vertical list of title/value rows, appending one
 * inflated row_profile_data view to contentLayout per non-empty field. The data comes from the
 * host AtheleteDetailActivity. TalentFeedManager's type picks the field set: type 1 gets driver
 * fields and any other value gets athlete fields. Within the athlete set, a rebel-spirit athlete
 * shows only the major instead of hometown, school, experience and season news. Rows appear in
 * call order because each is appended at the current child count.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.fragment.BaseFragment;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.bll.TalentFeedManager;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

public class AtheleteProfileFragment extends BaseFragment {

    private LinearLayout contentLayout;

    public AtheleteProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_athelete_profile, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // contentLayout must be assigned before binding, because every row is appended to it.
        contentLayout = (LinearLayout) getView().findViewById(R.id.contentLayout);
        bindDataToViews();
    }

    private void bindDataToViews() {
        // profileData is used without a null check, so the host activity must supply a profile.
        TalentPojo profileData = ((AtheleteDetailActivity)getActivity()).getProfileData();
        switch(TalentFeedManager.getInstance().getType()){
            case 1:
                bindDriverDataType1(profileData);
                break;
            default:
                // Athlete data binding
                bindDefaultDataType0(profileData);
                break;
        }
    }

    private void bindDriverDataType1(TalentPojo profileData){
        bindFeild(getString(R.string.athelete_profile_rank), profileData.getRank(), null);
        bindFeild(getString(R.string.athelete_profile_hometown), profileData.getHometown(), null);
        bindFeild(getString(R.string.athelete_profile_car_number), profileData.getCarNumber(), null);
        bindFeild(getString(R.string.athelete_profile_team_name), profileData.getTeamName(), null);
        bindFeild(getString(R.string.athelete_profile_car_name), profileData.getCarName(), null);
        bindDescriptionFeild(profileData);
    }

    private void bindDescriptionFeild(TalentPojo profileData){
        if(!TextUtils.isEmpty(profileData.getDescription())) {
            // The heading text starts with a newline to leave a blank line above it and is bolded
            // across its full length. It is then bound as a title-less row, followed by the
            // description itself as a second title-less row.
            final SpannableString descSpannableString = new SpannableString("\n" + getString(R.string.athelete_profile_bio_name));
            descSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    descSpannableString.length(), 0);
            bindFeild(null, profileData.getDescription(), descSpannableString);
            bindFeild(null, profileData.getDescription(), null);
        }
    }
    private void bindDefaultDataType0(TalentPojo profileData){
        final boolean isRebelSpirit = ((AtheleteDetailActivity)getActivity()).isRebelSpiritAthelete();
        if(isRebelSpirit) {
            bindFeild(getString(R.string.athelete_profile_major), profileData.getMajor(), null);
        } else {
            bindFeild(getString(R.string.athelete_profile_hometown), profileData.getHometown(), null);
            bindFeild(getString(R.string.athelete_profile_high_school), profileData.getHighSchool(), null);
            bindFeild(getString(R.string.athelete_profile_experience), profileData.getExperience(), null);
            bindFeild(getString(R.string.athelete_profile_season_news), profileData.getSeasonNews(), null);
        }
        // Both branches end with the personal info and past info rows, in that order.
        bindFeild(getString(R.string.athelete_profile_personal_info), profileData.getDescription(), null);
        bindFeild(getString(R.string.athelete_profile_past_info), profileData.getPastInfo(), null);
    }

    /**
     * A non-null spannable wins: it fills the description text and hides the title, and header and
     * headerValue are ignored. Otherwise a row is added only for a non-empty headerValue, with the
     * title hidden when header is null or empty. For example, (null, "Bio", null) adds one row
     * without a title, and ("Rank", "", null) adds nothing.
     */
    private void bindFeild(final String header, final String headerValue, final SpannableString spannableHeaderValue){
        if(!TextUtils.isEmpty(headerValue) || (spannableHeaderValue != null)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data,
                    null);
            TextView titleTxtView = ((TextView) view.findViewById(R.id.txt_title));
            if(spannableHeaderValue != null){
                ((TextView) view.findViewById(R.id.txt_description)).setText(spannableHeaderValue);
                titleTxtView.setVisibility(View.GONE);
                contentLayout.addView(view,contentLayout.getChildCount());
            }
            else if(!TextUtils.isEmpty(headerValue)) {
                if (TextUtils.isEmpty(header)) {
                    titleTxtView.setVisibility(View.GONE);
                } else {
                    titleTxtView.setText(TextUtils.isEmpty(header) ? "" : header);
                }
                ((TextView) view.findViewById(R.id.txt_description)).setText(TextUtils.isEmpty(headerValue) ? "" : headerValue);
                contentLayout.addView(view,contentLayout.getChildCount());
            }
        }
    }

}
