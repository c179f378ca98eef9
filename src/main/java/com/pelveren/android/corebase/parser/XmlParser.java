/*
 * Deserializes an XML string into a fresh instance of a given class with one XStream that each
 * call reconfigures.
 */
package com.pelveren.android.corebase.parser;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.InvocationTargetException;

public class XmlParser extends XParser {
    private XStream xStream = new XStream();

    @Override
    public <T> T parse(String source, Class<T> clazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        this.xStream.processAnnotations(clazz);
        // Whitelists the target's type hierarchy and, below, every class in its package and
        // subpackages; the default package gets no wildcard.
        this.xStream.allowTypeHierarchy(clazz);
        Package pkg = clazz.getPackage();
        if (pkg != null) {
            this.xStream.allowTypesByWildcard(new String[]{pkg.getName() + ".**"});
        }
        this.xStream.setClassLoader(clazz.getClassLoader());
        this.xStream.ignoreUnknownElements();
        T object = clazz.getDeclaredConstructor().newInstance();
        return (T)this.xStream.fromXML(source, object);
    }
}
