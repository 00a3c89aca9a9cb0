// Stand-in for the cocos2d-x engine's renderer (org.cocos2dx.lib): each step counts a frame; no GL is drawn.
package org.cocos2dx.lib;

import java.util.concurrent.atomic.AtomicInteger;

public class Cocos2dxRenderer {
    private final AtomicInteger mFrames = new AtomicInteger();

    public void cocos2dxStep(int overTime) {
        mFrames.incrementAndGet();
    }

    public int getFrameCount() {
        return mFrames.get();
    }
}
