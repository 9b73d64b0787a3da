package com.velvolor.device;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in: the phone's GPU. It hands out object ids, reports every shader, program and frame
 * buffer as ready, and draws nothing. Textures still decode their images through libGDX's natives.
 */
public final class Gpu {

    private static int ids = 1;

    public static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (o, m, a) -> {
        String n = m.getName();
        if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
        if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
            IntBuffer b = (IntBuffer) a[2];
            int query = (Integer) a[1];
            b.put(b.position(), query == GL20.GL_ACTIVE_UNIFORMS || query == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
            return null;
        }
        if (n.equals("glGetIntegerv")) {
            IntBuffer b = (IntBuffer) a[1];
            b.put(b.position(), 4096);
            return null;
        }
        if (n.startsWith("glGen") || n.startsWith("glCreate")) {
            if (m.getReturnType() == int.class) return ids++;
            IntBuffer b = (IntBuffer) a[1];
            for (int i = 0; i < (Integer) a[0]; i++) b.put(b.position() + i, ids++);
            return null;
        }
        if (n.equals("glGetString")) return "OpenGL ES 2.0";
        if (n.equals("glGetShaderInfoLog") || n.equals("glGetProgramInfoLog")) return "";
        Class<?> r = m.getReturnType();
        if (r == int.class) return 0;
        if (r == boolean.class) return false;
        if (r == float.class) return 0f;
        return null;
    });

    /** What the GL thread hands the renderer: only its version string is read. */
    public static final GL10 GL10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (o, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);

    private Gpu() {
    }
}
