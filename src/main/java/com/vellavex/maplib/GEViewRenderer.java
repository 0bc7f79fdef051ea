/*
 * Drives the native engine from GLSurfaceView's render thread. The first surface size after a
 * surface is created initialises the engine and notifies the owning view; later sizes only resize
 * it. Each frame renders and ticks by the wall-clock time since the previous frame. surfaceReady
 * links these steps: onSurfaceCreated resets it so a fresh GL surface re-runs initialisation, and
 * the view reads it to decide whether touches and pause reach the engine.
 */
package com.vellavex.maplib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.util.LogPrinter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GEViewRenderer implements GLSurfaceView.Renderer {

	private Context context;
	private GEViewSurface owner;
	/**
	 * Wall-clock time of the previous doRender call; it starts at construction, so the first
	 * frame's step includes any setup delay.
	 */
	private long lastMillisecs;
	private LogPrinter logPrinter;
	private GEBridge bridge;
	private boolean surfaceReady = false;
	private int width = 0, height = 0;

	public GEViewRenderer(Context context, GEViewSurface owner) {
		this.context = context;
		this.owner = owner;

		lastMillisecs = System.currentTimeMillis();
		logPrinter = new LogPrinter(Log.INFO, "com.vellavex.maplib.GEViewRenderer");
		bridge = new GEBridge();
	}

	public final GEBridge getBridge() {
		return bridge;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
	
	public final boolean isSurfaceReady() {
		return surfaceReady;
	}

	/********************************************************************************
	 * Renderer overrides
	 ********************************************************************************/

	@Override
	public final void onDrawFrame(final GL10 gl) {        
		// Trace sections exist only from API 18, so older devices render without tracing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Trace.beginSection("MapView.Renderer.onDraw");
			try {
				doRender();
			} finally  {
				Trace.endSection();
			}
		} else {
			doRender();
		}	
	}

	@Override
	public final void onSurfaceChanged(final GL10 gl, int width, int height) {
		logPrinter.println("Renderer.onSurfaceChanged: " + width + "x" + height + " surfaceReady: " + surfaceReady);
		
		this.width = width;
		this.height = height;

		if (!surfaceReady) {
			ApplicationInfo info = null;
			PackageManager pkMgr = context.getPackageManager();
			try {
				info = pkMgr.getApplicationInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			
			String apkPath = info.sourceDir;
			// A cache path set on the owner wins, otherwise the app cache directory is used, and
			// its tmp subfolder serves as the temp directory.
			final String cachePath = (owner.cacheDir != null) ? owner.cacheDir : context.getCacheDir().getAbsolutePath();

			boolean needToUnpack = bridge.init(
					apkPath, 
					owner.assetsPrefix, 
					context.getFilesDir().getAbsolutePath(), 
					cachePath, 
					cachePath+"/tmp", 
					width, 
					height);
			// Marked ready before the owner's hooks run, so isSurfaceReady already reports true
			// inside them.
			surfaceReady = true;
			owner.onEngineLoadComponents(needToUnpack);
			
			// Tick once without rendering
			bridge.renderAndTick(0, false, true);
			owner.onEngineInitialized(needToUnpack);

		} else {
			bridge.resize(width, height);
		}
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl, EGLConfig config) {
		logPrinter.println("Renderer.onSurfaceCreated");
		surfaceReady = false;
	}

	public final void onPause() {
		// Draws and ticks one last frame before pausing, so the time elapsed up to the pause is
		// applied.
		doRender();
		bridge.pause();
	}

	public final void onResume() {
	}

	/********************************************************************************
	 * Private Methods
	 ********************************************************************************/
	private void doRender() {

		long curMillisecs = System.currentTimeMillis();
		// Milliseconds as a float, converted to seconds below; for example 50 ms since the last
		// frame gives a step of 0.05.
		float dt = curMillisecs - lastMillisecs;
		lastMillisecs = curMillisecs;

		bridge.renderAndTick(dt / 1000f, true, true);
	}

}
