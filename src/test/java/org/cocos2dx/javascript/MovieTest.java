/*
 * Tests drive the movie player through FWMovie's static calls and check the VideoView that is the
 * first child of the activity's `_movie` container, under Robolectric. Each step makes a static
 * call and then runs `UnisonHost.settle`, because the calls only take effect once the work they
 * queue on the main and GL threads has run. Results for the engine are read as printed lines that
 * begin with "FWMovie.". `prepare` does the preparation that Android would otherwise do, so that
 * the code's prepared listener can start playback.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import jp.co.pelvimex.lib.FWMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	/** Plays Android's part once the source is prepared: returns the player handed to onPrepared. */
	private static ShadowMediaPlayer prepare(ShadowVideoView sv) throws Exception {
		// The shadow player only accepts a data source that has registered media info, so the
		// VideoView's current URI is registered before it is set.
		DataSource source = DataSource.toDataSource(sv.getVideoURIString());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
		MediaPlayer mp = new MediaPlayer();
		shadowOf(mp).setDataSource(source);
		// The state is set to PREPARED before the listener runs, so that the start call made
		// inside the listener is legal and leaves the player in STARTED.
		shadowOf(mp).setState(ShadowMediaPlayer.State.PREPARED);
		sv.getOnPreparedListener().onPrepared(mp);
		return shadowOf(mp);
	}

	@Test
	public void playStartsAtClampedVolumeAndFinishes() throws Exception {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		UnisonActivity a = controller.get();
		ShadowVideoView sv = shadowOf((VideoView) a._movie.getChildAt(0));
		// A volume of 1.5 is above the 0 to 1 range, and the left volume asserted below is 1.0, so
		// the stored volume is clamped to the top of the range when playback starts.
		FWMovie.staticSetVolume(1.5f);
		FWMovie.staticPlay("intro");
		UnisonHost.settle(a);
		// A bare name such as "intro" becomes a raw resource URI under the application's package.
		assertEquals("android.resource://en.co.atm.unison/raw/intro", sv.getVideoURIString());
		ShadowMediaPlayer mp = prepare(sv);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		assertEquals(1.0f, mp.getLeftVolume(), 0f);
		// Preparing and starting must not report anything to the engine; only completion does.
		assertTrue(UnisonHost.lines(a, "FWMovie.").isEmpty());
		sv.getOnCompletionListener().onCompletion(null);
		assertEquals("FWMovie.onFinishCallback", UnisonHost.awaitLine(a, "FWMovie."));

		// A volume of -0.2 is below zero, and the right volume asserted below is 0.0, so it is
		// clamped to the bottom of the range.
		FWMovie.staticSetVolume(-0.2f);
		FWMovie.staticPlayUri("https://example.com/m.mp4");
		UnisonHost.settle(a);
		assertEquals("https://example.com/m.mp4", sv.getVideoURIString());
		mp = prepare(sv);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		assertEquals(0.0f, mp.getRightVolume(), 0f);
		sv.getOnCompletionListener().onCompletion(null);
		UnisonHost.settle(a);
		// Recording was last cleared by `start`, so both finish lines from this test are counted:
		// one from the resource and one from the URI.
		assertEquals(2, UnisonHost.lines(a, "FWMovie.onFinishCallback").size());
		controller.pause().stop().destroy();
	}

	@Test
	public void showHideStopIsPlayTouchAndPauseResume() {
		ActivityController<UnisonActivity> controller = UnisonHost.start(null);
		UnisonActivity a = controller.get();
		VideoView video = (VideoView) a._movie.getChildAt(0);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(View.GONE, a._movie.getVisibility());
		FWMovie.staticShow();
		UnisonHost.settle(a);
		assertEquals(View.VISIBLE, a._movie.getVisibility());
		assertEquals(View.VISIBLE, video.getVisibility());

		// A down and up pair on the container must be consumed and yield exactly one touch
		// callback, not one for each event.
		assertTrue(a._movie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		assertTrue(a._movie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
		assertEquals("FWMovie.onTouchCallback", UnisonHost.awaitLine(a, "FWMovie."));
		assertEquals(1, UnisonHost.lines(a, "FWMovie.").size());

		// Starting the VideoView directly, without going through FWMovie, checks that
		// `staticIsPlay` reads the view's own state.
		video.start(); // the media controller's play
		video.seekTo(1234);
		assertTrue(FWMovie.staticIsPlay());
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		// Seeking to 0 while paused and then finding 1234 after resume shows that the position
		// saved at pause is restored on resume.
		video.seekTo(0);
		controller.resume();
		assertEquals(1234, video.getCurrentPosition());
		assertEquals(ShadowVideoView.RESUME, sv.getCurrentVideoState());
		FWMovie.staticStop();
		UnisonHost.settle(a);
		assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
		assertFalse(FWMovie.staticIsPlay());

		FWMovie.staticHide();
		UnisonHost.settle(a);
		assertEquals(View.GONE, a._movie.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
		controller.pause().stop().destroy();
	}
}
