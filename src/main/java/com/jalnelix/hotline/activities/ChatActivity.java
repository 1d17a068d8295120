/*
 * Opens one chat from intent extras and shows it in a list backed by a cursor over the message
 * table; the list reloads whenever that table changes. The conversation is marked read on resume
 * and on pause. Sending runs on a background thread: SmackHelper delivers the message over XMPP,
 * and only then does MessageService store the outgoing row. A picture is first uploaded through
 * ChatAPI. The returned attachment model, as JSON, then becomes the XMPP body, with the file
 * extension as the subject. onDestroy must undo what findview set up: it unregisters the observer
 * and drops the adapter's cursor.
 */
package com.jalnelix.hotline.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.mNotificationInterFace;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.api.ChatAPI;
import com.jalnelix.hotline.databases.ChatContract.ConversationTable;
import com.jalnelix.hotline.databases.ChatContract.MessageTable;
import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;
import com.jalnelix.hotline.model.ChatAttachmentModel;
import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.service.OnlineService;
import com.jalnelix.hotline.tasks.OnAttachmentUpload;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Constants;
import com.jalnelix.hotline.utils.EventUtils;
import com.jalnelix.hotline.utils.ImageUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.jalnelix.hotline.views.PlainTextView;
import com.jalnelix.hotline.xmpp.SmackHelper;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * One conversation with the "com.jalnelix.hotline.To" jid: 1:1, or a group when the jid is a room
 * of the conference service. Shows its messages from the message table and the partner's online
 * state (lastseen, written by OnlineService), and sends texts and pictures.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so code outside the activity can reach the view. findview reassigns it on every
     * creation, so it points at the chat screen created most recently.
     */
    public static TextView lastseen;
    /**
     * Request code for the picture picker, matched again in onActivityResult.
     */
    private int REQUEST_CODE_GALLERY = 1001;
    private Activity mActivity;
    /**
     * to is the partner's or the room's jid and keys the message query, the unread update and the
     * sent message.
     */
    private String to, nickname;
    /**
     * Chooses the XMPP send path and whether a push goes out, and is one of the two conditions for
     * showing a sender's name on a row.
     */
    private boolean isGroup;
    private EditText message_edit;
    private MessageAdapter adapter;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private ContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mActivity = this;
        // The To extra is required: without it, to is null and the endsWith check below throws.
        to = getIntent().getStringExtra("com.jalnelix.hotline.To");
        nickname = getIntent().getStringExtra("com.jalnelix.hotline.Nickname");
        isGroup = to.endsWith("@conference." + Constants.XMPP_DOMAIN);
        findview();
        // Starting a service that is already running only delivers another start request to it.
        startService(new Intent(mActivity, OnlineService.class));
    }

    /**
     * Binds the views, routes the four click targets to onClick, attaches an adapter that has no
     * cursor yet, and registers the observer; the list stays empty until onResume calls
     * loadMessages.
     */
    private void findview() {
        lastseen = (TextView) findViewById(R.id.lastseen);
        TextView user_name = (TextView) findViewById(R.id.user_name);
        user_name.setText(nickname);
        String profile_pic = getIntent().getStringExtra("profile_pic");
        // A missing or empty picture URL leaves the layout's own image in place.
        if (profile_pic != null && !profile_pic.equalsIgnoreCase("")) {
            Picasso.with(mActivity).load(profile_pic).into((ImageView) findViewById(R.id.user_image));
        }
        message_edit = (EditText) findViewById(R.id.message_edit);
        user_name.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.attach).setOnClickListener(this);
        adapter = new MessageAdapter(mActivity);
        ((ListView) findViewById(R.id.message_list)).setAdapter(adapter);
        // The list follows the message table, so messages stored by MessageService show at once.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                loadMessages();
            }
        };
        // With false, only changes on this exact URI (or its ancestors) arrive. ChatProvider
        // notifies on the URI each write used, so writes made through MessageTable.CONTENT_URI
        // reach this observer, whichever conversation they belong to.
        getContentResolver().registerContentObserver(MessageTable.CONTENT_URI, false, observer);
    }

    /**
     * Queries on the calling thread for this jid only, ordered by the autoincrement _ID so the
     * oldest message comes first; changeCursor closes the cursor it replaces.
     */
    private void loadMessages() {
        adapter.changeCursor(getContentResolver().query(MessageTable.CONTENT_URI, null,
                MessageTable.COLUMN_NAME_JID + " = ?", new String[]{to}, MessageTable._ID));
    }

    // Messages seen here are read, on opening and on leaving the chat.
    private void markRead() {
        // Sets unread to 0 on this jid's conversation row; when there is no row yet, nothing is
        // updated.
        ContentValues values = new ContentValues();
        values.put(ConversationTable.COLUMN_NAME_UNREAD, 0);
        getContentResolver().update(ConversationTable.CONTENT_URI, values, ConversationTable.COLUMN_NAME_JID + " = ?", new String[]{to});
    }

    private void UpdateLastSeen(String login_status) {
        // Fire and forget: both the reply and any failure are ignored, so the screen never learns
        // whether the status was recorded.
        ChatAPI api = APIServices.createService(ChatAPI.class);
        api.updatedLastSeen(Prefrences_Helper.getUserId(mActivity), login_status, new Callback<MyResponse>() {
            @Override
            public void success(MyResponse mResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected void onResume() {
        // HomeScreen's onPause reported the user offline; chatting keeps him online.
        UpdateLastSeen("1");
        // The list is filled here, not in onCreate, so returning to the screen always reloads it.
        loadMessages();
        markRead();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Reports "0" when the screen leaves the foreground, the counterpart of the "1" sent in
        // onResume.
        UpdateLastSeen("0");
        markRead();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the cursor is dropped, so no reload can run against a closing
        // adapter.
        getContentResolver().unregisterContentObserver(observer);
        // changeCursor with null closes the current cursor.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.user_name:
                // The partner's id was stored by the screen that opened this chat; a group has none.
                if (!isGroup) {
                    Intent i = new Intent(mActivity, UserProfileScreen.class);
                    // The receiver id is whatever value the opening screen last stored in
                    // preferences.
                    i.putExtra("User_id", ChatPrefrencesHelper.ReceiverId(mActivity));
                    startActivity(i);
                }
                break;
            case R.id.send:
                // Trimmed, so a message made only of spaces is not sent.
                String text = message_edit.getText().toString().trim();
                if (!text.equalsIgnoreCase("")) {
                    message_edit.setText("");
                    // A null subject marks a plain text message: the push then carries the text
                    // itself, and type 1 is stored with no file path.
                    sendMessage(text, null, text, 1, null);
                }
                break;
            case R.id.attach:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
                break;
        }
    }

    /**
     * Sends over XMPP in the background, then keeps the message as sent with the text the list
     * shows. A 1:1 message also goes to the partner as a "single_chat" push, whose empty text for
     * a picture the receiver shows as "Image".
     */
    private void sendMessage(final String body, final String subject, final String shown, final int type, final String filePath) {
        // A new thread for each send keeps the XMPP and network calls off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isGroup) {
                        SmackHelper.getInstance(mActivity).sendGroupMessage(to, body, subject);
                    } else {
                        SmackHelper.getInstance(mActivity).sendChatMessage(to, body, subject);
                        // Only a 1:1 partner is saved as a contact and gets a push; a group
                        // message goes only to the room.
                        MessageService.saveContact(mActivity, to, nickname);
                        mNotificationInterFace api = APIServices.createService(mNotificationInterFace.class);
                        api.sendNotification(Prefrences_Helper.getUserId(mActivity), ChatPrefrencesHelper.ReceiverId(mActivity),
                                subject == null ? body : "", "single_chat", new Callback<MyResponse>() {
                                    @Override
                                    public void success(MyResponse myResponse, Response response) {

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                    }
                    // Runs only if the XMPP send above did not throw, so a failed send is never
                    // stored as sent.
                    MessageService.storeMessage(mActivity, to, nickname, isGroup ? "group_chat" : "single_chat",
                            EventUtils.YOU, shown, type, filePath, null, false);
                } catch (SmackInvocationException e) {
                    // A failed send is only logged; nothing is stored and the user is not told.
                    AppLog.e("send message error", e);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is used without a null check once the result is RESULT_OK.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {
            // A null file, when the picked content could not be turned into a file, ends the
            // attach silently.
            File file = ImageUtils.getImageFile(mActivity, data.getData());
            if (file != null) {
                // The check is case-sensitive: "a.png" gives "png", while "a.PNG" or "a.jpeg"
                // gives "jpg".
                final String subject = file.getName().endsWith(".png") ? "png" : "jpg";
                uploadFile(file, subject, new OnAttachmentUpload() {
                    @Override
                    public void onComplete(ChatAttachmentModel url) {
                        // The body is the whole attachment model as JSON; the list shows the
                        // image_message_body string with type 5; the file path is the URL of the
                        // first uploaded entry, so the response must hold at least one.
                        sendMessage(new Gson().toJson(url), subject, getString(R.string.image_message_body), 5,
                                url.getResponse().get(0).getUrl());
                    }
                });
            }
        }
    }

    private void uploadFile(File file, String subject, final OnAttachmentUpload listener) {
        // The dialog is hidden in both callbacks below.
        CommonFile.ShowDialog(mActivity, "Please Wait.....");
        ChatAPI chatAPI = APIServices.createService(ChatAPI.class);
        // The MIME type follows the subject chosen in onActivityResult: "png" sends image/png,
        // anything else sends image/jpeg.
        chatAPI.uploadFile(new TypedFile(subject.equals("png") ? "image/png" : "image/jpeg", file), "image",
                new Callback<ChatAttachmentModel>() {
                    @Override
                    public void success(ChatAttachmentModel chatAttachmentModel, Response response) {
                        CommonFile.HideDialog();
                        // A reply with no response list closes the dialog but sends nothing and
                        // shows no message.
                        if (chatAttachmentModel.getResponse() != null) {
                            listener.onComplete(chatAttachmentModel);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CommonFile.HideDialog();
                        CommonFile.T(mActivity, "Upload failed");
                    }
                });
    }

    /**
     * The messages as text rows, oldest first: sent ones lean right, and an incoming group message
     * shows its sender's name.
     */
    private class MessageAdapter extends CursorAdapter {

        MessageAdapter(Context context) {
            // Starts with no cursor; flag 0 turns off automatic requery, because the content
            // observer drives the reloads.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new TextMessageView(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextMessageView row = (TextMessageView) view;
            boolean incoming = cursor.getInt(cursor.getColumnIndex(MessageTable.COLUMN_NAME_INCOMING)) == 1;
            row.setMessageText(cursor.getString(cursor.getColumnIndex(MessageTable.COLUMN_NAME_BODY)),
                    cursor.getString(cursor.getColumnIndex(MessageTable.COLUMN_NAME_SENDER)), incoming && isGroup ? 1 : 0);
            // Incoming rows sit left and the user's own rows sit right.
            row.setGravity(incoming ? Gravity.LEFT : Gravity.RIGHT);
        }
    }

    /**
     * A PlainTextView that inflates plain_text_message for one chat row.
     */
    public static class TextMessageView extends PlainTextView {

        public TextMessageView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.plain_text_message;
        }
    }
}
