/*
 * Extends the core main activity with this app's screens. It maps numeric fragment ids, string
 * ids, deep-link host names and API feed types onto event, planner, venue and rewards fragments,
 * and passes anything it does not recognise to the base class. The string and API lookups call
 * getFragmentFromID with ids 18 or 19, and host names resolve to ids 28, 34 or 36. As the
 * EventlistHost, it also opens the event detail screen when a list item is clicked.
 */
package com.symenix.android.events.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.fragment.EventListFragment;
import com.symenix.android.event.schedule.fragment.EventListRecycleFragment;
import com.symenix.android.event.schedule.fragment.ScheduleListFragment;
import com.symenix.android.event.schedule.iface.EventlistHost;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.fragment.EventFeedListFragment;
import com.symenix.android.events.fragment.ExhibitorFeedFragment;
import com.symenix.android.events.fragment.MyPlannerListFragment;
import com.symenix.android.events.fragment.cuisine.CuisineFragment;
import com.symenix.android.events.fragment.cuisine.EventScheduleFeedFragment;
import com.symenix.android.events.fragment.cuisine.MyPlannerFragmentWinter;
import com.symenix.android.myrewards.fragment.RewardLandingFragment;
import com.symenix.android.myrewards.fragment.RewardsTabStripFragment;
import com.symenix.android.venueinfo.activity.VenueSectionFragment;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;
import com.melvoto.android.core.fragment.FeedTabsStripFragment;

public class EventsMainActivity extends MainActivity implements EventlistHost{
	
	// Fragment IDs handled by this app; all others go to the base class.
	@Override
    protected Fragment getFragmentFromID(int nFragId, int nAdvHeight) {
    	
		Fragment frag = null;
		// The toolbar logo is hidden for every id, and only id 33 turns it back on; the ad-area
		// check and setFragmentId run for every id, including those the base class handles.
		showToolbarLogo(false);
		validateAdsAreaInFragment(nFragId);
		setFragmentId(nFragId);
		
		
		switch(nFragId){
		case 18:
			frag = new EventFeedListFragment();
			// Ids 18, 7 and 28 pass the launching intent's extras to the fragment as arguments
			// when there are any; the other fragments start without arguments.
			if(getIntent() != null && getIntent().getExtras() != null ){
				Bundle extra = getIntent().getExtras();
				((EventFeedListFragment) frag).setArguments(extra);
			}
			break;
		case 19:
			frag = new MyPlannerListFragment();
			break;
		case 17:
			frag = new ExhibitorFeedFragment();
			break;
		case 22:
			frag = new DoverNewsFeedFragment();
			break;
		case 20:
			frag = new MyPlannerFragmentWinter();
			break;
			
		case 6:
			// Only the cuisine fragment receives the advertising height.
			frag = new CuisineFragment(nAdvHeight);
			break;	
			
		case 7:
			frag = new EventScheduleFeedFragment();
			Intent i=getIntent(); 
			if(i!=null){
				if(i.getExtras()!=null)	
				((EventScheduleFeedFragment)frag).setArguments(i.getExtras());
			}
			break;	
			
		case 34:
			frag = new EventListRecycleFragment();
			break;
			
		case 28:
			frag = new EventListFragment();
			
			Intent i1=getIntent(); 
			if(i1!=null){
				if(i1.getExtras()!=null)	
				((EventListFragment)frag).setArguments(i1.getExtras());
			}
			break;
			
		case 14:
			frag = new ScheduleListFragment();
			break;
			
		case 35:
			frag = new VenueSectionFragment();
			break;	
			
		case 33:
			showToolbarLogo(true);	
			frag = new FeedTabsStripFragment();
			break;
			
		case 36:	
			frag = new RewardsTabStripFragment();
			break;	
			
		case 37:	
			frag = new RewardLandingFragment();
			break;
			
		default:
			// Any id not listed is built by the base class.
			frag = super.getFragmentFromID(nFragId, nAdvHeight);	
		}
		
		return frag;
	}
	@Override
	protected Fragment getFragmentFromStringId(String stringId) {
		// The match ignores case, so any capitalisation of this text opens the planner, id 19.
		if(stringId.equalsIgnoreCase("MY PlANNER"))
			return getFragmentFromID(19, 0);
		else 
			return super.getFragmentFromStringId(stringId);
	}
	@Override
	protected int getFragmentIDFromHostData(String hostData) {
		// Host names match regardless of case: eventlist gives 28, eventlist_recycle gives 34 and
		// myrewards gives 36.
		if(hostData.equalsIgnoreCase("eventlist")){
			return 28;
		}
		else if(hostData.equalsIgnoreCase("eventlist_recycle")){
			return 34;
		}else if (hostData.equalsIgnoreCase("myrewards")) {
			return 36;
		}
		else {
			return super.getFragmentIDFromHostData(hostData );
		}
	}

	@Override
	 protected Fragment getFragmentFromApiType(String apiData,int apiCategory,String title, String feedColor){
		// Only category 1 with non-empty data is mapped here, regardless of case: SCHEDULE or
		// SCHEDULE_eca opens the event feed list, id 18, and My_Planner opens id 19. Every other
		// pair, including an unmatched name in category 1, goes to the base class.
		if (!TextUtils.isEmpty(apiData) && apiCategory == 1){
			if(apiData.equalsIgnoreCase("SCHEDULE") || apiData.equalsIgnoreCase("SCHEDULE_eca")){
				return getFragmentFromID(18, 0);
			}else if(apiData.equalsIgnoreCase("My_Planner")){
				return getFragmentFromID(19, 0);
			}
		}
		return super.getFragmentFromApiType(apiData, apiCategory,title, feedColor);
	}
	
	@Override
	public void onEventClicked(Intent intentFormap) {
		  try{
			  // Copies all extras from the clicked item's intent onto an explicit EventActivity
			  // intent, then plays the right-to-left slide; any failure, such as a null intent, is
			  // only logged.
			  Intent intent = new Intent(this, EventActivity.class);
	          Bundle b = intentFormap.getExtras();
	          if (b!=null)
	        	  intent.putExtras(b);
	          startActivity(intent);
	          TransitionHelper.Instance.activitySlideRightToLeft(this);
	      }catch(Exception e){
	    	  Logger.logException(e);
	      }

		
	}
	
}
