// Stand-in helper for Google Play services under Robolectric: builds the play-services-maps objects
// (GoogleMap, Marker, Polyline, CameraUpdate, BitmapDescriptor) that the shadows hand out, and reads
// back what a CameraUpdate or BitmapDescriptor carries. Their remote delegates are placeholders that
// are never called: the shadows answer every method the app uses.
package com.pelveren.stubs.gms;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

final class GmsObjects {

    private GmsObjects() {
    }

    /** an instance of a maps class whose one constructor takes a delegate interface */
    static <T> T withPlaceholderDelegate(Class<T> type) {
        try {
            Constructor<?> ctor = null;
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInterface()) {
                    ctor = c;
                }
            }
            if (ctor == null) {
                throw new IllegalStateException("no delegate constructor in " + type + ": "
                        + java.util.Arrays.toString(type.getDeclaredConstructors()));
            }
            ctor.setAccessible(true);
            Class<?> delegate = ctor.getParameterTypes()[0];
            Object placeholder = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[]{delegate},
                    (proxy, method, args) -> {
                        throw new UnsupportedOperationException("no Play services: " + type.getSimpleName()
                                + " delegate " + method.getName());
                    });
            return type.cast(ctor.newInstance(placeholder));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** an instance of a class whose constructor takes an IObjectWrapper around value */
    static <T> T wrapping(Class<T> type, Object value) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor(IObjectWrapper.class);
            ctor.setAccessible(true);
            return ctor.newInstance(ObjectWrapper.wrap(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the value inside the IObjectWrapper that holder keeps */
    static Object unwrap(Object holder) {
        try {
            for (Field field : holder.getClass().getDeclaredFields()) {
                if (field.getType() == IObjectWrapper.class) {
                    field.setAccessible(true);
                    return ObjectWrapper.unwrap((IObjectWrapper) field.get(holder));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
