package com.pelveren.android.corebase.parser;

import java.lang.reflect.InvocationTargetException;

/**
 * Turns a source text into an instance of the given class.
 */
public interface IXParser {
    <T> T parse(String source, Class<T> clazz) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException;
}
