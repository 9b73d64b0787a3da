package com.velvolor.device;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device stand-in: the phone's GL surface under Robolectric. libGDX's AndroidGraphics would ask EGL for
 * OpenGL ES 2.0; here it is told yes, and the created surface gets the GPU stand-in of {@link Gpu}.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @RealObject
    AndroidGraphics real;

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ReflectionHelpers.setField(real, "gl20", Gpu.GL);
        ReflectionHelpers.setField(real, "glVersion", new GLVersion(Application.ApplicationType.Android, "OpenGL ES 2.0", "", ""));
        Gdx.gl = Gdx.gl20 = Gpu.GL;
    }
}
