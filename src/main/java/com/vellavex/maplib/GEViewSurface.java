/*
 * Hosts the map engine in a GLSurfaceView that renders on demand, with a Timer requesting frames
 * at a set rate between onResume and onPause. Raw touches go to a GestureDetector. Once the
 * renderer reports a ready surface, they are also copied and queued onto the render thread, where
 * they become pointer down, move and up calls on the bridge. Taps, double taps and long presses
 * are queued as separate bridge calls. Subclasses call initGEView to create the renderer, set the
 * assets prefix and cache path before the first surface appears, and may override the two engine
 * hooks.
 */
package com.vellavex.maplib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LogPrinter;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class GEViewSurface extends GLSurfaceView implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {

	/**
	 * Optional observer whose return value becomes onTouchEvent's result once the surface is
	 * ready.
	 */
	public interface TouchEventListener {
		public boolean onGETouchEvent(MotionEvent event);
	}

	public interface EventQueuer {
		void queueMainThreadEvent(java.lang.Runnable runnable);
	}

	LogPrinter logPrinter = new LogPrinter(Log.INFO, "com.vellavex.maplib.GEViewSurface");

	GEViewRenderer renderer;
	TouchEventListener touchEventListener;
	GestureDetector gestureDetector;
	String assetsPrefix;
	/**
	 * Overrides the renderer's default cache directory when not null.
	 */
	String cacheDir;
	public static final int DEFAULT_FPS = 20;

	/**
	 * One timer thread for the view's lifetime; only the scheduled task is replaced when rendering
	 * stops and starts.
	 */
	private final Timer requestRenderTimer = new Timer("GEViewSurface.requestRender");
	private TimerTask requestRenderTimerTask;
	private int fps = DEFAULT_FPS;

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(true);
		gestureDetector.setOnDoubleTapListener(this);
	}

	public GEViewSurface(Context context, EventQueuer eventQueuer) {
		super(context);
		this.eventQueuer = eventQueuer;
		initGestureDetector();
	}

	public GEViewSurface(Context context, AttributeSet attrs, EventQueuer eventQueuer) {
		super(context, attrs);
		this.eventQueuer = eventQueuer;
		initGestureDetector();
	}

	public final void setAssetsPrefix(String assetsPrefix) {
		this.assetsPrefix = assetsPrefix;
	}

	public final void setCachePath(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	protected void initGEView() {
		logPrinter.println("initGEView()");
		renderer = new GEViewRenderer(getContext(), this);
		setRenderer(renderer);
		// Frames are drawn only when requestRender is called, which the timer started in
		// startRendering does at the set rate.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	protected EventQueuer eventQueuer;

	public void queueMainThreadEvent(java.lang.Runnable runnable) {
		eventQueuer.queueMainThreadEvent(runnable);
	}

	/**
	 * Called on the render thread right after native init, with true when init reported that
	 * unpacking is needed. The empty bodies leave both hooks to subclasses.
	 */
	public void onEngineLoadComponents(boolean firstTime) {
	}

	public void onEngineInitialized(boolean firstTime) {
		
	}

	/*Note - touch calls into the bridge are queued onto the render thread*/
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The detector sees every event, even before the surface is ready, so tap gestures are
		// recognised independently of the pointer stream.
		gestureDetector.onTouchEvent(ev);

		if (renderer.isSurfaceReady()) {
			// A copy without history is queued, because the framework may reuse the original event
			// after this method returns.
			final MotionEvent event = MotionEvent.obtainNoHistory(ev);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					processQueuedTouchEvent(event);
				}
			});
			if (touchEventListener != null)
				return touchEventListener.onGETouchEvent(ev);
		}

		return true;
	}

	/**
	 * Compile-time switch; while false, processQueuedTouchEvent never logs.
	 */
	private static final boolean verboseTouchEvents = false;
	
	final void processQueuedTouchEvent(MotionEvent event) {

		if (verboseTouchEvents) {
			dumpEvent(event);
		}

		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			renderer.getBridge().pointerTouchDown(event.getPointerId(0), event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			renderer.getBridge().pointerTouchUp(event.getPointerId(0), event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event carries positions for all active pointers, so each one is reported.
			for (int i = 0; i < event.getPointerCount(); i++)
				renderer.getBridge().pointerTouchMove(event.getPointerId(i), event.getX(i), event.getY(i));
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			int index = event.getActionIndex();
			renderer.getBridge().pointerTouchDown(event.getPointerId(index), event.getX(index), event.getY(index));
			break;
		}
		// A cancelled gesture is reported to the engine as the first pointer lifting.
		case MotionEvent.ACTION_CANCEL:
			renderer.getBridge().pointerTouchUp(event.getPointerId(0), event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			int index = event.getActionIndex();
			renderer.getBridge().pointerTouchUp(event.getPointerId(index), event.getX(index), event.getY(index));
			break;
		}
		}
	}

	@Override
	public void onPause() {
		logPrinter.println("onPause()");
		stopRendering();

		if (renderer != null) {
			if (renderer.isSurfaceReady()) {
				// The UI thread blocks until the render thread has run the final frame and the
				// native pause, so both happen before super.onPause suspends the GL thread. If the
				// wait is interrupted, it stops waiting and logs.
				final CountDownLatch latch = new CountDownLatch(1);
				queueEvent(new Runnable() {
					@Override
					public void run() {
						renderer.onPause();
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					logPrinter.println(e.toString());
					e.printStackTrace();
				}
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		logPrinter.println("onResume()");

		super.onResume();

		if (renderer != null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.onResume();
				}
			});
		}

		startRendering();
	}
	
	public final void setFps(int fps) {

		// A running timer task is stopped and rescheduled so the new rate takes effect at once;
		// while stopped, the rate only applies at the next start.
		boolean restart = requestRenderTimerTask != null;

		if (restart) {
			stopRendering();
		}
	
		this.fps = fps;
		
		if (restart) {
			startRendering();
		}
	}
	
	private final void stopRendering() {
		
		if (requestRenderTimerTask != null) {
			requestRenderTimerTask.cancel();
		}
		requestRenderTimerTask = null;
	}
	
	private final void startRendering() {
		
		if (requestRenderTimerTask == null) {
			requestRenderTimerTask = new TimerTask() {
				@Override
				public void run() {
					requestRender();
				}
			};
			// The first frame comes after 100 ms, then one every 1000 / fps ms by integer
			// division: 20 fps gives 50 ms and 30 gives 33. An fps of 0 throws
			// ArithmeticException, and anything above 1000 gives a zero period, which Timer
			// rejects.
			requestRenderTimer.schedule(requestRenderTimerTask, 100, 1000 / fps);
		}		
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent ev) {
		final int action = ev.getActionMasked();
		final int index = ev.getActionIndex();
		// For a secondary pointer going up, the lifted pointer's index is used, otherwise the
		// first pointer. Values are captured now because the event is not kept for the queued
		// call.
		final int i = (action == MotionEvent.ACTION_POINTER_UP) ? index : 0;
		final int pointerId = ev.getPointerId(i);
		final float x = ev.getX(i);
		final float y = ev.getY(i);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.getBridge().singleTap(pointerId, x, y);
			}
		});	
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return false;
	}

    @Override
    public boolean onDoubleTap(final MotionEvent ev) {
    	final int action = ev.getActionMasked();
		final int index = ev.getActionIndex();
		final int i = (action == MotionEvent.ACTION_POINTER_UP) ? index : 0;
		final int pointerId = ev.getPointerId(i);
		final float x = ev.getX(i);
		final float y = ev.getY(i);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.getBridge().doubleTap(pointerId, x, y);
			}
		});	    	
    	return false;
    }

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent ev, MotionEvent ev2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent ev) {
		final int action = ev.getActionMasked();
		final int index = ev.getActionIndex();
		final int i = (action == MotionEvent.ACTION_POINTER_UP) ? index : 0;
		final int pointerId = ev.getPointerId(i);
		final float x = ev.getX(i);
		final float y = ev.getY(i);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.getBridge().longTouch(pointerId, x, y);
			}
		});	
	}

	@Override
	public boolean onScroll(MotionEvent ev, MotionEvent ev2, float distanceX, float distanceY) {		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
	}

	/**
	 * Logs the action name, then for pointer down or up the action bits above the pointer shift,
	 * then each pointer's index, id and truncated coordinates.
	 */
	private void dumpEvent(MotionEvent ev) {
		String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		StringBuilder sb = new StringBuilder();
		int action = ev.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_").append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
			sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")");
		}
		sb.append("[");
		for (int i = 0; i < ev.getPointerCount(); i++) {
			sb.append("#").append(i);
			sb.append("(pid ").append(ev.getPointerId(i));
			sb.append(")=").append((int) ev.getX(i));
			sb.append(",").append((int) ev.getY(i));
			if (i + 1 < ev.getPointerCount())
				sb.append(";");
		}
		sb.append("]");
		logPrinter.println(sb.toString());
	}
}
