/*
 * Wraps an Android MediaPlayer for native code, which is identified by the id passed at
 * construction. Events go back to native code through the native callbacks declared near the end.
 * A State bit field mirrors the player's life cycle: setState stores it and notifies native code,
 * and public calls test it against a mask before touching the player, so a call in the wrong state
 * is dropped or answered with 0 or false. setDataSource loads a source on a new thread, attaches
 * the listeners and starts preparation. The listeners then start playback when prepared, in some
 * configurations timed against construction time and the wait time read from PlayCoreManager.
 * Playback start is also reported through main-thread Handler messages, and release tears down the
 * player and clears those pending messages.
 */
package org.qtproject.qt5.android.multimedia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import nova.android.playercore.PlayCoreManager;
import nova.android.playercore.util.SystemPropertiesProxy;

public class QtAndroidMediaPlayer implements AbstractMediaPlayer {
    /**
     * Created lazily by init and set back to null by release; most public calls test a state mask
     * that excludes Uninitialized before they touch it.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * Kept so attributes set before the player exists can be applied when init creates it.
     */
    private AudioAttributes mAudioAttributes = null;

    // Map to store user-agent and/or cookies
    private HashMap<String, String> mHeaders = null;

    private Uri mUri = null;

    /**
     * Volume is stored as 0 to 100 apart from the mute flag, so unmuting restores the last level
     * while the player receives 0 as long as mMuted is set.
     */
    private boolean mMuted = false;
    private int mVolume = 100;

    /**
     * Held even while no player exists; setDataSourcepri attaches it to each new player.
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Passed as the last argument of every native callback to identify this player.
     */
    private final long mID;

    private final Context mContext;

    private volatile boolean m_bisVideo = false;

    private volatile boolean m_bisStreamVideo = false;

    /**
     * Values written into the request parcel by mediaPlayerInvoke.
     */
    private static final int MEDIA_INVOKE_UNLOCK = 1024;

    private static final int MEDIA_INVOKE_LOCK = 1025;

    /**
     * Delays in milliseconds before the HANDLECODE message that follows an unlock, on the synced
     * and unsynced paths of onInfo.
     */
    private static final int HANDLE_WAITTIME_SYNC = 150;

    private static final int HANDLE_WAITTIME_UNSYNC = 30;

    /**
     * onInfo code that triggers the unlock path.
     */
    private static final int MEDIA_UNLOCK_FLAG = 2020;

    /**
     * Read from PlayCoreManager in the constructor and stays false if that lookup throws.
     */
    private volatile boolean misSync = false;

    private final static String TAG = "Qt MediaPlayer";

    /**
     * Message code that makes mhandle report Started to native code.
     */
    private static final int HANDLECODE = 100;

    /**
     * Compared with "LCD", "rk356x" and "rk3328" to choose how playback is locked and started;
     * stays empty if its lookup fails.
     */
    private String mMachineType = "";

    /**
     * Milliseconds added to starttime to give the moment that synced start and unlock are timed
     * against.
     */
    private long mWaitTime = 0;

    /**
     * Each state is its own bit, so a set of allowed states is an OR of constants tested with
     * (mState & mask) != 0. For example, with mState Preparing (0x0004), start's mask 0x01A8 gives
     * 0 and the call is ignored.
     */
    private class State {
        static final int Uninitialized = 0x0001;
        static final int Idle          = 0x0002;
        static final int Initialized   = 0x0010;
        static final int Preparing     = 0x0004;
        static final int Prepared      = 0x0008;
        static final int Started       = 0x0020;
        static final int Stopped       = 0x0040;
        static final int Paused        = 0x0080;
        static final int PlaybackCompleted = 0x0100;
        static final int Error         = 0x0200;
    };

    /**
     * Reads three settings in order, and an exception skips those not yet read. A failing
     * getMachineType, for instance, leaves misSync set but mMachineType empty and mWaitTime 0.
     */
    public QtAndroidMediaPlayer(Context context, long id)
    {
        mID = id;
        mContext = context;
        try {
            misSync = PlayCoreManager
               .getInstance()
               .getAndroidCallback()
               .getSyncPlay();

           mMachineType = PlayCoreManager
               .getInstance()
               .getAndroidCallback()
               .getMachineType();

           mWaitTime = PlayCoreManager
               .getInstance()
               .getAndroidCallback()
               .getWaitTime();

        } catch(Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * Starts Uninitialized and is volatile because setDataSourcepri runs on its own thread while
     * other calls may come from elsewhere.
     */
    private volatile int mState = State.Uninitialized;
    /**
     * Returns null before the first data source and after release.
     */
    public MediaPlayer getMediaPlayerHandle()
    {

        Log.d(TAG, "getMediaPlayerHandle");
        return mMediaPlayer;
    }

    /**
     * While the current state is PlaybackCompleted, every call notifies native code, even
     * setState(PlaybackCompleted) again. Otherwise repeating the current state is a no-op, so
     * Paused followed by Paused sends one callback.
     */
    private void setState(int state)
    {
        if (State.PlaybackCompleted != mState && mState == state)
            return;

        mState = state;
        onStateChangedNative(mState, mID);
    }

    /**
     * Creates a player only when none exists. setState(Idle) must come before setVolumeHelper,
     * whose mask excludes Uninitialized; otherwise the stored volume would not reach the new
     * player.
     */
    private void init()
    {
        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
            setState(State.Idle);
            setVolumeHelper( mMuted ? 0 : mVolume);
            setAudioAttributes(mMediaPlayer, mAudioAttributes);
        }
    }


    /**
     * From Idle, Initialized, Preparing, Stopped or Error the call does nothing. An
     * IllegalStateException from the player is logged and the state is left unchanged.
     */
    public void start()
    {
        Log.d(TAG, "start from qt");
        if ((mState & (State.Prepared | State.Started | State.Paused | State.PlaybackCompleted)) == 0)
            return;

        try {
            mMediaPlayer.start();
            setState(State.Started);
        }
        catch(IllegalStateException e) {
            Log.d(TAG, "" + e.getMessage());
        }
    }

    public void pause()
    {
        PlayCoreManager
            .getInstance()
            .getPlayCoreNative()
            .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "MediaPlayer pause");



            // Like start, calls in other states are ignored rather than passed to MediaPlayer.
            if ((mState & (State.Prepared | State.Started | State.Paused | State.PlaybackCompleted)) == 0)
                return;
            try {
                mMediaPlayer.pause();
                setState(State.Paused);
            }
            catch( IllegalStateException e) {
                Log.d(TAG, ""+e.getMessage());
            }

    }

    public void stop()
    {
        PlayCoreManager
            .getInstance()
            .getPlayCoreNative()
            .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "MediaPlayer stop");
        // Stopped is in the mask, so a second stop still reaches the player, while a stop during
        // Preparing is ignored.
        if ((mState & (State.Prepared | State.Started | State.Stopped |
                         State.Paused | State.PlaybackCompleted)) == 0)
            return;

        try {
            mMediaPlayer.stop();
            setState(State.Stopped);
        }
        catch( IllegalStateException e) {
            Log.d(TAG, ""+e.getMessage());
        }

    }

    /**
     * Leaves mState unchanged; the new position is reported by MediaPlayerSeekCompleteListener
     * once the seek finishes.
     */
    public void seekTo(int msec)
    {

            if ((mState & (State.Prepared | State.Started | State.Paused | State.PlaybackCompleted)) == 0){
                Log.d(TAG, "cant seek:" + msec);
                return;
            }
            try {
                mMediaPlayer.seekTo(msec);
            }
            catch( IllegalStateException e) {
                Log.d(TAG, ""+e.getMessage());
            }
    }

    public boolean isPlaying()
    {
        Log.d(TAG, "isPlaying");
        // Uninitialized, Preparing and Error give false without asking the player, and an
        // IllegalStateException also yields false.
        if ((mState & (State.Idle | State.Initialized | State.Prepared | State.Started |
                     State.Paused | State.Stopped | State.PlaybackCompleted)) == 0)
            return false;

        boolean isPlaying = false;

        try {
            isPlaying = mMediaPlayer.isPlaying();
        }
        catch ( IllegalStateException e) {
            Log.d(TAG, ""+e.getMessage());
        }

        return isPlaying;
    }

    /**
     * Preparation is already started inside setDataSourcepri, so this only logs.
     */
    public void prepareAsync()
    {

        Log.d(TAG, "prepareAsync unused");

    }

    /**
     * Must run before setHeader, and before setDataSource with a path that is neither asset nor
     * file, because mHeaders is null until then. Each call discards earlier headers.
     */
    public void initHeaders()
    {
        mHeaders = new HashMap<String, String>();
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void setHeader(String key, String value)
    {
        mHeaders.put(key, value);
    }

    /**
     * Returns at once because loading, listener setup and the start of preparation run on a new
     * thread, so state changes and errors arrive later through the native callbacks.
     */
    public void setDataSource(final String path) {
        Thread t = new Thread(new Runnable() {
           @Override
           public void run() {
            setDataSourcepri(path);
          }
      });

      t.start();

    }



    /**
     * Only an Idle player accepts a source. Uninitialized first creates a player through init, and
     * any other state returns here before the try, so the finally block does not run.
     */
    public void setDataSourcepri(String path)
    {
            Log.d(TAG, "setDataSource:" + path);

            if ((mState & State.Uninitialized) != 0)
                init();

            if ((mState & State.Idle) == 0)
                return;

                AssetFileDescriptor assetAFD = null;
                FileInputStream fileIS = null;
                FileDescriptor fd;
                long offset;
                long length;

                // Listeners are attached anew for every accepted source, replacing any set before.
                mMediaPlayer.setOnCompletionListener( new MediaPlayerCompletionListener() );
                mMediaPlayer.setOnInfoListener( new MediaPlayerInfoListener() );
                mMediaPlayer.setOnSeekCompleteListener( new MediaPlayerSeekCompleteListener());
                mMediaPlayer.setOnVideoSizeChangedListener( new MediaPlayerVideoSizeChangedListener() );
                mMediaPlayer.setOnErrorListener( new MediaPlayerErrorListener() );
                mMediaPlayer.setOnPreparedListener( new MediaPlayerPreparedListener() );
                mMediaPlayer.setOnBufferingUpdateListener( new MediaPlayerBufferingListener() );

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(false);

                // Applies a holder that setDisplay stored before this player existed.
                if (mSurfaceHolder != null)
                    mMediaPlayer.setDisplay(mSurfaceHolder);

                try {
                  // The scheme picks the loader. "assets" opens an app asset with its offset and
                  // length, "file" opens a local descriptor, and anything else goes to
                  // setDataSource by string, or by Uri when headers exist. A path with no scheme
                  // has a null scheme, so compareTo throws a NullPointerException, which the outer
                  // catch logs.
                  mUri = Uri.parse(path);

                  if (mUri.getScheme().compareTo("assets") == 0) {
                    // Drops the leading slash, so assets:/video/a.mp4 has path /video/a.mp4 and
                    // asset name video/a.mp4.
                    String q = mUri.getPath().substring(1);
                    assetAFD = mContext.getAssets().openFd(q);
                    offset = assetAFD.getStartOffset();
                    length = assetAFD.getLength();
                    fd = assetAFD.getFileDescriptor();

                    mMediaPlayer.setDataSource(fd, offset, length);
                  } else if (mUri.getScheme().compareTo("file") == 0) {
                    fileIS = new FileInputStream(mUri.getPath());
                    fd = fileIS.getFD();
                    mMediaPlayer.setDataSource(fd);
                  } else {
                      // If initHeaders never ran, mHeaders is null and the NullPointerException
                      // here ends in the Error branch of finally.
                      if (mHeaders.isEmpty())
                        mMediaPlayer.setDataSource(path);
                        else
                        mMediaPlayer.setDataSource(mContext, mUri, mHeaders);
                  }
                  // Set right after the source is accepted, so later failures in the inner try
                  // still count as a loaded source in finally.
                  setState(State.Initialized);
                  m_bisVideo = false;
                  m_bisStreamVideo = false;
                  try{
                      if (!(MediaFile.isAudioFileType(path.substring(8)))) {
                               PlayCoreManager
                                    .getInstance()
                                    .getPlayCoreNative()
                                    .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer m_bisVideo/m_bisStramVideo");
                               Log.d("QtAndroidMediaPlayer", "m_bisVideo/m_bisStramVideo");
                              if (path.contains("file:///")) {
                                    m_bisVideo = true;
                              } else {
                                    m_bisStreamVideo = true;
                              }

                              // For machine types other than the three named, a local video is
                              // locked before preparing when sync is on. rk356x and rk3328 lock
                              // later in onPrepared, and LCD does not lock on either path.
                              if (!("LCD".equals(mMachineType)) && !("rk356x".equals(mMachineType)) && !("rk3328".equals(mMachineType))
                                             && !m_bisStreamVideo && misSync) {
                                  mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_LOCK);
                              }
                      }
                    // Preparation continues in MediaPlayerPreparedListener. The inner catches only
                    // log, so control still reaches the finally below with the state Initialized.
                    mMediaPlayer.prepareAsync();
                  } catch (IllegalStateException e) {
                      PlayCoreManager
                      .getInstance()
                      .getPlayCoreNative()
                      .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "QtAndroidMediaPlayer IllegalStateException:" + e.getMessage());
                  } catch (Exception e) {
                      PlayCoreManager
                      .getInstance()
                      .getPlayCoreNative()
                      .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer setDataSourcepri error:" + e.toString() + e.getMessage());
                  }
            }
            catch (IOException e) {
                PlayCoreManager
                    .getInstance()
                    .getPlayCoreNative()
                    .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer setDataSourcepri IOException:" + e.getMessage());
            }
            catch ( IllegalArgumentException e) {
                PlayCoreManager
                    .getInstance()
                    .getPlayCoreNative()
                    .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer setDataSourcepri IllegalArgumentException:" + e.getMessage());
            }
            catch ( SecurityException e) {
                PlayCoreManager
                    .getInstance()
                    .getPlayCoreNative()
                    .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer setDataSourcepri SecurityException:" + e.getMessage());
            }
            catch ( IllegalStateException e) {
                PlayCoreManager
                    .getInstance()
                    .getPlayCoreNative()
                    .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer setDataSourcepri IllegalStateException:" + e.getMessage());
            }
            catch ( NullPointerException e) {
                PlayCoreManager
                    .getInstance()
                    .getPlayCoreNative()
                    .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer setDataSourcepri NullPointerException:" + e.getMessage());
            }
            finally {
                // The stream and asset descriptor are closed once setDataSource has returned, and
                // close failures are ignored.
                try {
                    if (null != assetAFD)
                        assetAFD.close();
                    if (null != fileIS)
                        fileIS.close();
                } catch (IOException e) {
                }
                // data source was not set: report the error and stop here
                if ((mState & State.Initialized) == 0) {
                    setState(State.Error);
                    onErrorNative(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, mID);
                    return;
                }
                // Reached whenever the source was set, even if the type check or prepareAsync
                // failed after it.
                setState(State.Preparing);
                PlayCoreManager
                    .getInstance()
                    .getPlayCoreNative()
                    .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "setDataSource end");
            }
        }

    /**
     * PlaybackCompleted, Preparing, Error and Uninitialized return 0, so a seek-complete report
     * after completion sends 0. A null player is checked separately from the state.
     */
    public int getCurrentPosition()
    {
        int currentPosition = 0;
        final int state = State.Idle | State.Initialized | State.Prepared | State.Started |
                    State.Paused | State.Stopped;
        if ((mState & state) == 0)
            return currentPosition;

        try {
            if(mMediaPlayer == null) {
               Log.e(TAG, "mMediaPlayer == null");
               return currentPosition;
            }
            currentPosition = mMediaPlayer.getCurrentPosition();
        }
        catch (IllegalStateException e) {
            PlayCoreManager
                                    .getInstance()
                                    .getPlayCoreNative()
                                    .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer getCurrentPosition IllegalStateException:" + e.getMessage());
        }

        return currentPosition;
    }

    /**
     * Only Prepared, Started, Stopped and Paused ask the player. onPrepared calls this right after
     * setting Prepared, so the first duration reaches native code; any other state, a null player
     * or an exception gives 0.
     */
    public int getDuration()
    {
        Log.d(TAG, "getDuration" + mMediaPlayer);
        int duration = 0;
        final int state = State.Prepared | State.Started | State.Stopped |
                            State.Paused;
        if ((mState & state) == 0)

            return duration;
        try {
            if(mMediaPlayer == null) {
                Log.e(TAG, "mMediaPlayer == null");
                return duration;
            }
            duration = mMediaPlayer.getDuration();
        }
        catch (IllegalStateException e) {
            Log.e("QtAndroidMediaPlayer", "MediaPlayer getDuration IllegalStateException:" + e.getMessage());
        }

        return duration;
    }

    /**
     * Clamps to 0 to 100, so 150 becomes 100 and -5 becomes 0. While muted the value is only
     * stored and takes effect on unmute.
     */
    public void setVolume( int volume)
    {

            Log.d(TAG, "setVolume");
            volume = (volume < 0) ? 0 : volume;
            volume = (volume > 100) ? 100 : volume;
            mVolume = volume;
            if (!mMuted)
                setVolumeHelper(volume);
    }

    /**
     * Maps 0 to 100 onto the player's 0.0 to 1.0 on both channels, so 75 gives 0.75. It is skipped
     * in Uninitialized, Preparing and Error.
     */
    private void setVolumeHelper( int volume)
    {

            Log.d(TAG, "setVolumeHelper");
            final int state = State.Idle | State.Initialized | State.Prepared | State.Started |
                        State.Paused | State.Stopped | State.PlaybackCompleted;
            if ((mState & state) == 0)
                return;

            float fVolume = (float)volume/100;
            try {
                mMediaPlayer.setVolume(fVolume, fVolume);
            }
            catch( IllegalStateException e) {
                Log.d(TAG, ""+e.getMessage());
            }

    }

    public SurfaceHolder display()
    {
        Log.d(TAG, "display mSurfaceHolder");
        return mSurfaceHolder;
    }


    /**
     * Stores the holder in every case, null included, and passes it on only when a player exists;
     * otherwise setDataSourcepri applies it later.
     */
    public void setDisplay(SurfaceHolder sh)
    {
        Log.d(TAG, "setDisplay sh");

        if(sh == null) {
            PlayCoreManager
                                    .getInstance()
                                    .getPlayCoreNative()
                                    .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "setDisplay sh is null");
        }

        mSurfaceHolder = sh;

        if((mState & State.Uninitialized) != 0) return;

        if(mMediaPlayer == null) return;

        mMediaPlayer.setDisplay(mSurfaceHolder);


    }

    public int getVolume() { return mVolume; }

    /**
     * Sends 0 or the stored volume and leaves mVolume untouched.
     */
    public void mute(boolean m)
    {
        mMuted = m;
        setVolumeHelper( mMuted ? 0 : mVolume);
    }

    public boolean isMuted() { return mMuted; }


   /**
    * Ignored only from Uninitialized and Preparing. Idle is recorded before the player's reset, so
    * setDataSourcepri then accepts a new source on the same player.
    */
   public void reset()
    {


            Log.d(TAG, "reset" + mMediaPlayer);

            if ((mState & (State.Idle | State.Initialized | State.Prepared |
                         State.Started | State.Paused | State.Stopped |
                         State.Error | State.PlaybackCompleted)) == 0)
                return;

            setState(State.Idle);

            if(mMediaPlayer != null) {
           mMediaPlayer.reset();
            }
    }

    /**
     * Ends in Uninitialized, so the next setDataSource builds a new player through init.
     */
    public void release()
    {


            PlayCoreManager
                                    .getInstance()
                                    .getPlayCoreNative()
                                    .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "release begin");

           // Removing callbacks drops pending delayed starts, unlocks and HANDLECODE messages. The
           // handler itself stays, since a new data source on this object plays through it again.
           if (mhandle != null) {
            mhandle.removeCallbacksAndMessages(null);
           }

           if(mMediaPlayer != null) {
                // Streamed video is reset and released on a separate thread, so this call does not
                // wait for it. The state below becomes Uninitialized before that thread finishes;
                // the field is cleared here, so a new source gets a new player meanwhile.
                if( m_bisStreamVideo ) {
                     final MediaPlayer streamPlayer = mMediaPlayer;
                     mMediaPlayer = null;
                     Thread t = new Thread(new Runnable() {
                       @Override
                       public void run() {
                         streamPlayer.reset();
                         streamPlayer.release();

                         PlayCoreManager
                             .getInstance()
                             .getPlayCoreNative()
                             .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "finally release use Thread");
                       }
                     });
                    t.start();

                } else {

                    // A player that is not a stream is reset and released on the calling thread
                    // before the field is cleared.
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;

                    PlayCoreManager
                       .getInstance()
                       .getPlayCoreNative()
                       .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "release");
                }
           }


            setState(State.Uninitialized);

            Log.d("QtAndroidMediaPlayer", "release end");
    }

    /**
     * audioType is used as the content type and usage as the usage of the attributes. They are
     * stored for later players and applied now if a player exists.
     */
    public void setAudioAttributes(int audioType, int usage)
    {

            Log.d(TAG, "setAudioAttributes" );
            mAudioAttributes =  new AudioAttributes.Builder().setUsage(usage).setContentType(audioType).build();
            setAudioAttributes(mMediaPlayer, mAudioAttributes);
    }

    /**
     * Does nothing for a null player or null attributes, and an IllegalArgumentException from the
     * player is logged.
     */
    private static void setAudioAttributes(MediaPlayer mp, AudioAttributes attributes)
    {
            Log.d(TAG, "setAudioAttributes");
            if (mp == null || attributes == null)
                return;
            try {
                mp.setAudioAttributes(attributes);
            }
            catch ( IllegalArgumentException e) {
                Log.d(TAG, "" + e.getMessage());
            }

    }

    /**
     * Looks up MediaPlayer's newRequest and invoke by name through reflection, writes the given
     * int into the request parcel, sends it and recycles both parcels. getMethod finds only public
     * methods, so if either is not found or the call fails, the error is logged and the player is
     * left as it was.
     */
    private void mediaPlayerInvoke(MediaPlayer mediaPlayer, int invokerValue) {
          Log.d(TAG, "MEDIA-mediaPlayer:,invokerValue:" + mediaPlayer + invokerValue);

        if (null == mediaPlayer) {

            return;
        }

        try {

            Class<?> clazz = MediaPlayer.class;
            Method mInvoke = clazz.getMethod("invoke", Parcel.class, Parcel.class);
            mInvoke.setAccessible(true);
            Method mNewRequest = clazz.getMethod("newRequest");
            mNewRequest.setAccessible(true);
            Parcel request = (Parcel) mNewRequest.invoke(mediaPlayer);
            request.writeInt(invokerValue);
            Parcel reply = Parcel.obtain();
            mInvoke.invoke(mediaPlayer, request, reply);
            reply.recycle();
            request.recycle();
        } catch (Exception e) {
            PlayCoreManager
                       .getInstance()
                       .getPlayCoreNative()
                       .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "MediaPlayer mediaPlayerInvoke error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. A HANDLECODE message reports Started to native code without
     * changing mState, so the reported state and mState can differ, and other message codes are
     * ignored.
     */
    Handler mhandle = new Handler(Looper.getMainLooper() ) {

          @Override
          public void handleMessage(Message msg) {
              super.handleMessage( msg );
              if( msg.what == HANDLECODE ) {
                 PlayCoreManager
                                .getInstance()
                                .getPlayCoreNative()
                                .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "mhandle to onStateChangedNative");

                onStateChangedNative(State.Started, mID);
              }
          }
     };
     /**
      * Set while the object is built, since field initializers run during construction; the sync
      * delays in onPrepared and onInfo are measured from it.
      */
     private long starttime = System.currentTimeMillis();

    // native callbacks
    public native void onStateChangedNative(int state, long id);
    public native void onBufferingUpdateNative(int percent, long id);
    public native void onProgressUpdateNative(int progress, long id);
    public native void onDurationChangedNative(int duration, long id);
    public native void onErrorNative(int what, int extra, long id);
    public native void onInfoNative(int what, int extra, long id);
    public native void onVideoSizeChangedNative(int width, int height, long id);

    private class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Records Prepared and reports the duration, then starts the player directly instead of
         * through start(), so mState stays Prepared. Started reaches native code through mhandle
         * messages.
         */
        public void onPrepared(MediaPlayer mediaPlayer)
        {

                PlayCoreManager
                             .getInstance()
                             .getPlayCoreNative()
                             .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer onPrepared");


            setState(State.Prepared);
            onDurationChangedNative(getDuration(), mID);

            try {

                // For LCD with sync on, start waits until 400 ms before starttime plus mWaitTime.
                // With mWaitTime 3000 and 1000 ms since construction, the delay is 1600 ms.
                if("LCD".equals(mMachineType) && misSync ) {
                   long sleepTime  = starttime + mWaitTime - 400 - System.currentTimeMillis();
                   Log.i("QtAndroidMediaPlayer","MediaPlayer onPrepared slleepTime:" + sleepTime);
                   if (mhandle != null) {
                       mhandle.postDelayed(new Runnable() {

                          public void run() {
                          if (mhandle != null) {
                              mMediaPlayer.start();
                          }
                          }
                      }, sleepTime);
                  }
                } else {

                  // rk356x and rk3328 lock a local video just before starting; other types lock in
                  // setDataSourcepri or not at all.
                  if("rk356x".equals(mMachineType) || "rk3328".equals(mMachineType)) {
                     if(m_bisVideo && !m_bisStreamVideo) {
                          mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_LOCK);
                     }
                     mMediaPlayer.start();
                  } else {
                     mMediaPlayer.start();
                  }

                }

            }
            catch(Exception e) {
               e.printStackTrace();

               Log.e(TAG, "onPrepared error:" + e.getMessage() + e.toString());
               PlayCoreManager
                             .getInstance()
                             .getPlayCoreNative()
                             .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "QtAndroidMediaPlayer onPrepared error:" + e.getMessage());
            }

        }
    }

    private class MediaPlayerInfoListener implements MediaPlayer.OnInfoListener {
        /**
         * Buffering start and end are swallowed, and every other code goes to onInfoNative before
         * two codes get extra handling. The method returns false except when mhandle is null in
         * the sync branch.
         */
        public boolean onInfo (MediaPlayer mediaPlayer, int what, int extra)
        {

            PlayCoreManager
                                    .getInstance()
                                    .getPlayCoreNative()
                                    .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer onInfo what:" + what);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                return false;
            onInfoNative(what, extra, mID);

            if( what == MEDIA_UNLOCK_FLAG ) {
                try{
                    // With sync on and not the first page, unlock waits until starttime plus
                    // mWaitTime, floored at 0; mWaitTime 2000 and 2500 ms elapsed gives -500, so
                    // it runs at once, and Started follows 150 ms later. Otherwise unlock is
                    // immediate and Started follows after 30 ms.
                    if(misSync && !PlayCoreManager.isFirstPageToPlay() ) {
                             long sleepTime  = starttime + mWaitTime  - System.currentTimeMillis();
                             PlayCoreManager
                                             .getInstance()
                                             .getPlayCoreNative()
                                             .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer slleepTime:" + sleepTime);
                             if(sleepTime < 0) sleepTime = 0;

                             if(mhandle == null) {
                                 return true;
                             }
                             mhandle.postDelayed(new Runnable() {

                              public void run() {
                                  mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_UNLOCK);
                                  if(mhandle != null) {
                                        mhandle.sendEmptyMessageDelayed(HANDLECODE, HANDLE_WAITTIME_SYNC);
                                  }
                              }
                              }, sleepTime);
                              return false;
                    }

                    mediaPlayerInvoke(mMediaPlayer, MEDIA_INVOKE_UNLOCK);

                    if(mhandle != null) {
                      PlayCoreManager
                                         .getInstance()
                                         .getPlayCoreNative()
                                         .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer use mhandle to 1024");
                      mhandle.sendEmptyMessageDelayed(HANDLECODE, HANDLE_WAITTIME_UNSYNC);
                    }


                } catch(Exception e){
                    PlayCoreManager
                             .getInstance()
                             .getPlayCoreNative()
                             .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "QtAndroidMediaPlayer 1024 end error:" + e.getMessage());
                    e.printStackTrace();
                }
            } else if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

               if (mhandle == null) {
                    PlayCoreManager
                                                         .getInstance()
                                                         .getPlayCoreNative()
                                                         .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "what = 3,but mhandle has been release");
                     return false;
               }

               PlayCoreManager
                                    .getInstance()
                                    .getPlayCoreNative()
                                    .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer use mhandle to 3");
               // After the first rendered video frame, Started is reported 180 ms later.
               mhandle.sendEmptyMessageDelayed(HANDLECODE, 180);

            }
        return false;
        }
    }

    private class MediaPlayerVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
        /**
         * On machine types other than LCD, writes the size to the system properties sys.gvideo.w
         * and sys.gvideo.h. A failure there is printed, and native code is told the size in either
         * case.
         */
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
        {

            Log.d(TAG, "onVideoSizeChanged");
           try {
                if(!("LCD".equals(mMachineType))) {
                  SystemPropertiesProxy.getInstance().set("sys.gvideo.w", String.valueOf(width));
                  SystemPropertiesProxy.getInstance().set("sys.gvideo.h", String.valueOf(height));
                }
            } catch(Exception e) {
               e.printStackTrace();
           }
            onVideoSizeChangedNative(width, height, mID);
        }
    }

    private class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
        /**
         * Returning true marks the error handled, so MediaPlayer does not follow it with a call to
         * OnCompletionListener.
         */
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
             PlayCoreManager
                                .getInstance()
                                .getPlayCoreNative()
                                .writeNativeLog(PlayCoreManager.LEVEL_ERROR, "QtAndroidMediaPlayer onError what:" + what + ",extra:" + extra);
            setState(State.Error);
            onErrorNative(what, extra, mID);
            return true;
        }
    }

    private class MediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
        /**
         * Only records the state; setState notifies native code even if completion repeats.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {

            Log.e(TAG, "onCompletion");
             PlayCoreManager
                            .getInstance()
                            .getPlayCoreNative()
                            .writeNativeLog(PlayCoreManager.LEVEL_DEBUG, "QtAndroidMediaPlayer onCompletion");

            setState(State.PlaybackCompleted);
        }
    }

    private class MediaPlayerSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        /**
         * Reports the position after a seek, which is 0 once playback has completed because of
         * getCurrentPosition's mask.
         */
        public void onSeekComplete(MediaPlayer mediaPlayer)
        {

            Log.d(TAG, "onSeekComplete");
            onProgressUpdateNative( getCurrentPosition(), mID);
        }
    }

    private class MediaPlayerBufferingListener implements MediaPlayer.OnBufferingUpdateListener  {
        /**
         * Starts at -1 so the first update, even 0, is reported, and repeats of the same percent
         * are dropped: 40, 40, 55 sends 40 and then 55.
         */
        private int mBufferPercent = -1;
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
        {
             Log.i("QtAndroidMediaPlayer","MediaPlayer onBufferingUpdate:" + percent);
            if (mBufferPercent == percent)
                return;
            mBufferPercent = percent;
            onBufferingUpdateNative(mBufferPercent, mID);
        }
    }
}
