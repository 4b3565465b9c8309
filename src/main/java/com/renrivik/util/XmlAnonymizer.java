package com.renrivik.util;

/**
 * Makes XML fit for logs: the elements and attribute names stay, while text and attribute values
 * (other than namespaces) become "***".
 */
public final class XmlAnonymizer {

    private XmlAnonymizer() {
    }

    public static String anonymizeXml(String xml) {
        if (xml == null) {
            return null;
        }
        return xml.replaceAll("(\\s(?!xmlns)[\\w:.-]+\\s*=\\s*)(\"[^\"]*\"|'[^']*')", "$1\"***\"")
                .replaceAll(">[^<]*[^<\\s][^<]*<", ">***<");
    }
}
