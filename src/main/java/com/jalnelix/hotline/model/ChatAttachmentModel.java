package com.jalnelix.hotline.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response for a file upload: one entry per stored file. The same JSON is sent as the body
 * of an image message, and the XMPP listeners read "url", "thumb" and "file_size" from it.
 */
public class ChatAttachmentModel {

    @SerializedName("response")
    @Expose
    private List<Attachment> response;

    public List<Attachment> getResponse() {
        return response;
    }

    /**
     * One stored file: its URL, the URL of its thumbnail and its size in bytes.
     */
    public static class Attachment {

        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("thumb")
        @Expose
        private String thumb;
        @SerializedName("file_size")
        @Expose
        private long file_size;

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }

        public long getFile_size() {
            return file_size;
        }

    }

}
