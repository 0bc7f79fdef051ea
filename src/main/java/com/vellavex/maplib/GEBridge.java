/*
 * Forwards map engine calls from Java to a native engine instance, identified by an integer handle
 * made in the constructor. Each public method passes that handle and its own arguments to a native
 * function. GEViewRenderer drives init, resize, pause and frame ticks, and GEViewSurface sends
 * touch and gesture calls, all queued or run on the GL render thread. The renderer calls init
 * before it renders, and pointer input is forwarded only once the renderer reports its surface
 * ready.
 */
package com.vellavex.maplib;

final class GEBridge {

	private int ptr;

	public GEBridge() {
		ptr = nativeConstruct();
	}

	public final void Destroy() {
		if (ptr != 0) {
			ptr = 0;
		}
	}
	
	/**
	 * Exposes the raw handle so it can be passed to other native calls that take an engine
	 * reference.
	 */
	final int getCPtr() {
		return ptr;
	}

	/**
	 * Returns the native result unchanged; GEViewRenderer treats true as meaning assets need
	 * unpacking, and passes the size of the first surface.
	 */
	public final boolean init(String apkPath, String assetPrefix, String filesDir, String cacheDir, String tempDir,
			int width, int height) {
		return nativeInit(ptr, apkPath, assetPrefix, filesDir, cacheDir, tempDir, width, height);
	}

	public final void refreshGL() {
		nativeRefreshGL(ptr);
	}

	public final void pause() {
		nativePause(ptr);
	}

	public final void resume() {
		nativeResume(ptr);
	}
	
	public final void longTouch(int pointerId, float x, float y) {
		nativeLongTouch(ptr, pointerId, x, y);
	}

	public final void singleTap(int pointerId, float x, float y) {
		nativeSingleTap(ptr, pointerId, x, y);
	}
	
	public final void doubleTap(int pointerId, float x, float y) {
		nativeDoubleTap(ptr, pointerId, x, y);
	}

	public final void pointerTouchDown(int pointerId, float x, float y) {
		nativePointerTouchDown(ptr, pointerId, x, y);
	}

	public final void pointerTouchUp(int pointerId, float x, float y) {
		nativePointerTouchUp(ptr, pointerId, x, y);
	}

	public final void pointerTouchMove(int pointerId, float x, float y) {
		nativePointerTouchMove(ptr, pointerId, x, y);
	}

	public final void resize(int newWidth, int newHeight) {
		nativeResize(ptr, newWidth, newHeight);
	}

	/**
	 * tSeconds is the time since the previous call. The flags let a caller advance state without
	 * drawing, as the renderer does once right after init with 0 seconds.
	 */
	public final void renderAndTick(float tSeconds, boolean doRender, boolean doTick) {
		nativeRenderAndTick(ptr, tSeconds, doRender, doTick);
	}

	private static native int nativeConstruct();

	private native boolean nativeInit(int ptr, String apkPath, String assetPrefix, String filesDir, String cacheDir,
			String tempDir, int width, int height);

	private static native void nativeDestroy(int ptr);

	private static native void nativeRefreshGL(int ptr);

	private static native void nativePause(int ptr);

	private static native void nativeResume(int ptr);

	private static native void nativeLongTouch(int ptr, int pointerId, float x, float y);
	
	private static native void nativeSingleTap(int ptr, int pointerId, float x, float y);

	private static native void nativeDoubleTap(int ptr, int pointerId, float x, float y);

	private static native void nativePointerTouchDown(int ptr, int pointerId, float x, float y);

	private static native void nativePointerTouchUp(int ptr, int pointerId, float x, float y);

	private static native void nativePointerTouchMove(int ptr, int pointerId, float x, float y);

	private static native void nativeResize(int ptr, int newWidth, int newHeight);

	private static native void nativeRenderAndTick(int ptr, float tSeconds, boolean doRender, boolean doTick);

}
