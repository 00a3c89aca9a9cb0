/*
 * A black LinearLayout around a VideoView that plays either a raw resource by name or an arbitrary
 * URI, with the volume clamped to 0..1. Static senders post CALLFUNC_* codes to a shared Handler,
 * so the view work runs on the Handler's thread. The constructor must run before any static
 * sender, and initialize must run before any message that touches _videoPlayer. Playback starts in
 * the prepared callback; completion and touch-down events reach native code through Runnables
 * passed to runGLThreadFromMovie. onPause and onResume save and restore the playback position.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class FWMovie extends LinearLayout
{
	protected static final int CALLFUNC_SHOW = 0;
	protected static final int CALLFUNC_HIDE = 1;
	protected static final int CALLFUNC_PLAY = 2;
	protected static final int CALLFUNC_PLAYURI = 3;
	protected static final int CALLFUNC_STOP = 4;
	protected static final int CALLFUNC_SET_VOLUME = 5;
	
	Context _context;
	FWMovieInterface _movieInterface;
	/**
	 * Static, so the latest initialized player serves every static call, including staticIsPlay,
	 * which reads it directly instead of posting a message.
	 */
	static VideoView _videoPlayer;
	
	protected static Handler _messageHandler;
	/**
	 * Applied only inside the prepared callbacks, so a setVolume call takes effect the next time a
	 * player is prepared.
	 */
	float _volume = 0.5f;
	/**
	 * Playback position in milliseconds, saved by onPause and passed to seekTo in onResume.
	 */
	int stopPosition = 0;
	
	public FWMovie(Context context, FWMovieInterface movieInterface)
	{
		super(context);
		_context = context;
		_movieInterface = movieInterface;
		createMessageHandler();
	}
	
	public void initialize(Display display)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// The metrics only set the player's minimum size and are logged; the layout params below
		// make the VideoView fill its parent.
		display.getMetrics(metrics);

		setGravity(Gravity.CENTER);

		_videoPlayer = new VideoView(_context);
		MediaController mediaController = new MediaController(_context);
		mediaController.setAnchorView(_videoPlayer);
		mediaController.setMediaPlayer(_videoPlayer);
		_videoPlayer.setMinimumWidth(metrics.widthPixels);
		_videoPlayer.setMinimumHeight(metrics.heightPixels);
		// Places the video surface above its window so it is not hidden behind the other views.
		_videoPlayer.setZOrderOnTop(true);
		addView(_videoPlayer,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.BLACK);
		stopPosition = 0;
		Log.d("FWMovie","width: "+metrics.widthPixels);
		Log.d("FWMovie","height: "+metrics.heightPixels);
		
		// The view starts hidden; a CALLFUNC_SHOW message is needed before a video becomes
		// visible.
		hide();
	}
	
	public void release()
	{
		_messageHandler = null;
		_context = null;
		_videoPlayer = null;
		_movieInterface = null;
	}
	
	public void onPause()
	{
		if(_videoPlayer != null)
		{
			// The position is read before pause() so the saved offset matches where playback
			// stopped.
			stopPosition = _videoPlayer.getCurrentPosition();
			_videoPlayer.pause();
		}
	}
	
	public void onResume()
	{
		if(_videoPlayer != null)
		{
			// resume reopens the player, so the seek comes after it and is applied once the new
			// player is prepared; playback continues from the position saved in onPause.
			_videoPlayer.resume();
			_videoPlayer.seekTo(stopPosition);
		}
	}
	
	protected void createMessageHandler()
	{
		_messageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// msg.obj is cast per code: a String for PLAY and PLAYURI, and a boxed Float for
				// SET_VOLUME, matching what the static senders store.
				switch(msg.what)
				{
					case CALLFUNC_SHOW:
						show();
						break;
					case CALLFUNC_HIDE:
						hide();
						break;
					case CALLFUNC_PLAY:
						play((String)msg.obj);
						break;
					case CALLFUNC_PLAYURI:
						playUri((String)msg.obj);
						break;
					case CALLFUNC_STOP:
						stop();
						break;
					case CALLFUNC_SET_VOLUME:
						setVolume((Float)msg.obj);
						break;
				}
			}
		};
	}
	
	public void show()
	{
		setVisibility(View.VISIBLE);
		_videoPlayer.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		setVisibility(View.GONE);
		_videoPlayer.setVisibility(View.GONE);
	}
	
	public void play(String name)
	{
		// Each call replaces both listeners, so the latest play or playUri owns the callbacks.
		// Playback starts only when the asynchronous prepare finishes.
		_videoPlayer.setOnPreparedListener(new OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				Log.d("FWMovie","onCompletion");
				// Both the left and right channels get the clamped _volume.
				mp.setVolume(_volume,_volume);
				mp.start();
			}
		});
		_videoPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				Log.d("FWMovie","onCompletion");
				// Completion reaches the native onFinishCallback inside the Runnable passed to
				// runGLThreadFromMovie, rather than directly from the listener.
				_movieInterface.runGLThreadFromMovie(new Runnable()
				{
					public void run()
					{
						onFinishCallback();
					}
				});
			}
		});
		Uri uri = Uri.parse(String.format("android.resource://%s/raw/%s",_context.getPackageName(),name));
		_videoPlayer.setVideoURI(uri);
		Log.d("FWMovie","URI: "+uri);
	}
	
	public void playUri(String uri)
	{
		_videoPlayer.setOnPreparedListener(new OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				Log.d("FWMovie","onCompletion");
				mp.setVolume(_volume,_volume);
				mp.start();
			}
		});
		_videoPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				Log.d("FWMovie","onCompletion");
				_movieInterface.runGLThreadFromMovie(new Runnable()
				{
					public void run()
					{
						onFinishCallback();
					}
				});
			}
		});
		// The string is parsed as is, so any scheme VideoView accepts, such as a file or content
		// URI, can be passed in.
		Uri vuri = Uri.parse(uri);
		_videoPlayer.setVideoURI(vuri);
		Log.d("FWMovie","URI: "+vuri);
	}
	
	public void stop()
	{
		// stopPlayback releases the underlying player, so play or playUri must set a URI again to
		// restart.
		_videoPlayer.stopPlayback();
	}

	public void setVolume(Float vol)
	{
		// Clamped to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
		_volume = Math.max(0.0f, Math.min(vol.floatValue(), 1.0f));
	}
	
	// static methods
	public static void staticShow()
	{
		Message event = new Message();
		event.what = CALLFUNC_SHOW;
		_messageHandler.sendMessage(event);
	}
	
	public static void staticHide()
	{
		Message event = new Message();
		event.what = CALLFUNC_HIDE;
		_messageHandler.sendMessage(event);
	}
	
	public static void staticPlay(String name)
	{
		Message event = new Message();
		event.what = CALLFUNC_PLAY;
		event.obj = name;
		_messageHandler.sendMessage(event);
	}

	public static void staticPlayUri(String uri)
	{
		Message event = new Message();
		event.what = CALLFUNC_PLAYURI;
		event.obj = uri;
		_messageHandler.sendMessage(event);
	}

	public static void staticStop()
	{
		Message event = new Message();
		event.what = CALLFUNC_STOP;
		_messageHandler.sendMessage(event);
	}
	
	public static boolean staticIsPlay()
	{
		// Unlike the other static methods, this queries the player on the caller's thread.
		return _videoPlayer.isPlaying();
	}

	public static void staticSetVolume(float vol)
	{
		Message event = new Message();
		event.what = CALLFUNC_SET_VOLUME;
		// The float is autoboxed to Float, which handleMessage casts back.
		event.obj = vol;
		_messageHandler.sendMessage(event);
	}
	
	// callbacks
	public static native void onFinishCallback();
	public static native void onTouchCallback();
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN triggers onTouchCallback, but returning true consumes every touch
		// event, so views behind this one receive none.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Log.d("FWMovie","onTouchEvent");
			_movieInterface.runGLThreadFromMovie(new Runnable()
			{
				public void run()
				{
					onTouchCallback();
				}
			});
		}
		return true;
	}

}
