package jp.co.pelvimex.lib;

/**
 * Runs FWMovie's callbacks on the engine's GL thread.
 */
public interface FWMovieInterface {
	void runGLThreadFromMovie(Runnable run);
}
