/*
 * Hands out SR, FrameExtractor and Trim objects, each a fresh implementation wrapped in a
 * java.lang.reflect.Proxy, so callers only ever hold the interface type. Every call on such a
 * proxy, including equals, hashCode and toString, goes through ReflectiveHandler, which passes it
 * to the wrapped object. The static block loads the native library when the class is first
 * initialised, before any factory method can build an object whose constructor calls native code.
 */
package com.pelveren.open.android.sr;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class Creator {
    private static final String tag = "Creator";
    private static final String srName = "SR";
    /**
     * Filled with the names of Object's public methods when the class initialises; overloaded
     * methods such as wait add one entry per overload, so names repeat.
     */
    private static final List<String> objectMethodNames = new ArrayList<>();

    static {
        // Must run before SRImpl or TrimImpl is constructed, because both constructors call native
        // setup methods.
        System.loadLibrary("adsesr");
        try {
            Method[] methods = Object.class.getMethods();
            for (Method method : methods) {
                objectMethodNames.add(method.getName());
            }
        } catch (Exception e) {
        }
    }

    public static SR createSR() {
        SRImpl srImpl = new SRImpl();
        return (SR) Proxy.newProxyInstance(SRImpl.class.getClassLoader(),
                new Class[]{SR.class}, new ReflectiveHandler(srImpl));
    }

    public static FrameExtractor createFrameExtractor() {
        FrameExtractorImpl frameExtractorImpl = new FrameExtractorImpl();
        return (FrameExtractor) Proxy.newProxyInstance(FrameExtractorImpl.class.getClassLoader(),
                new Class[]{FrameExtractor.class}, new ReflectiveHandler(frameExtractorImpl));
    }

    public static Trim createTrim() {
        TrimImpl trimImpl = new TrimImpl();
        return (Trim) Proxy.newProxyInstance(TrimImpl.class.getClassLoader(),
                new Class[]{Trim.class}, new ReflectiveHandler(trimImpl));
    }

    public static String getTag () {
        return tag;
    }

    // Forwards calls to the target; a failure is logged and thrown on to the caller.
    public static class ReflectiveHandler implements InvocationHandler {

        private Object target;

        public ReflectiveHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;

            try {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException; the
                // caller gets the underlying cause.
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Log.e(Creator.getTag(), "invoke method: " + method.getName() + " catch exception: " + e.getCause());
                throw e.getCause();
            }

            return result;
        }
    }
}
