package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Stand-in for Cocos2d-x's Cocos2dxActivity (the engine is not rebuilt): an Activity whose content
 * is a ResizeLayout holding the surface the engine renders on. Only the members the app calls.
 */
public class Cocos2dxActivity extends Activity {
    private static Context context;
    private GLSurfaceView glSurfaceView;

    public static Context getContext() {
        return context;
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ResizeLayout frameLayout = new ResizeLayout(this);
        // A plain GLSurfaceView with no renderer, so nothing draws, unlike Cocos2d-x, which
        // attaches its view and renderer.
        glSurfaceView = new GLSurfaceView(this);
        frameLayout.addView(glSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }
}
