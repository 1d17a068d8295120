/*
 * Turns each incoming one-to-one chat stanza into a MESSAGE_RECEIVED Intent for MessageService.
 * processPacket first fills the extras every message shares: bare sender address, stanza id,
 * incoming flag, subject and raw body. The subject then picks video, image or text handling.
 * processPacketExtension runs last on every path and can turn the message into a location message.
 * Unlike the group listener, there is no check against the user's own nickname.
 */
package com.jalnelix.hotline.xmpp;

import android.content.Context;
import android.content.Intent;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.service.MessageService;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePacketListener implements StanzaListener {
    private Context context;
    public MessagePacketListener(Context context){
        this.context=context;
    }

    @Override
    public void processPacket(Stanza packet){
        // The cast needs a Message; any other stanza type throws ClassCastException here.
        Message msg = (Message) packet;
        String subject=msg.getSubject();
        Intent intent = new Intent("com.jalnelix.hotline.intent.action.MESSAGE_RECEIVED", null, context, MessageService.class);
        // SmackHelper reduces the sender to its bare address, so From carries no resource part.
        intent.putExtra("com.jalnelix.hotline.From", SmackHelper.parseBareAddress(msg.getFrom()));
        intent.putExtra("stanza_id", msg.getStanzaId());
        intent.putExtra("is_incoming", 1);
        intent.putExtra("chat_type", "single_chat");
        // Stored as given, so this extra is null when the stanza has no subject.
        intent.putExtra("subject",subject);
        intent.putExtra("com.example.androidbuffalo2.Forward", msg.getBody());
        // Messages without a subject are handled as plain text
        switch (subject != null ? subject : "") {

            // The switch uses "" in place of a null subject because switching on a null String
            // throws NullPointerException.
            case "video":
                try {
                    // The body is a JSON object with a "response" array, one entry per file. Each
                    // entry's url, thumb and file_size overwrite the same Intent's extras and
                    // start the service once, so three entries mean three deliveries. An empty
                    // array sends nothing, and a malformed entry stops the loop after the earlier
                    // starts.
                    JSONArray jArray = new JSONObject(msg.getBody()).getJSONArray("response");
                    for (int i = 0; i < jArray.length(); i++) {
                        intent.putExtra("com.jalnelix.hotline.Type", 7);
                        intent.putExtra("com.jalnelix.hotline.FilePath", jArray.getJSONObject(i).getString("url"));
                        intent.putExtra("com.example.androidbuffalo2.ThumbUrl", jArray.getJSONObject(i).getString("thumb"));
                        intent.putExtra("com.jalnelix.hotline.MessageBody", context.getString(R.string.video_message_body));
                        intent.putExtra("com.example.androidbuffalo2.FileSize", jArray.getJSONObject(i).getLong("file_size"));
                        // Called after Type is set so that a location extension can override it.
                        processPacketExtension(intent, msg);
                        context.startService(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;


            // Image subjects share the video layout but use type 5 and the image body text; png is
            // handled the same way.
            case "jpg":
                try {
                    JSONArray jArray = new JSONObject(msg.getBody()).getJSONArray("response");
                    for (int i = 0; i < jArray.length(); i++) {
                        intent.putExtra("com.jalnelix.hotline.Type", 5);
                        intent.putExtra("com.jalnelix.hotline.FilePath", jArray.getJSONObject(i).getString("url"));
                        intent.putExtra("com.example.androidbuffalo2.ThumbUrl", jArray.getJSONObject(i).getString("thumb"));
                        intent.putExtra("com.jalnelix.hotline.MessageBody", context.getString(R.string.image_message_body));
                        intent.putExtra("com.example.androidbuffalo2.FileSize", jArray.getJSONObject(i).getLong("file_size"));
                        processPacketExtension(intent, msg);
                        context.startService(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "png":

                try {
                    JSONArray jArray = new JSONObject(msg.getBody()).getJSONArray("response");
                    for (int i = 0; i < jArray.length(); i++) {
                        intent.putExtra("com.jalnelix.hotline.Type", 5);
                        intent.putExtra("com.jalnelix.hotline.FilePath", jArray.getJSONObject(i).getString("url"));
                        intent.putExtra("com.example.androidbuffalo2.ThumbUrl", jArray.getJSONObject(i).getString("thumb"));
                        intent.putExtra("com.jalnelix.hotline.MessageBody", context.getString(R.string.image_message_body));
                        intent.putExtra("com.example.androidbuffalo2.FileSize", jArray.getJSONObject(i).getLong("file_size"));
                        processPacketExtension(intent, msg);
                        context.startService(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // A "Seen" subject produces the same extras as the default branch; only the subject
            // extra set earlier tells them apart.
            case "Seen":
                intent.putExtra("com.jalnelix.hotline.MessageBody", msg.getBody());
                intent.putExtra("com.jalnelix.hotline.Type", 1);
                processPacketExtension(intent, msg);
                context.startService(intent);
                break;


            default:
                intent.putExtra("com.jalnelix.hotline.MessageBody", msg.getBody());
                intent.putExtra("com.jalnelix.hotline.Type", 1);
                processPacketExtension(intent, msg);
                context.startService(intent);
                break;
        }
    }

    // A location extension turns the message into a location message
    private void processPacketExtension(Intent intent, Message pkt) {
        // Every extension is checked and types other than UserLocation are ignored. If several are
        // UserLocation, the last one's values stay in the Intent.
        List<ExtensionElement> list = pkt.getExtensions();
        if (list != null) {
            for (Iterator<ExtensionElement> iter = list.iterator(); iter.hasNext(); ) {
                ExtensionElement pe = iter.next();
                if (pe instanceof UserLocation){
                    intent.putExtra("com.jalnelix.hotline.Location", (UserLocation) pe);
                    // Type 3 replaces whatever type processPacket set, because this runs after it,
                    // including for media entries.
                    intent.putExtra("com.jalnelix.hotline.Type", 3);
                }
            }
        }
    }
}
