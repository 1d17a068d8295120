/*
 * Callback that receives the ChatAttachmentModel once an attachment upload completes.
 */
package com.jalnelix.hotline.tasks;

import com.jalnelix.hotline.model.ChatAttachmentModel;

public interface OnAttachmentUpload {
    void onComplete(ChatAttachmentModel url);
}
