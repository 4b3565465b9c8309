/*
 * IQ in the device namespace that sends this client's device id and registration id, with the
 * query typed android. The no-argument form sends an empty query, and each id is written only when
 * it is not null.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;

public class DeviceIQ extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/device";
    public static final String ELEMENT_NAME = "query";

    private final String deviceId;
    private final String registrationId;

    public DeviceIQ() {
        this(null, null);
    }

    /**
     * The IQ type is not set here; the sample stanza below uses set.
     */
    public DeviceIQ(String deviceId, String registrationId) {
        this.deviceId = deviceId;
        this.registrationId = registrationId;
    }

    @Override
    public String getChildElementXML() {
        /*
         * <iq type='set'>
         *     <query xmlns='http://renrivik.com/protocol/device' type='android'>
         *         <device_id>GCM</device_id>
         *         <registration_id>reg_android_3</registration_id>
         *     </query>
         * </iq>
         */
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<query xmlns=\"");
        xmlBuilder.append(NAMESPACE);
        xmlBuilder.append("\" type=\"android\"");
        // When both are null the output is <query xmlns="..." type="android"/>. When only one is
        // set, the output is an open query containing just that child.
        if (deviceId == null && registrationId == null) {
            xmlBuilder.append("/>");
        } else {
            xmlBuilder.append(">");
            if (deviceId != null) {
                xmlBuilder.append("<device_id>");
                xmlBuilder.append(deviceId);
                xmlBuilder.append("</device_id>");
            }

            if (registrationId != null) {
                xmlBuilder.append("<registration_id>");
                xmlBuilder.append(registrationId);
                xmlBuilder.append("</registration_id>");
            }

            xmlBuilder.append("</query>");
        }

        return xmlBuilder.toString();
    }
}
