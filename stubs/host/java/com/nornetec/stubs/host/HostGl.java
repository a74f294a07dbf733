package com.nornetec.stubs.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Host stand-in for the GPU driver's GL10 (part of the host example): it answers glGetString as an
 * OpenGL ES 3.1 context with float colour buffers would, and does nothing for the drawing calls.
 */
public final class HostGl {

  public static final String VERSION = "OpenGL ES 3.1 host stand-in";
  public static final String EXTENSIONS = "GL_EXT_color_buffer_float GL_EXT_color_buffer_half_float";

  private HostGl() {
  }

  public static GL10 gl10() {
    return (GL10) Proxy.newProxyInstance(HostGl.class.getClassLoader(), new Class<?>[] {GL10.class},
        new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("glGetString")) {
              switch ((Integer) args[0]) {
                case GL10.GL_VENDOR:
                  return "Host";
                case GL10.GL_RENDERER:
                  return "Host GL stand-in";
                case GL10.GL_VERSION:
                  return VERSION;
                case GL10.GL_EXTENSIONS:
                  return EXTENSIONS;
                default:
                  return null;
              }
            }
            if (method.getName().equals("toString")) {
              return "HostGl";
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
              return false;
            }
            if (type == int.class) {
              return 0;
            }
            return null;
          }
        });
  }
}
