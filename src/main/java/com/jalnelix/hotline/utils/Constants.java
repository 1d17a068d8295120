package com.jalnelix.hotline.utils;

public class Constants {

    public static String RootUrl                    = "http://203.0.113.10/hotline/index.php/buzzme";
    public static String UPLOAD_ATTACHMENT          = RootUrl+"/api/user/attachment_upload";

    public static final boolean SUBSCRIBE_TO_SELF = false;
}
