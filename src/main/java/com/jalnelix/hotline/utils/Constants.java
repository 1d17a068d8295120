/*
 * Holds server and XMPP connection settings as static fields that are filled once, when the class
 * is first loaded.
 */
package com.jalnelix.hotline.utils;

public class Constants {

    // Each setting reads a Java system property and falls back to the built-in value.
    public static String RootUrl                    = System.getProperty("hotline.rootUrl", "http://203.0.113.10/hotline/index.php/buzzme");
    /**
     * Built from RootUrl at class load; assigning RootUrl later does not change it.
     */
    public static String UPLOAD_ATTACHMENT          = RootUrl+"/api/user/attachment_upload";

    public static String XMPP_HOST                  = System.getProperty("hotline.xmppHost", "203.0.113.10");
    /**
     * A non-numeric hotline.xmppPort makes parseInt throw, so the class fails to initialise.
     */
    public static int XMPP_PORT                     = Integer.parseInt(System.getProperty("hotline.xmppPort", "5222"));
    public static String XMPP_DOMAIN                = System.getProperty("hotline.xmppDomain", "203.0.113.10");

    public static final boolean SUBSCRIBE_TO_SELF = false;
}
