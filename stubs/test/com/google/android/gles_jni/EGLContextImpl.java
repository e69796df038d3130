package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Stands in for the device's EGLContextImpl (test classpath only): the real one builds a native GLImpl for EGL_NO_CONTEXT. */
public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	/**
	 * Always null here, unlike Android, which returns the context's GL object.
	 */
	@Override
	public GL getGL() {
		return null;
	}
}
