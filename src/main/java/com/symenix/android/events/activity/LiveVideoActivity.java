/*
 * Shows a live video page whose play button hands a video URL to any app that handles VIEW intents
 * for mp4 content. The URL comes from the LiveVideoFeedUrl config value, with a built-in fallback
 * when that value is null or empty. The layout's own VideoView is hidden rather than used. Up
 * navigation goes to the LIVE VIDEO deep link under the configured app scheme.
 */
package com.symenix.android.events.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;

public class LiveVideoActivity extends BaseActivity {

	
	private VideoView videoView;
	private LinearLayout PlayViewButton;
	private static final String MOVIE_URI = "http://media.example/nyfw_video.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.live_video_page);	
		
		final LinearLayout PlayViewButton=(LinearLayout)findViewById(R.id.PlayViewButton);
		final VideoView videoView =(VideoView) findViewById(R.id.videoView);
		// The embedded player is hidden, and playback happens outside this activity.
		videoView.setVisibility(View.GONE);
		PlayViewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The config is read again on each click, so a changed value applies to the next
				// press.
				String videoUrl = getVideoUrl();
				// A null or empty config value falls back to MOVIE_URI, and the data is always
				// declared as video/mp4.
				intent.setDataAndType(Uri.parse(videoUrl != null && videoUrl.length() > 0 ? videoUrl : MOVIE_URI), "video/mp4");
				clickedView.getContext().startActivity(intent);
				 // The slide transition runs on this activity once the external player has been
				 // launched.
				 TransitionHelper.Instance.activitySlideRightToLeft(LiveVideoActivity.this);

			}
		});
					
		
		getVideoUrl();
		
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            try {
	                Intent upIntent = NavUtils.getParentActivityIntent(this);
	                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                } else {
	                	// When no parent activity is declared, a plain VIEW intent carries the
	                	// deep link.
	                	if (upIntent == null) {
	                		upIntent = new Intent(Intent.ACTION_VIEW);
	                	}

	                	// Targets the LIVE VIDEO path under the app scheme; the string, space
	                	// included, is passed to Uri.parse unchanged.
	                	upIntent.setData(Uri.parse(String.format("%s://LIVE VIDEO", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
	                	NavUtils.navigateUpTo(this, upIntent);
	                }
	                // Returns true on both branches, so the home press is consumed even when no
	                // navigation happens.
	                return true;
	            } catch (Exception e) {
	                    Logger.logException(e);
	            }
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the configured live video URL, which may be null or empty; callers must handle both.
	 */
	private String getVideoUrl() {
		 
		return Config.Instance.getConfigStrVal(ConfigValue.LiveVideoFeedUrl) ;
	}

	
}
