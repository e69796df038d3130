/*
 * Answers every GL10 and GL30 call through one proxy handler that draws nothing; unlike a real
 * OpenGL ES context, compile, link and validate status always read 1, framebuffer status is always
 * complete, and ids come from one counter shared by both proxies.
 */
package com.velvolor.standin;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the device's OpenGL ES (GL10 and GL30): draws nothing, hands out ids from glGen and glCreate,
 * reports success from compile, link and framebuffer status queries, plausible limits and strings.
 */
public final class GLStandIn implements InvocationHandler {
	private final AtomicInteger ids = new AtomicInteger();
	public final GL30 gl30 = (GL30) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(), new Class<?>[] {GL30.class}, this);
	public final GL10 gl10 = (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(), new Class<?>[] {GL10.class}, this);

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) {
		String n = m.getName();
		Class<?> r = m.getReturnType();
		switch(n) {
		case "glGetString":
			switch((Integer) a[0]) {
			case GL20.GL_VERSION: return "OpenGL ES 3.0 stand-in";
			case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 3.00";
			case GL20.GL_EXTENSIONS: return "";
			default: return "stand-in";
			}
		case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
		case "glGetShaderiv": case "glGetProgramiv": {
			int pname = (Integer) a[1];
			boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS;
			IntBuffer out = (IntBuffer) a[2];
			out.put(out.position(), ok ? 1 : 0); // no active attributes or uniforms
			return null;
		}
		case "glGetIntegerv":
			if(a[1] instanceof IntBuffer) { // the limits a small phone reports, else 0
				int pname = (Integer) a[0];
				IntBuffer out = (IntBuffer) a[1];
				out.put(out.position(), pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
			}
			return null;
		case "glGetUniformLocation": case "glGetAttribLocation": return ids.incrementAndGet();
		case "equals": return proxy == a[0];
		case "hashCode": return System.identityHashCode(proxy);
		case "toString": return "GLStandIn";
		default:
		}
		if(n.startsWith("glGen") || n.startsWith("glCreate")) {
			if(r == int.class)
				return ids.incrementAndGet();
			int count = (Integer) a[0];
			if(a[1] instanceof IntBuffer) {
				IntBuffer out = (IntBuffer) a[1];
				for(int i = 0; i < count; i++)
					out.put(out.position() + i, ids.incrementAndGet());
			} else if(a[1] instanceof int[]) {
				for(int i = 0; i < count; i++)
					((int[]) a[1])[(Integer) a[2] + i] = ids.incrementAndGet();
			}
			return null;
		}
		if(r == boolean.class) return false;
		if(r == int.class) return 0;
		if(r == long.class) return 0L;
		if(r == float.class) return 0f;
		if(r == String.class) return "";
		return null;
	}
}
