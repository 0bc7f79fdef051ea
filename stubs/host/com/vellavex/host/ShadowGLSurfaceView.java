package com.vellavex.host;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the GL side of a GLSurfaceView (its GL thread and EGL surface), on which the map
 * engine draws: a GL thread with no EGL that hands the renderer its surface once the attached view
 * is laid out (created, then its size), a frame each time one is requested, and the queued events.
 * Nothing is drawn: the map engine's stand-in draws nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	@RealObject
	private GLSurfaceView view;

	private GLSurfaceView.Renderer renderer;
	private ExecutorService glThread;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean surfaceCreated;
	private int width;
	private int height;
	private volatile boolean paused;
	private final AtomicBoolean framePending = new AtomicBoolean();

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		startGlThread();
		view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (v.isAttachedToWindow() && right > left && bottom > top) {
				surfaceChanged(right - left, bottom - top);
			}
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				startGlThread();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// the surface goes with the window, and the GL thread ends
				surfaceCreated = false;
				glThread.shutdown();
			}
		});
	}

	private void startGlThread() {
		if (glThread == null || glThread.isShutdown()) {
			glThread = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "GLThread");
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	/** The window's surface is made for the laid-out view, or resized with it. */
	private void surfaceChanged(final int newWidth, final int newHeight) {
		final boolean created = !surfaceCreated;
		if (!created && newWidth == width && newHeight == height) {
			return;
		}
		surfaceCreated = true;
		width = newWidth;
		height = newHeight;
		glThread.execute(() -> {
			if (created) {
				// The renderer gets null where Android passes the GL10 and the EGLConfig.
				renderer.onSurfaceCreated(null, null);
			}
			renderer.onSurfaceChanged(null, newWidth, newHeight);
			renderer.onDrawFrame(null);
		});
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		// Only stored: unlike Android, RENDERMODE_CONTINUOUSLY draws no frames here, and
		// out-of-range values do not throw.
		this.renderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		if (surfaceCreated && !paused && framePending.compareAndSet(false, true)) {
			glThread.execute(() -> {
				framePending.set(false);
				if (surfaceCreated && !paused) {
					renderer.onDrawFrame(null);
				}
			});
		}
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		// once the window is gone, the GL thread has ended and events are not run
		if (!glThread.isShutdown()) {
			glThread.execute(event);
		}
	}

	@Implementation
	protected void onPause() {
		paused = true;
	}

	@Implementation
	protected void onResume() {
		paused = false;
	}
}
