package jp.co.pelvimex.lib;

/**
 * Runs FWMisc's callbacks on the engine's GL thread.
 */
public interface FWMiscInterface {
	void runGLThreadFromMisc(Runnable run);
}
