/*
 * Holds a latitude, longitude, name and address, set one by one after the no-argument constructor,
 * and serves two paths. As a Smack extension element, toXML renders them as child elements of a
 * location element in its namespace. As an Android Parcelable, writeToParcel writes them into a
 * Parcel, and CREATOR rebuilds a new instance from it through the private constructor. Nothing is
 * checked on the way in, so unset coordinates stay 0.0 and unset strings stay null.
 */
package com.jalnelix.hotline.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A shared location carried in a message as lat, lon, name and addr child elements, which
 * LocationMessageProvider reads back.
 */
public class UserLocation implements ExtensionElement, Parcelable {

    public static final String ELEMENT_NAME = "location";
    public static final String NAMESPACE = "com.jalnelix.hotline.location";

    private double latitude;
    private double longitude;
    private String name;
    private String address;

    public UserLocation() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: two doubles, then two
     * strings. Changing one order without the other would mix up the coordinates or put the name
     * into the address.
     */
    private UserLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        address = in.readString();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        // Built from this element, the builder opens the tag with the element name and namespace;
        // rightAngleBracket ends that start tag so the children follow inside it.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        xml.element("lat", String.valueOf(latitude));
        xml.element("lon", String.valueOf(longitude));
        // optElement drops the name element when name is null, but addr is always written, as an
        // empty element when address is null.
        xml.optElement("name", name);
        xml.element("addr", address != null ? address : "");
        xml.closeElement(this);
        return xml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(address);
    }

    public static final Creator<UserLocation> CREATOR = new Creator<UserLocation>() {
        @Override
        public UserLocation createFromParcel(Parcel in) {
            return new UserLocation(in);
        }

        @Override
        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };
}
