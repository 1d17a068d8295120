/*
 * Turns each incoming group-chat stanza into a MESSAGE_RECEIVED Intent for MessageService.
 * processPacket splits the sender address into the room address and the member nickname, asks
 * SmackHelper for the room's display name, and copies ids and the body into extras. A body equal
 * to the new-group notice string is passed on as text whoever sent it. Other messages are dropped
 * when the nickname matches the user's saved nickname; otherwise the subject routes them to video,
 * image or text delivery, and a media body may start the service once per attached file.
 */
package com.jalnelix.hotline.xmpp;

import android.content.Context;
import android.content.Intent;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMsgListener implements StanzaListener  {
    private static final String TAG = GroupChatMsgListener.class.getSimpleName();
    /**
     * Used to build the Intent, read string resources and the saved nickname, and start the
     * service.
     */
    private Context context;

    public GroupChatMsgListener(Context context) {
        this.context = context;
    }

    // Walks the extensions without acting on any of them in group chats
    private void processPacketExtension(Intent intent, Message pkt) {
        List<ExtensionElement> list = pkt.getExtensions();
        if (list != null) {
            for (Iterator<ExtensionElement> iter = list.iterator(); iter.hasNext(); ) {
                iter.next();
            }
        }
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        // The cast needs a Message; any other stanza type throws ClassCastException here.
        Message pkt = (Message) packet;
        Intent intent = new Intent("com.jalnelix.hotline.intent.action.MESSAGE_RECEIVED", null,context, MessageService.class);
        String chatMsg = pkt.getBody();
        String subject = pkt.getSubject();
        // A missing subject becomes "normal", which no case below matches, so it reaches the
        // plain-text branch. It also keeps the switch off a null String, which would throw
        // NullPointerException.
        if (subject == null) {
            subject = "normal";
        }
        String groupName = pkt.getFrom().split("@")[0];
        String stanzaId = pkt.getStanzaId();
        String gjid = pkt.getFrom();
        if (gjid != null && gjid.indexOf("/") >= 0) {
            int index = gjid.indexOf("/");
            gjid = gjid.substring(0, index);
        }

        // Sender nickname is the resource part of the room JID, cut at '@' if present
        String senderNickname = pkt.getFrom();
        if (pkt.getFrom() != null) {
            int index = senderNickname.indexOf("/");
                senderNickname = senderNickname.substring(index+1);


             index = senderNickname.indexOf("@");
            // index>0 keeps a name that starts with '@' whole instead of cutting it to an empty
            // string.
            if (index>0){
            senderNickname = senderNickname.substring(0,index);

        }

        }


        // Lookup failures are only logged, leaving groupName at the local part computed above.
        try {
            groupName = SmackHelper.getInstance(context).getGroupNameFromId(gjid);
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        }

        intent.putExtra("com.jalnelix.hotline.GroupName", groupName);
        intent.putExtra("group_user_nickname", senderNickname);
        intent.putExtra("com.jalnelix.hotline.From", gjid);
        intent.putExtra("com.jalnelix.hotline.Gjid", gjid);
        intent.putExtra("stanza_id", stanzaId);
        intent.putExtra("chat_type", "group_chat");
        intent.putExtra("com.example.androidbuffalo2.Forward", pkt.getBody());

        // The new-group notice is compared case-insensitively with the localized resource string
        // and is sent as type 1 before the own-nickname check, so it is delivered even when the
        // user sent it. A null body simply fails this test.
        if (context.getString(R.string.new_group_created).equalsIgnoreCase(chatMsg)) {
            intent.putExtra("com.jalnelix.hotline.Type", 1);
            intent.putExtra("com.jalnelix.hotline.MessageBody", pkt.getBody());
            context.startService(intent);
        }
       else if (senderNickname != null && !senderNickname.equalsIgnoreCase(PreferenceUtils.getNickname(context))) {


            // Reached only when the nickname differs from the saved one, ignoring case, so
            // messages the room sends under the user's own nickname are skipped.
            switch (subject) {
                case "video":
                    try {
                        // A media body is a JSON object whose "response" array holds one entry per
                        // file with url, thumb and file_size. Each entry starts the service once
                        // with type 7. The same Intent is reused, so each pass overwrites the
                        // previous entry's extras. An empty array starts nothing, and a JSON error
                        // stops the loop after the starts already made.
                        JSONArray jArray = new JSONObject(pkt.getBody()).getJSONArray("response");
                        for (int i = 0; i < jArray.length(); i++) {
                            intent.putExtra("com.jalnelix.hotline.Type", 7);
                            intent.putExtra("com.jalnelix.hotline.FilePath", jArray.getJSONObject(i).getString("url"));
                            intent.putExtra("com.example.androidbuffalo2.ThumbUrl", jArray.getJSONObject(i).getString("thumb"));
                            intent.putExtra("com.jalnelix.hotline.MessageBody", context.getString(R.string.video_message_body));
                            intent.putExtra("com.example.androidbuffalo2.FileSize", jArray.getJSONObject(i).getLong("file_size"));
                            processPacketExtension(intent, pkt);
                            context.startService(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;


                case "jpg":
                    try {
                        // Same layout as video, but sent as type 5 with the image body text; png
                        // below is handled the same way.
                        JSONArray jArray = new JSONObject(pkt.getBody()).getJSONArray("response");
                        for (int i = 0; i < jArray.length(); i++) {
                            intent.putExtra("com.jalnelix.hotline.Type", 5);
                            intent.putExtra("com.jalnelix.hotline.FilePath", jArray.getJSONObject(i).getString("url"));
                            intent.putExtra("com.example.androidbuffalo2.ThumbUrl", jArray.getJSONObject(i).getString("thumb"));
                            intent.putExtra("com.jalnelix.hotline.MessageBody", context.getString(R.string.image_message_body));
                            intent.putExtra("com.example.androidbuffalo2.FileSize", jArray.getJSONObject(i).getLong("file_size"));
                            processPacketExtension(intent, pkt);
                            context.startService(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case "png":

                    try {
                        JSONArray jArray = new JSONObject(pkt.getBody()).getJSONArray("response");
                        for (int i = 0; i < jArray.length(); i++) {
                            intent.putExtra("com.jalnelix.hotline.Type", 5);
                            intent.putExtra("com.jalnelix.hotline.FilePath", jArray.getJSONObject(i).getString("url"));
                            intent.putExtra("com.example.androidbuffalo2.ThumbUrl", jArray.getJSONObject(i).getString("thumb"));
                            intent.putExtra("com.jalnelix.hotline.MessageBody", context.getString(R.string.image_message_body));
                            intent.putExtra("com.example.androidbuffalo2.FileSize", jArray.getJSONObject(i).getLong("file_size"));

                            processPacketExtension(intent, pkt);
                            context.startService(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:


                    // Plain text and any unrecognised subject, including the "normal" default, go
                    // out as type 1 with the subject attached.
                    intent.putExtra("com.jalnelix.hotline.MessageBody", pkt.getBody());
                    intent.putExtra("com.jalnelix.hotline.Type", 1);

                    intent.putExtra("subject", subject);

                    processPacketExtension(intent, pkt);
                    context.startService(intent);
                    break;
            }

        }
    }
}
