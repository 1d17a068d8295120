package com.jalnelix.hotline.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a UserLocation from lat, lon, name and addr child elements. Each text node is routed by
 * the start tag it stands in.
 */
public class LocationMessageProvider extends ExtensionElementProvider {

    @Override
    public Element parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        boolean done = false;
        UserLocation location = new UserLocation();
        String currentElement = null;

        // Reads until the extension's own closing tag
        while (!done) {
            int eventType = parser.next();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentElement = parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    // Parsing stops at the extension's closing tag; text after a child's closing
                    // tag belongs to no field.
                    done = parser.getDepth() == initialDepth;
                    currentElement = null;
                    break;
                case XmlPullParser.TEXT:
                    // An unparsable coordinate is only logged, and that field is not set.
                    if ("lat".equals(currentElement)) {
                        try {
                            location.setLatitude(Double.parseDouble(parser.getText()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if ("lon".equals(currentElement)) {
                        try {
                            location.setLongitude(Double.parseDouble(parser.getText()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if ("name".equals(currentElement)) {
                        location.setName(parser.getText());
                    } else if ("addr".equals(currentElement)) {
                        location.setAddress(parser.getText());
                    }
                    break;
            }
        }

        return location;
    }
}
