// Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib): its GL thread paces the renderer's frames; no GL is drawn.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final int FPS = 60;

    private final Handler mGLHandler;
    private Cocos2dxRenderer mRenderer;
    private FpsController mFpsController;
    private boolean mSurfaceExists = false;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        mGLHandler = new Handler(glThread.getLooper());
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mRenderer;
    }

    @Override
    public void queueEvent(Runnable r) {
        // Runnables go to this stub's own HandlerThread rather than to the GL thread that
        // GLSurfaceView starts in setRenderer, which is never called here.
        mGLHandler.post(r);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Unlike GLSurfaceView, super is not called, so no GL surface is set up.
        mSurfaceExists = true;
        startFrames();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceExists = false;
        stopFrames();
    }

    @Override
    public void onResume() {
        if (mSurfaceExists) {
            startFrames();
        }
    }

    @Override
    public void onPause() {
        stopFrames();
    }

    private void startFrames() {
        queueEvent(new Runnable() {
            public void run() {
                if (mFpsController != null) {
                    mFpsController.stop();
                }
                // Built here, so its handler runs on the GL thread.
                mFpsController = new FpsController(Cocos2dxGLSurfaceView.this, mRenderer, FPS);
                mFpsController.start();
            }
        });
    }

    private void stopFrames() {
        queueEvent(new Runnable() {
            public void run() {
                if (mFpsController != null) {
                    mFpsController.stop();
                    mFpsController = null;
                }
            }
        });
    }
}
