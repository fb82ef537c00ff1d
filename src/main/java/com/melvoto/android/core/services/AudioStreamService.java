/*
 * Streams live audio from a URL inside a bound service and offers three sets of controls: a
 * floating overlay icon, a foreground notification, and audio-focus and connectivity handling. A
 * client binds through the binder, calls setAudioStreamURL (which also supplies the Context used
 * for toasts, dp conversion and audio focus), then initAudioStream, which draws the overlay and
 * starts an asynchronous prepare. onPrepared starts playback, arms the 15-second analytics timer
 * and posts the notification. Play and pause requests from taps, notification buttons, focus loss
 * and network loss all pass through playOrPauseAudio, which keeps the icon, ripple, notification
 * and shared listen-live data in step. stopAudioService tears everything down.
 */
package com.melvoto.android.core.services;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.service.ServiceBase;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;

import java.io.IOException;

public class AudioStreamService extends ServiceBase implements MediaPlayer.OnPreparedListener {
	
	/**
	 * Actions arriving through onStartCommand (mute, unmute, stop foreground) or through the
	 * registered receiver (add or remove floating icon, connectivity change).
	 */
	public static final String STOP_FOREGROUND_ACTION = "com.symenix.audioservice.action.stopforeground";
	public static final String START_FOREGROUND_ACTION = "com.symenix.audioservice.action.startforeground";
	public static final String MAIN_ACTION = "com.symenix.audioservice.action.main";
	public static final String MUTE_ACTION = "com.symenix.audioservice.action.mute";
	public static final String UNMUTE_ACTION = "com.symenix.audioservice.action.unmute";
	public static final String ADD_FLOATING_ICON = "com.symenix.audioservice.action.addfloatingicon";
	public static final String REMOVE_FLOATING_ICON ="com.symenix.audioservice.action.removefloatingicon";
	/**
	 * Action of the local broadcast sent by sendResult; the constants after it are the extra keys
	 * that broadcast carries.
	 */
	public static final String PLAY_PAUSE_STOP_RESULT = "com.symenix.audioservice.action.REQUEST_PROCESSED";
	public static final String RUNNING_GAME_ID = "com.symenix.audioservice.action.RUNNING_GAME_ID";
	public static final String RUNNING_STREAM_URL = "com.symenix.audioservice.action.RUNNING_STREAM_URL";
	public static final String PLAYING_STATUS = "com.symenix.audioservice.action.playing_status";
	public static final String PLAY_AND_PAUSE = "com.symenix.audioservice.action.play_and_pause_case";
	public static final String NETWORK_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Records whether playback should be playing once the stream is prepared again after a network
	 * loss; onPrepared pauses at once when this is false.
	 */
	boolean inPlayState = true;
	/**
	 * Set when connectivity drops while a player exists, and cleared after the stream is restarted
	 * on reconnection, so a restart happens once per loss.
	 */
	boolean networkLost = false;
	
	String audioStreamURL;
	String sportType;
	String sportName;
	String opponentTeamAbb;
	public ObjectAnimator flip_animation;
	Animation rippleAnim;
	
	MediaPlayer mediaPlayer;
	/**
	 * True from onPrepared until stopAudioStream; it stops initAudioStream from restarting a live
	 * stream and gates taps and overlay re-adding.
	 */
	public boolean isRunning;
	private AudioManager audioManager;
	
	/**
	 * Tracks whether floatingView is currently attached to the window manager, so addView and
	 * removeView are not repeated on the same view.
	 */
	public boolean floatingViewAdded;
	private View floatingView;
	private WindowManager windowManager;
	private ImageView ripple_background;
	private ImageView audio_icon;
	private RelativeLayout click_view;
	
	/**
	 * Set by a long press; while it is true, ACTION_MOVE drags the overlay and flings are ignored.
	 * It is cleared on the next down or up event.
	 */
	private boolean onLongPressed = false;
	private Vibrator vib;
	private GestureDetector gestureScanner;
	/**
	 * Chooses the overlay window type: system-alert when true, toast otherwise.
	 */
	public boolean isAudioIconInteractive;
	private boolean receiverRegistered;
	
	Handler handler = new Handler();
	/**
	 * refreshCount counts timer ticks since playback last started, so refreshCount *
	 * refreshInterval gives the elapsed milliseconds reported to analytics.
	 */
	int refreshInterval = 15000;
	int refreshCount = 0;
	
	/**
	 * Supplied by the caller in setAudioStreamURL, not by the service itself; toasts, dpToPx, the
	 * flip animator and the audio manager all use it.
	 */
	Context ctx;
	
	RemoteViews views;
	Notification audio_notification;
	private NotificationManager mNotificationManager;
	/**
	 * The same id is used for startForeground and for every later notify, so each update replaces
	 * the one ongoing notification.
	 */
	private static final int FOREGROUND_SERVICE=101; 
	String title,subTitle;
	
	private final IBinder audioBinder = new AudioStreamServiceBinder();
	
	
	LocalBroadcastManager broadcaster;
	
	/**
	 * Reschedules itself after each analytics event, so it keeps firing until removeCallbacks runs
	 * in the pause path or in stopAudioStream.
	 */
	private Runnable runnable = new Runnable (){
		@Override public void run() {
			// Repeat task after every 15s
			repeatedGoogleEvent();
			handler.postDelayed(runnable, refreshInterval);
		}
	};
	
	/**
	 * Returns the live service instance, so bound clients call its public methods directly on the
	 * same process.
	 */
	public class AudioStreamServiceBinder extends Binder{
		public AudioStreamService getService(){
			return AudioStreamService.this;
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return this.audioBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}

	
	@Override
	public void onCreate() {
		// The broadcaster is created here so that sendResult can be called from any later path.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
    /**
     * True only when an active network exists and reports itself connected; having no active
     * network yields false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
           return true;
        }
        return false;
    }
	
	
	/**
	 * Builds the custom notification layout, points its buttons at this service's own actions, and
	 * promotes the service to the foreground. It is first called from onPrepared, so views stays
	 * null until a stream has prepared, which is why callers check views before updating it.
	 */
	private void showNotification(){

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		views= new RemoteViews(getPackageName(),R.layout.audio_notification_bar);
		views.setViewVisibility(R.id.audio_bar_icon,View.VISIBLE);
		views.setViewVisibility(R.id.audio_bar_album_art,View.GONE);
		
		Intent notificationIntent = new Intent(this, BaseActivity.class);
		notificationIntent.setAction(MAIN_ACTION);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent= PendingIntent.getActivity(this, 0,notificationIntent, 0);


		Intent muteIntent = new Intent(this, AudioStreamService.class);
		muteIntent.setAction(AudioStreamService.MUTE_ACTION);
		PendingIntent pmuteIntent=PendingIntent.getService(this, 0, muteIntent, 0);

		Intent unmuteIntent = new Intent(this, AudioStreamService.class);
		unmuteIntent.setAction(AudioStreamService.UNMUTE_ACTION);
		PendingIntent punmuteIntent=PendingIntent.getService(this, 0, unmuteIntent, 0);

		Intent closeIntent=new Intent(this,AudioStreamService.class);
		closeIntent.setAction(AudioStreamService.STOP_FOREGROUND_ACTION);
		PendingIntent pcloseIntent=PendingIntent.getService(this, 0, closeIntent, 0);
		
		// The mute button carries UNMUTE_ACTION and the unmute button MUTE_ACTION; onStartCommand
		// sends both to playOrPauseAudio, so either button simply toggles playback.
		views.setOnClickPendingIntent(R.id.audio_bar_mute,punmuteIntent );
		views.setOnClickPendingIntent(R.id.audio_bar_unmute,pmuteIntent );
		views.setOnClickPendingIntent(R.id.audio_bar_collapse, pcloseIntent);
		views.setTextViewText(R.id.audio_bar_track_name, title);
		views.setTextViewText(R.id.audio_bar_artist_name, subTitle);
		
		// Notification.Builder.build() exists from API 16; older platforms use the equivalent
		// getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			audio_notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.build();
		} else {
			audio_notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.getNotification();
		}		
		// The RemoteViews layout replaces the standard content. FLAG_ONGOING_EVENT keeps the
		// notification from being swiped away, and tapping it opens the base activity in a new,
		// cleared task.
		audio_notification.contentView= views;
		audio_notification.flags = Notification.FLAG_ONGOING_EVENT;
		audio_notification.contentIntent = pendingIntent;
		startForeground(FOREGROUND_SERVICE, audio_notification);

	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These are recreated on every start command. The overlay's touch listener reads
		// gestureScanner, so the service must be started, not only bound, before the icon is
		// touched.
		vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		gestureScanner = new GestureDetector(getBaseContext(), new MyGestureListener());
		
		if(intent != null && intent.getAction() != null){
			// A start-foreground request needs no work of its own; it just falls through to
			// receiver registration.
			if (intent.getAction().equals(START_FOREGROUND_ACTION)) {
				
				
			} 
			else if (intent.getAction().equals(MUTE_ACTION)||intent.getAction().equals(UNMUTE_ACTION)) {
				playOrPauseAudio();
			} 
			
			else if (intent.getAction().equals(STOP_FOREGROUND_ACTION)) {
				// Returning NOT_STICKY here, before registration, keeps the system from recreating
				// a service that was asked to close.
				stopForeground(true);
				stopAudioService();
				return START_NOT_STICKY;
			} 
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(REMOVE_FLOATING_ICON);
		filter.addAction(ADD_FLOATING_ICON);
		filter.addAction(NETWORK_CONNECTIVITY_CHANGE);
		// The receiver is registered once until stopAudioService unregisters it.
		if(!receiverRegistered){
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
		
		// Sticky, so the system may restart the service after killing it; the restart arrives with
		// a null intent, which skips every action branch.
		return START_STICKY;
	}
	

	/**
	 * Shows or hides the overlay on request and reacts to connectivity changes. Connectivity is
	 * handled only while the overlay is attached.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(REMOVE_FLOATING_ICON)){
				if(floatingView != null && floatingViewAdded){
					windowManager.removeView(floatingView);
					floatingViewAdded = false;
				}
			}else if(action.equals(ADD_FLOATING_ICON)){
				// Re-adding needs an overlay drawn before and a running stream. drawFloatingView
				// inflates a fresh view, its flip is ended at once, and the icon and ripple are
				// set from the player's actual state.
				if(floatingView != null && !floatingViewAdded){
					if(isRunning){
						drawFloatingView();
						flip_animation.end();
						boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
						audio_icon.setImageResource(playing ? R.drawable.icon_listen_stop : R.drawable.icon_listen_play);
						if(!playing){
							ripple_background.setVisibility(View.INVISIBLE);
							ripple_background.clearAnimation();
						}
					}
				}
			}
			else if(action.equals(NETWORK_CONNECTIVITY_CHANGE) && floatingViewAdded){
				// On reconnection after a loss, a new player is created and prepared
				// asynchronously. The UI and broadcast follow inPlayState right away, and
				// onPrepared later pauses the new player if inPlayState is false.
				if(isOnline(getApplicationContext())){
					if(networkLost){
						restartAudioStream();
						networkLost = false;
						if(inPlayState)	{
							sendResult(true,CoreApplication.getInstance().getListenLiveData().getRunningGameId(),true);
							audio_icon.setImageResource(R.drawable.icon_listen_stop);
							ripple_background.setVisibility(View.VISIBLE);
							ripple_background.startAnimation(rippleAnim); 	
							
							if(views != null){
								views.setViewVisibility(R.id.audio_bar_mute,View.GONE);
								views.setViewVisibility(R.id.audio_bar_unmute,View.VISIBLE);
								audio_notification.contentView= views;
								mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
							}
						}else{
							sendResult(false, CoreApplication.getInstance().getListenLiveData().getRunningGameId(),true);
							audio_icon.setImageResource(R.drawable.icon_listen_play);
							ripple_background.setVisibility(View.GONE);
							if(views != null){
								views.setViewVisibility(R.id.audio_bar_mute,View.VISIBLE);
								views.setViewVisibility(R.id.audio_bar_unmute,View.GONE);
								audio_notification.contentView= views;
								mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
							}
						}
					}
				}else{
					// On loss: if audio was playing, playback should resume later, so it is paused
					// and logged with its position in seconds (95500 ms gives 95). If it was
					// already paused and this is the first loss, it should stay paused. Later loss
					// broadcasts find the player paused and networkLost set, so inPlayState is
					// kept.
					if(mediaPlayer!=null){
						if(mediaPlayer.isPlaying()){
							inPlayState = true;
							playOrPauseAudio();
							// tracking Listen live stop if track google event flag is true
							if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
								if(title != null){
									AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Stopped", title, mediaPlayer.getCurrentPosition()/1000, "");
								}else{
									AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Stopped", "", mediaPlayer.getCurrentPosition()/1000, "");
								}
							}
						}else if(!networkLost){
							inPlayState = false;
							// tracking Listen live stop if track google event flag is true
							if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
								if(title != null){
									AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Stopped", title, 0, "");
								}else{
									AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Stopped","",0,"");
								}
							}
						}
						networkLost = true;
					}
				}
			}
		}
	};
	
	
	/**
	 * Turns overlay gestures into commands: a right swipe or a double tap closes the service, a
	 * single tap toggles playback, and a long press enables dragging.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 300;

		@Override
		public boolean onDown(MotionEvent e) {
			onLongPressed = false;
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A swipe counts only when horizontal motion dominates, exceeds 10 px and is faster
			// than 300 px/s, and only rightward motion closes. For example, 60 px right and 10 px
			// down at 500 px/s closes; the same motion leftward does nothing.
			if(!onLongPressed){
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > 10 && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								//code for removing the floating bar.
								if(mediaPlayer != null){
									if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
										AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Close Listen Live", "Swipe to dismiss controller", sportName, null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
									}
								}
								stopForeground(true);
								stopAudioService();
							}
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Toggles playback only for a running stream with connectivity; when offline it shows
			// a toast using the caller-supplied ctx.
			if(isRunning){
				if(isOnline(getApplicationContext())){
					playOrPauseAudio();
				}
				else{
					Toast.makeText(ctx, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}		
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e){
			// Vibrates for one second as feedback, then lets ACTION_MOVE in the touch listener
			// drag the overlay.
			vib.vibrate(1000);
			onLongPressed = true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			stopForeground(true);
			stopAudioService();
			return false;
		}
	}
	
	/**
	 * A permanent focus loss pauses through playOrPauseAudio, so the icon, notification and
	 * broadcast follow. Transient losses and NONE only silence the volume while playback
	 * continues, and any gain restores full volume.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (mediaPlayer != null) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					mediaPlayer.setVolume(1.0f, 1.0f);
					break;
				// A permanent loss pauses playback through playOrPauseAudio.
				case AudioManager.AUDIOFOCUS_LOSS:
					if (mediaPlayer.isPlaying()) {
						playOrPauseAudio();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					mediaPlayer.setVolume(0.0f, 0.0f);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					mediaPlayer.setVolume(0.0f, 0.0f);
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					mediaPlayer.setVolume(1.0f, 1.0f);
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					mediaPlayer.setVolume(1.0f, 1.0f);
					break;
				case AudioManager.AUDIOFOCUS_NONE:
					mediaPlayer.setVolume(0.0f, 0.0f);
					break;
				}
			} else {
				Logger.e("AUDIO_PLAYER", "Bad state - Media player is null.");
			}
		}
	};
	
	
	WindowManager.LayoutParams params;
	
	/**
	 * Builds the same window layout drawFloatingView uses, placed with its top-left corner at the
	 * given pixel position.
	 */
	private WindowManager.LayoutParams setParams(int mXPos,int mYPos){
		WindowManager.LayoutParams params;
		if(isAudioIconInteractive){
			params =new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}
		else{
			params =new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_TOAST,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.START |  Gravity.TOP;
		params.y = mYPos;
		params.x = mXPos;
		return params;
	}
	
	
	/**
	 * Method to draw the floating view for controlling audio stream.
	 */
	private void drawFloatingView(){		
		// On Android O and later, the overlay becomes interactive when the manager reports that
		// overlay permission was shown. Nothing here sets the flag back to false.
		if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){ 
			if(ListenLiveManager.getInstance().shownOverlayPermission){
				isAudioIconInteractive =true;
			}				
		}
		LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call, so the ripple, icon and click references are
		// replaced each time.
		floatingView = inflater.inflate( R.layout.floating_audio_layout, null);
		
		ripple_background = (ImageView) floatingView.findViewById(R.id.ripple_background);
		rippleAnim = AnimationUtils.loadAnimation(this, R.anim.floating_ripple_animator);
		ripple_background.startAnimation(rippleAnim);
		
		audio_icon = (ImageView) floatingView.findViewById(R.id.play_pause_icon);	

		click_view = (RelativeLayout) floatingView.findViewById(R.id.click_mask_view);
		click_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The gesture detector sees each event first. Only events it does not consume
				// reach the manual drag handling, which uses raw screen coordinates.
				if(gestureScanner.onTouchEvent(event)){
					return true;
				}	
				else{
					int X = (int) event.getRawX();
					int Y = (int) event.getRawY();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						onLongPressed = false;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						if (onLongPressed) {
							// Offsets the window by 80 px so the finger sits inside the icon; a
							// raw touch at (500, 900) places the window at (420, 820).
							params.x = X-80;
							params.y = Y-80;
							windowManager.updateViewLayout(floatingView, params);
						}
						break;
					}
					return false;
				}
			}
		});
		
		if(isAudioIconInteractive){
			params =new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			
		}
		else{
			params =new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_TOAST,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

		}
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.START |  Gravity.TOP;

		windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
	    // Places the icon near the bottom-right corner. On a 1080x1920 screen at density 2.0,
	    // dpToPx(125) is 250, so x = 980 and y = 1920 - 100 - 250 = 1570.
	    Point screen = new Point();
		windowManager.getDefaultDisplay().getSize(screen);
		params.x = screen.x-100;	
		params.y = screen.y-100-dpToPx(125);
		windowManager.addView(floatingView,params);		
		floatingViewAdded = true;
		// The flip keeps running until onPrepared ends it, marking the wait for the stream.
		flip_animation= (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flip_animation);
		flip_animation.setTarget(floatingView);
		flip_animation.start();
	}
	
	
	/**
	 * Rounds to the nearest pixel; 125 dp at density 2.75 is 343.75, which rounds to 344.
	 */
	public int dpToPx(int dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}
	
	
	/**
	 * Must run before initAudioStream and drawFloatingView, because it supplies the ctx they rely
	 * on.
	 */
	public void setAudioStreamURL(String url,Context ctx) {
		Logger.d("AUDIO_PLAYER", String.format("Setting Audio Stream URL[%s]",url == null ? "NULL" : url));
		audioStreamURL = url;
		this.ctx = ctx;
	}
	
	/**
	 * Set the configurations to display in a floating view.
	 */
	public void setGameDetails(String mSportType,String mSportName,String mOpponentTeamAbb){
		sportName=mSportName;
		sportType=mSportType;
		opponentTeamAbb = mOpponentTeamAbb;
	}
	
	/**
	 * Set the configurations to display in a floating view.
	 */
	public void setAudioStreamTitles(String mTitle,String mSubTitle){
		this.title = mTitle;
		this.subTitle=mSubTitle;

	}
	
	/**
	 * Method to start and stop the audio streaming.
	 */
	public void playOrPauseAudio(){
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				sendResult(false, CoreApplication.getInstance().getListenLiveData().getRunningGameId(),true);
				mediaPlayer.pause();
				audio_icon.setImageResource(R.drawable.icon_listen_play);
				ripple_background.setVisibility(View.INVISIBLE);
				ripple_background.clearAnimation();
				if(views != null){
					views.setViewVisibility(R.id.audio_bar_mute,View.VISIBLE);
					views.setViewVisibility(R.id.audio_bar_unmute,View.GONE);
					audio_notification.contentView= views;
					mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
				}
				if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
					AnalyticsManager.Instance.trackGoogleEvent("Game Details", "Stop Listen Live", "Stop", sportName, null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
				}
				if(handler!=null){
					handler.removeCallbacks(runnable);
					refreshCount =0;
				}
			} else {
				mediaPlayer.start();
				// Resuming rearms the analytics timer that the pause path removed.
				handler.postDelayed(runnable, refreshInterval);
				sendResult(true, CoreApplication.getInstance().getListenLiveData().getRunningGameId(),true);
				audio_icon.setImageResource(R.drawable.icon_listen_stop);
				ripple_background.setVisibility(View.VISIBLE);
				ripple_background.startAnimation(rippleAnim); 	
				if(views != null){
					views.setViewVisibility(R.id.audio_bar_mute,View.GONE);
					views.setViewVisibility(R.id.audio_bar_unmute,View.VISIBLE);
					audio_notification.contentView= views;
					mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
				}
				if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
					AnalyticsManager.Instance.trackGoogleEvent("Game Details","Play Listen Live", "Play", sportName, null, null, null, null, AuthManager.Instance.getLoginState(), false, null, null);
				}
			}
		}
	}
	
	/**
	 * Method to stop the audio stream.
	 */
	public void stopAudioStream() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(handler!=null){
			handler.removeCallbacks(runnable);
			refreshCount = 0;
		}
		isRunning = false;
	}
	
	/**
	 * Method to initiate the audio stream.
	 */
	public void initAudioStream() {
		// Nothing starts unless audio focus is granted. The overlay is drawn once, and the stream
		// starts only if it is not already running.
		audioManager =(AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int result =  audioManager.requestAudioFocus(mOnAudioFocusChangeListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if(!floatingViewAdded){
				drawFloatingView();
			} 
			if(!isRunning){
				restartAudioStream();
			}
		} 
		else {
			Toast.makeText(ctx, "Audio Focus request not granted by OS", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Method to restart the stream for network connectivity issue.
	 */
	public void restartAudioStream(){
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		if (audioStreamURL != null) {
			startMedia();
		}
	}
	
	/**
	 * Method to play the audio
	 */
	private void startMedia() {
		try {
			// On completion the player is stopped and reset. Any playback error tears down the
			// whole service, and returning false also lets MediaPlayer call the completion
			// listener.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
			});
			
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudioService();
					stopForeground(true);
					return false;
				}
			});
			
			mediaPlayer.setDataSource(audioStreamURL);
			// Preparation happens asynchronously; playback begins in onPrepared, not here.
			mediaPlayer.prepareAsync();
			
		} catch (IllegalArgumentException e) {
			stopAudioService();
			stopForeground(true);
			e.printStackTrace();
		} catch (SecurityException e) {
			stopAudioService();
			stopForeground(true);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			stopAudioService();
			stopForeground(true);
			e.printStackTrace();
		} catch (IOException e) {
			stopAudioService();
			stopForeground(true);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// tracking Listen live started if track google event flag is true
			if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
				if(title != null) {
					AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Play",title , mediaPlayer.getCurrentPosition()/1000, "");
				}else {
					AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Play","" , mediaPlayer.getCurrentPosition()/1000, "");
				}
			}
			
			handler.postDelayed(runnable, refreshInterval);
			
			if(!inPlayState){
				playOrPauseAudio();
			}else{
				sendResult(true,CoreApplication.getInstance().getListenLiveData().getRunningGameId(),true);
			}
			isRunning =true;
			flip_animation.end();
			showNotification();
		}
	}
	
	
	/**
	 * The count is raised before use, so the third tick reports 3 * 15000 / 1000 = 45 seconds.
	 */
	private void repeatedGoogleEvent() {
		refreshCount++;
		// tracking Listen live every 15s if track google event flag is true
		if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			if(title != null) {
				AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Playing",title ,(refreshCount*refreshInterval)/1000 , "");
			}else {
				AnalyticsManager.Instance.trackGoogleEvent("Listen Live", "Playing","" ,(refreshCount*refreshInterval)/1000 , "");
			}
		}
	}
	
	
	/**
	 * Stops the service and it releases the associated resources 
	 */
	public void stopAudioService(){
		if(floatingViewAdded && floatingView != null){
			windowManager.removeView(floatingView);	
		}
		if(rippleAnim !=null){
			rippleAnim.cancel();
		}
		floatingViewAdded = false;
		audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		if(receiverRegistered){
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		audioStreamURL=null;
		sportType=null;
		sportName=null;
		opponentTeamAbb =null;
		sendResult(false,CoreApplication.getInstance().getListenLiveData().getRunningGameId(),false);
		stopAudioStream();
		stopSelf();
	}
	
	
	/**
	 * Extras are added only when a game id is known; otherwise listeners get the bare action. The
	 * shared listen-live data is always replaced with a new object: an empty one for a stop
	 * (playAndPauseCase false), or one filled with status, id and URL for a play or pause.
	 */
	public void sendResult(boolean status,String runningGameId,Boolean playAndPauseCase) {
		Intent intent = new Intent(PLAY_PAUSE_STOP_RESULT);
		if(runningGameId != null){
			intent.putExtra(RUNNING_GAME_ID, runningGameId);
			intent.putExtra(RUNNING_STREAM_URL, audioStreamURL);
			intent.putExtra(PLAYING_STATUS, status);
			intent.putExtra(PLAY_AND_PAUSE, playAndPauseCase);
		}
		ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
		if(!playAndPauseCase){
			CoreApplication.getInstance().setListenLiveData(listenLiveData);
		}
		else{
			listenLiveData.setCurrentGameStatus(status);
			listenLiveData.setRunningGameId(runningGameId);
			listenLiveData.setRunningStreamingURL(audioStreamURL);
			CoreApplication.getInstance().setListenLiveData(listenLiveData);
		}
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(AudioStreamService.class.getName(), "Audio service onDestroy() call");
	}
}
