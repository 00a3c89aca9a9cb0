package org.cocos2dx.javascript;

/**
 * Runs a callback on the engine's GL thread.
 */
public interface RunGLThreadInterface {
	void runGLThread(Runnable run);
}
