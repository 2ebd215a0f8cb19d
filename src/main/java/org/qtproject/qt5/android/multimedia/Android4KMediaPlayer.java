/*
 * Wraps an android.media.MediaPlayer for a native player identified by an int handle. It draws
 * into a SurfaceView placed over the Qt activity and reports completion, error and playing events
 * back through native methods. setDataSource installs listeners and starts asynchronous
 * preparation on a new thread, while createRemoteView builds the surface on the main looper and
 * hands its holder to the player once it exists. For synchronized playback, settings read at
 * construction decide per machine type whether playback is locked through the hidden invoke()
 * call, and when it is unlocked or started relative to a deadline counted from construction time.
 * deletePlayer clears and nulls the main-looper handler, and the delayed runnables re-check it
 * before acting.
 */
package org.qtproject.qt5.android.multimedia;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Method;

import nova.android.playercore.PlayCoreManager;
import nova.android.playercore.util.SystemPropertiesProxy;

import org.qtproject.qt5.android.QtLayout;
import org.qtproject.qt5.android.bindings.QtActivity;

public class Android4KMediaPlayer implements AbstractMediaPlayer{

	/**
	 * Holder of the surface created by createRemoteView; it is null until surfaceCreated runs, so
	 * setDataSourcepri passes null to setDisplay if it runs first.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private static final String TAG = "Android4KMediaPlayer";
	
	// request codes passed to the player's hidden invoke() to unlock / lock playback
	private final static int MEDIA_INVOKE_UNLOCK = 0x00000400;
	private final static int MEDIA_INVOKE_LOCK   = 0x00000401;
	// info code reported by the player when playback may be unlocked
	private final static int MEDIA_UNLOCK_FLAG   = 2020;
	/**
	 * The only message code mhandle acts on; receiving it calls onPlayingNative.
	 */
	private final static int HANDLECODE   = 100;
	/**
	 * Delay in ms before reporting playing after an immediate unlock on the non-sync path.
	 */
	private final static int HANDLE_WAITTIME_UNSYNC   = 30;
	/**
	 * Delay in ms before reporting playing after the timed unlock in sync mode.
	 */
	private final static int HANDLE_WAITTIME_SYNC   = 150;
	
	/**
	 * Sync-play flag read in the constructor and later read from the setDataSource worker thread
	 * and from listener callbacks; it stays false if reading the settings fails.
	 */
	private volatile boolean misSync = false;
	private final Activity mactivity;
	/**
	 * Compared with "LCD", "rk356x" and "rk3328" to pick the lock and start strategy; it stays
	 * empty if reading the settings fails, which selects the default paths.
	 */
	private String mMachineType = "";
	/**
	 * Wait in ms added to starttime to get the synchronized start point; it is 0 if reading the
	 * settings fails.
	 */
	private long mWaitTime = 0;
	private String mUrl = "";
    /**
     * Main-looper handler that runs the delayed sync runnables and, on HANDLECODE, tells native
     * code that playback is running; deletePlayer empties it and sets it to null.
     */
    Handler mhandle = new Handler(Looper.getMainLooper()){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == HANDLECODE){
    			onPlayingNative(cplusthizID);
    		}
    	};
    };
    /**
     * Construction time in ms, so the sync deadline starttime + mWaitTime is counted from when
     * this object was created, not from setDataSource.
     */
    private long starttime=System.currentTimeMillis();
    private SurfaceView view;
    /**
     * Native-side handle passed back unchanged to every native callback.
     */
    private int cplusthizID;
    private final ViewGroup mviewGroup;
    private MediaPlayer mMediaPlayer;
    /**
     * Creates the MediaPlayer eagerly and registers this object with PlayCoreManager before
     * reading the settings; an exception stops reading at that point and leaves the remaining
     * fields at their defaults.
     */
    public Android4KMediaPlayer(Activity activity, int cplusthizID) {
    	this.cplusthizID = cplusthizID;
    	mactivity = activity;
    	mviewGroup = (ViewGroup)mactivity.getWindow().getDecorView().getRootView();
    	mMediaPlayer = new MediaPlayer();
    	PlayCoreManager.insertAndroidMediaPlayer(this);
    	try{
	    	misSync = PlayCoreManager.getInstance().getAndroidCallback().getSyncPlay();
	        mMachineType = PlayCoreManager.getInstance().getAndroidCallback().getMachineType();
	        mWaitTime = PlayCoreManager.getInstance().getAndroidCallback().getWaitTime();
        	
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * An IllegalStateException, for example when start is called before preparation finishes, is
     * only logged.
     */
    public void start()
    {
    	try {
    		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"Android4KMediaPlayer start,now isPlaying ? :"+mMediaPlayer.isPlaying());
    		mMediaPlayer.start();
		} catch (IllegalStateException e) {
			Log.d(TAG,""+e.getMessage());
		}
    }
    
    public void pause()
    {
    	PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"MediaPlayer pause");
    	try {
    		mMediaPlayer.pause();
		} catch (IllegalStateException e) {
			Log.d(TAG,""+e.getMessage());
		}
    }
    
    public void stop()
    {
    	PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"MediaPlayer stop");
    		try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.d(TAG,""+e.getMessage());
			}
    }
  
    /**
     * Position in milliseconds; an IllegalStateException from the player's current state is logged
     * and ignored.
     */
    public void seekTo(int position)
    {
    	try {
    		mMediaPlayer.seekTo(position);
		} catch (IllegalStateException e) {
			Log.d(TAG,""+e.getMessage());
		}
    }
    
    /**
     * Returns false when the player is in a state where isPlaying throws.
     */
    public boolean isPlaying()
    {
    	boolean b = false;
		try {
			b = mMediaPlayer.isPlaying();
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"Android4KMediaPlayer isPlaying ? :"+mMediaPlayer.isPlaying());
		} catch (IllegalStateException e) {
			Log.d(TAG,""+e.getMessage());
		}
    	return b;
    }
    
    /**
     * Returns immediately, because setDataSourcepri runs on a fresh thread; preparation then
     * finishes asynchronously and continues in MediaPlayerPreparedListener.
     */
    public void setDataSource(final String path) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				setDataSourcepri(path);
			}
		}).start();
    }
    
    /**
     * Installs every listener, routes audio to STREAM_MUSIC, turns looping off and attaches the
     * current surface before setting the source, then locks if needed and prepares asynchronously.
     * Failures here are only written to the native log and never reach onErrorNative.
     */
    public void setDataSourcepri(final String mUrl) {    	
    	// The parameter shadows the field, so this assignment is what stores the URL.
    	this.mUrl = mUrl;
		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"setDataSource:"+mUrl); 
        mMediaPlayer.setOnCompletionListener(new MediaPlayerCompletionListener());
        mMediaPlayer.setOnInfoListener(new MediaPlayerInfoListener());
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayerVideoSizeChangedListener());
        mMediaPlayer.setOnErrorListener(new MediaPlayerErrorListener());
        mMediaPlayer.setOnPreparedListener(new MediaPlayerPreparedListener());
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setDisplay(mSurfaceHolder);
		try {
			mMediaPlayer.setDataSource(mUrl);
			try {
	        	// Locks before preparing only in sync mode on machine types other than LCD, rk356x
	        	// and rk3328. rk356x and rk3328 lock in onPrepared instead, and LCD delays
	        	// start(). For example, an empty machine type with sync on takes this lock.
	        	if(!"LCD".equals(mMachineType) && !"rk356x".equals(mMachineType) && !"rk3328".equals(mMachineType) && misSync){
					mediaPlayerInvoke(mMediaPlayer,MEDIA_INVOKE_LOCK);
				}
				// Asynchronous: success arrives in MediaPlayerPreparedListener and preparation
				// errors arrive in MediaPlayerErrorListener.
				mMediaPlayer.prepareAsync();
			}catch (IllegalStateException e) {
				PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"Android4KMediaPlayer IllegalStateException:"+e.getMessage());
			} catch (Exception e) {
				PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer setDataSourcepri error:"+e.getMessage());
			}
		} catch (IOException e) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer setDataSourcepri IOException:"+e.getMessage());
		} catch (IllegalArgumentException e) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer setDataSourcepri IllegalArgumentException:"+e.getMessage());
		} catch (SecurityException e) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer setDataSourcepri SecurityException:"+e.getMessage());
		} catch (IllegalStateException e) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer setDataSourcepri IllegalStateException:"+e.getMessage());
		}catch (NullPointerException e) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer setDataSourcepri NullPointerException:"+e.getMessage());
		}
    }
    
    /**
     * Position in ms, or 0 once the player has been released or when the query throws in the
     * current state.
     */
    public int getCurrentPosition()
    {
    	try {
	    	if(mMediaPlayer == null)
	    	{
	    		Log.e(TAG,"mMediaPlayer == null");
	    		return 0;
	    	}
    		return mMediaPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"MediaPlayer getCurrentPosition IllegalStateException:"+e.getMessage());
		}
    	return 0;
    }
    
    /**
     * Duration in ms, or 0 when the player has been released or the query throws.
     */
    public int getDuration()
    {
    	
    	try {
	    	if(mMediaPlayer == null)
	    		return 0;
			return mMediaPlayer.getDuration();
		} catch (IllegalStateException e) {
			Log.e(TAG,"MediaPlayer getDuration IllegalStateException:"+e.getMessage());
		}
    	return 0;
    }
    
    /**
     * Clamps the value to 0..100 and applies it to both channels; for example, 150 becomes 100 and
     * -5 becomes 0.
     */
    public void setVolume(double volume)
    {
    	if(volume < 0.00)
			volume = 0.0f;
    	else if(volume > 100.00)
    		volume = 100.0f;

		try {
    		mMediaPlayer.setVolume((float)volume, (float)volume);
		} catch (IllegalStateException e) {
			Log.d(TAG,""+e.getMessage());
		}
    }

    /**
     * Can be called repeatedly, since both steps check for null. Pending handler work is cleared
     * first, so no delayed start, unlock or playing notice runs against the released player. The
     * player is then stopped if playing, reset and released.
     */
    public void deletePlayer()
    {
    	PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"deletePlayer");
		if (mhandle != null) {
			mhandle.removeCallbacksAndMessages(null);
			mhandle = null;
		}
    	if(mMediaPlayer != null)
    	{
    		if(mMediaPlayer.isPlaying())
    		{
    			mMediaPlayer.stop();
    		}
    		mMediaPlayer.reset();
    		mMediaPlayer.release();
    		mMediaPlayer = null;
    	}    	
    }
    
    

    /**
     * Adds the SurfaceView only once per instance, so a second call keeps the first geometry. The
     * work is posted to the main looper because Android views must be built on the UI thread.
     */
    public void createRemoteView(final int x,final int y,final int width,final int height){
    	if(view!=null){
    		return;
    	}

    	mhandle.postDelayed(new Runnable() {
    		@Override
			public void run() {
				PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"createRemoteView");
				view = new SurfaceView(mactivity);
				view.setLayoutParams(new QtLayout.LayoutParams(width,height,x,y));
				view.setVisibility(View.VISIBLE);
				view.getHolder().addCallback( new SurfaceHolder.Callback() {
					
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
					}
					
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// The new holder is handed to the player here whether or not
						// setDataSourcepri has already run, so the player draws only once the
						// surface exists.
						mSurfaceHolder = holder;
						mMediaPlayer.setDisplay(mSurfaceHolder);
					}
					
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
						
					}
				});
				
				
				QtActivity qtactivity = (QtActivity)mactivity;
				if(qtactivity == null){
					PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"mactivity is null");
					return;
				}
				qtactivity.addSurfaceView(view);
			}
		}, 0);

    }
    
	/**
	 * Native callbacks; each one receives cplusthizID.
	 */
	static native void onMediaCompletionNative(int m_thiz);
	public native void onErrorNative(int m_thiz);
	public native void onPlayingNative(int m_thiz);
	
    // Calls the hidden MediaPlayer.invoke() with a single int request via reflection
    private void mediaPlayerInvoke(MediaPlayer mediaPlayer, int invokerValue) {
    	Log.d(TAG,"MEDIA-mediaPlayer:,invokerValue:"+mediaPlayer+invokerValue);
		if (mediaPlayer == null) {
			return;
		}
    	try{    			
			Method mRegInvoke = MediaPlayer.class.getMethod("invoke", Parcel.class, Parcel.class);
			mRegInvoke.setAccessible(true);
			
			Method mRegRequest = MediaPlayer.class.getMethod("newRequest");
			mRegRequest.setAccessible(true);
			
			Parcel request = (Parcel)mRegRequest.invoke(mediaPlayer);
			request.writeInt(invokerValue);
			
			Parcel reply = Parcel.obtain();
			mRegInvoke.invoke(mediaPlayer, request, reply);
			reply.recycle();
			request.recycle();
    	} catch(Exception e){
    		Log.d(TAG,"MediaPlayer " + "mediaPlayerInvoke error:"+e.getMessage());
    		e.printStackTrace();
    	}  
	  }
    
    /**
     * Unregisters this object and releases the player at once on the caller's thread, then removes
     * the view on the main looper. A fresh Handler is used because deletePlayer has just set
     * mhandle to null.
     */
    public void destroyRemoteView(){
    	PlayCoreManager.removeAndroidMediaPlayer(this);
    	deletePlayer();
    	if(view==null){
    		return;
    	}

    	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"destroyRemoteView");
    			QtActivity qtactivity = (QtActivity)mactivity;
    			if(qtactivity == null){
    				PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"mactivity is null");
    				return;
    			}
    			qtactivity.removeSurfaceView(view);    		
    			// With view cleared, a later createRemoteView can add a new surface.
    			view = null;
    		}
    	}, 0);

    }
    
    /**
     * Looping is off, so this fires when the end of the stream is reached and forwards that to
     * native code.
     */
    private class MediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    	@Override
    	public void onCompletion(MediaPlayer mediaPlayer) {
    		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"Android4KMediaPlayer onCompletion");
    		onMediaCompletionNative(cplusthizID);

    	}
    }

    /**
     * Publishes the video dimensions as the system properties sys.gvideo.w and sys.gvideo.h on
     * every machine type except LCD; a failure is only logged.
     */
    private class MediaPlayerVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    		@Override
    		public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
    			try {
    				if(!"LCD".equals(mMachineType)){
    					SystemPropertiesProxy.getInstance().set("sys.gvideo.w",String.valueOf(width));
    					SystemPropertiesProxy.getInstance().set("sys.gvideo.h",String.valueOf(height));
    				}
    			} catch (Exception e) {
    				PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"Android4KMediaPlayer:"+e.getMessage());
    				e.printStackTrace();
    			}
    		}
    }

    /**
     * Reports every error to native code without inspecting the what and extra codes. Returning
     * true marks the error handled, so MediaPlayer does not also call onCompletion.
     */
    private class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
    		@Override
    		public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
    			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"Android4KMediaPlayer onError");
    			onErrorNative(cplusthizID);
    			return true;
    		}
    }
    /**
     * Chooses how to start once prepared. LCD in sync mode starts 400 ms before the sync deadline,
     * rk356x and rk3328 lock and then start immediately, and all other cases start at once.
     */
    private class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener{
    	@Override
    	public void onPrepared(MediaPlayer mediaPlayer) {
    		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"Android4KMediaPlayer onPrepared");
    		try {
    	    	long sleepTime;
    			if("LCD".equals(mMachineType) && misSync){
    				// Not clamped, because Handler treats a negative delay as zero. For example,
    				// starttime 10000, mWaitTime 3000 and now 11000 give 10000+3000-400-11000 =
    				// 1600 ms.
    				sleepTime = starttime + mWaitTime -400 - System.currentTimeMillis();
    				Log.i(TAG, "MediaPlayer onPrepared slleepTime:"+sleepTime);
    				if(mhandle!=null){
	    				mhandle.postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    						// Skips the start if deletePlayer ran in the meantime.
	    						if(mhandle!=null){
	    							mMediaPlayer.start();
	    						}
	    					}
	    				}, sleepTime);
    				}
    			}else if("rk356x".equals(mMachineType) || "rk3328".equals(mMachineType)){
    				mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_LOCK);
    				mMediaPlayer.start();
				}else{
					mMediaPlayer.start();
    			}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * On MEDIA_UNLOCK_FLAG it unlocks and reports playing 150 ms or 30 ms later. The unlock waits
     * for the sync deadline in sync mode unless PlayCoreManager reports the first page to play;
     * otherwise it happens immediately. On rendering start it reports playing after 180 ms.
     */
    private class MediaPlayerInfoListener implements MediaPlayer.OnInfoListener{
    	@Override
    	public boolean onInfo(MediaPlayer mediaPlayer,int what,int extra){
    		try {
        		Log.d(TAG,"Android4KMediaPlayer onInfo what:"+what+",isSync:"+misSync);
        		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"Android4KMediaPlayer onInfo what:"+what+",isSync:"+misSync);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    if(what == MEDIA_UNLOCK_FLAG){
		    	try {
		    	long sleepTime;
					if(misSync&&!PlayCoreManager.isFirstPageToPlay()){
		    			// Clamped to 0 below. For example, with starttime 10000 and mWaitTime
		    			// 3000, now 12500 waits 500 ms, while now 13500 gives -500 and unlocks at
		    			// once.
		    			sleepTime = starttime + mWaitTime - System.currentTimeMillis();
		    			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"Android4KMediaPlayer slleepTime:"+sleepTime);
		    			if(sleepTime < 0){
		    				sleepTime = 0;
		    			}
		    			// The player is already torn down, so nothing is scheduled.
		    			if(mhandle==null){
		    				return true;
		    			}
		    			mhandle.postDelayed(new Runnable() {
		    				@Override
		    				public void run() {
		    					mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_UNLOCK);
		    					if(mhandle!=null){
			    					mhandle.sendEmptyMessageDelayed(HANDLECODE, HANDLE_WAITTIME_SYNC);	
		    					}
		    				}
		    			}, sleepTime);
		    		return false;
		    		}else{
		    			mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_UNLOCK);
		    			if(mhandle!=null){
			    			mhandle.sendEmptyMessageDelayed(HANDLECODE, HANDLE_WAITTIME_UNSYNC);	
		    			}
		    		}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }else if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
		    	// The first video frame has been drawn, so playing is reported after 180 ms,
		    	// independent of the unlock path.
		    	if(mhandle!=null){
			    	mhandle.sendEmptyMessageDelayed(HANDLECODE, 180);	
		    	}
		    }
    		return false;
    	}
	}
}
