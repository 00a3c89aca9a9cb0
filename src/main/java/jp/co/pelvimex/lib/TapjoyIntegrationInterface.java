package jp.co.pelvimex.lib;

/**
 * Runs TapjoyIntegration's callbacks on the engine's GL thread.
 */
public interface TapjoyIntegrationInterface {
	void runGLThreadFromTapjoyIntegration(Runnable run);
}
