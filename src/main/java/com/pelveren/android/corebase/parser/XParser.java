/*
 * Abstract base for IXParser implementations, supplying only a public no-argument constructor.
 */
package com.pelveren.android.corebase.parser;

public abstract class XParser implements IXParser {

    public XParser() {
    }

    private static boolean isSupported() {
        return true;
    }
}
