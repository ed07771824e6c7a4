package com.me.itom.ndm.conf;

import com.me.itom.ndm.conf.xmlparser.ConfParsingException;

import org.w3c.dom.Element;

/**
 * Helpers for reading configuration elements.
 */
public class ConfUtil {

    /**
     * Receives an attribute's value; it may reject the value with a ConfParsingException.
     */
    public interface AttributeSetter {
        void set(String value) throws ConfParsingException;
    }

    /**
     * Calls the setter only when the element has the attribute with a non-empty value.
     */
    public static void setAttributeIfPresent(Element element, String attribute, AttributeSetter setter) throws ConfParsingException {
        String value = element.getAttribute(attribute);
        if (!value.isEmpty()) {
            setter.set(value);
        }
    }

    public static void throwConfParsingException(String message) throws ConfParsingException {
        throw new ConfParsingException(message);
    }
}
