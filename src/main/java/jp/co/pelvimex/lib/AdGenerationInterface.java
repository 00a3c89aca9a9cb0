package jp.co.pelvimex.lib;

/**
 * Runs AdGeneration's callbacks on the engine's GL thread.
 */
public interface AdGenerationInterface {
	void runGLThreadFromAdGeneration(Runnable run);
}
