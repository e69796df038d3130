package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stands in for the device's EGLContext (test classpath only): the real one builds the native EGLImpl.
 * Its EGL reports one config and success for every call.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL11.class}, (proxy, m, args) -> {
				if (m.getName().equals("eglChooseConfig") && args[4] != null) ((int[]) args[4])[0] = 1;
				Class<?> r = m.getReturnType();
				// Object results come back null, unlike the device's EGL.
				return r == boolean.class ? Boolean.TRUE : r == int.class ? Integer.valueOf(EGL10.EGL_SUCCESS) : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
