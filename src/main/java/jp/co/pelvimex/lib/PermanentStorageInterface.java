package jp.co.pelvimex.lib;

/**
 * Runs PermanentStorage's callbacks on the engine's GL thread.
 */
public interface PermanentStorageInterface {
	void runGLThreadFromPermanentStorage(Runnable run);
}
