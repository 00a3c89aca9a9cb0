/*
 * Paces engine frames at a fixed rate: each handled message queues a runnable on the GL view,
 * which steps the renderer once the due time arrives or otherwise reposts immediately, so the loop
 * keeps polling until stop() clears the flag.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

class FpsController extends Handler {
    protected long _overTime;
    protected Cocos2dxGLSurfaceView _glView;
    protected Cocos2dxRenderer _renderer;
    protected long _nextRunTime;
    protected long _oldTime;
    protected long _timeLength;
    protected double _fps;
    protected boolean _run = false;


    public FpsController(Cocos2dxGLSurfaceView glView, Cocos2dxRenderer renderer, int fps) {
        _overTime = 0L;
        _glView = glView;
        _renderer = renderer;
        _fps = fps;
        // Frame period in nanoseconds; for example, 60 fps gives floor(1e9 / 60) = 16666666.
        _timeLength = (long) Math.floor(TimeUnit.SECONDS.toNanos(1L) / _fps);
    }

    public void start() {
        _run = true;
        _oldTime = System.nanoTime();
        _nextRunTime = _oldTime;
        sendMessageDelayed(obtainMessage(0), 0L);
    }

    public void stop() {
        _run = false;
    }

    public void handleMessage(Message msg) {
        if (!_run) {
            // stop the loop
            return;
        }
        _glView.queueEvent(new Runnable() {
            public void run() {
                long now = System.nanoTime();
                if (now < _nextRunTime) {
                    removeMessages(0);
                    sendMessageDelayed(obtainMessage(0), 0L);
                    return;
                }

                long oldNextRunTime = _nextRunTime;
                // Passes the previous frame's lateness, converted from nanoseconds to whole
                // milliseconds.
                _renderer.cocos2dxStep((int) (_overTime / 1e6));
                now = System.nanoTime();

                // Compute next run time
                long nextSleepTime = _timeLength - (now - oldNextRunTime);
                long nextDelay;
                // A frame that ends past its period records the overrun and runs the next frame at
                // once; for example, ending 20 ms after the due time at 60 fps records 3333334 ns.
                if (nextSleepTime < 0) {
                    _overTime = -nextSleepTime;
                    nextDelay = 0L;
                } else {
                    // The remaining wait is shortened by the earlier lateness, then the lateness
                    // is cleared.
                    nextDelay = nextSleepTime - _overTime;
                    if (nextDelay < 0)
                        nextDelay = 0L;
                    _overTime = 0L;
                }
                _nextRunTime = now + nextDelay;

                // Dropping pending messages keeps only one message in flight.
                removeMessages(0);
                sendMessageDelayed(obtainMessage(0), 0L);
            }
        });
    }
}
