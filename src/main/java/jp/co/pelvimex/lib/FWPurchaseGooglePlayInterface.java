package jp.co.pelvimex.lib;

/**
 * Runs FWPurchaseGooglePlay's callbacks on the engine's GL thread.
 */
public interface FWPurchaseGooglePlayInterface {
	void runGLThreadFromPurchaseGooglePlay(Runnable run);
}
