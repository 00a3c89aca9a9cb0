package jp.co.pelvimex.lib;

/**
 * Runs LocationService's callbacks on the engine's GL thread.
 */
public interface LocationServiceInterface {
	void runGLThreadFromLocationService(Runnable run);
}
