/*
 * Screen for creating a chat group: it loads the user's contacts into a list for choosing members,
 * lets the user set a group picture from the camera or the gallery, and checks the name and member
 * count before asking the XMPP helper to create the room. The chosen members are read from static
 * lists on the adapter class, user_id_list and user_id_name, which are paired by index. The
 * last-seen status is sent as "1" on resume and "0" on pause. The camera's output location lives
 * in photoUri and is saved across recreation so that the result handler can still find the photo.
 */
package com.jalnelix.hotline.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ConatctInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.adapters.AddfreiendAdapter;
import com.jalnelix.hotline.api.ChatAPI;
import com.jalnelix.hotline.mPojoClasses.mNewContactModels.GetNewContacts;
import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;
import com.jalnelix.hotline.model.SelectUserModel;
import com.jalnelix.hotline.utils.CircularImageView;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.ImageUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.jalnelix.hotline.xmpp.SmackHelper;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewGroup extends AppCompatActivity implements View.OnClickListener {
    private ImageView arrow;
    private ListView listview;
    private Activity mActivity;
    private AddfreiendAdapter adapter;
    private LinearLayout create_group;
    private EditText group_name_edit;
    private CircularImageView group_image;
    private String get_group_name;
    /**
     * These codes tell onActivityResult whether a result came from the gallery chooser or from the
     * camera.
     */
    private int REQUEST_CODE_GALLERY = 1001, REQUEST_CODE_CAMERA = 1002;
    /**
     * Filled from a gallery or camera result and reset to "" when either is cancelled.
     */
    private String imageFilePath = "";
    /**
     * Target file for the camera capture, written to the saved state and restored in onCreate so a
     * recreated activity still knows where the photo went.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        mActivity = this;
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        findview();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * Sends the status without waiting for an answer; both callbacks are empty, so a failed call
     * changes nothing on screen and is not retried.
     */
    private void UpdateLastSeen(String login_status) {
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
    protected void onPause() {
        UpdateLastSeen("0");
        super.onPause();
    }

    @Override
    protected void onResume() {
        UpdateLastSeen("1");
        super.onResume();
    }

    /**
     * Must run after setContentView, since findViewById searches the layout that is already set;
     * it ends by starting the contact load that fills the list.
     */
    private void findview() {
        arrow = (ImageView) findViewById(R.id.arrow);
        listview = (ListView) findViewById(R.id.listview);
        create_group = (LinearLayout) findViewById(R.id.create_group);
        group_name_edit = (EditText) findViewById(R.id.group_name_edit);
        group_image = (CircularImageView) findViewById(R.id.group_image);

        group_image.setOnClickListener(this);
        arrow.setOnClickListener(this);
        create_group.setOnClickListener(this);
        GetContacts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_image:
                openCamera();
                break;
            case R.id.arrow:
                finish();
                break;
            case R.id.create_group:
                // Checks run in order and stop at the first failure: empty name, a space
                // character, no members, then fewer than two. For example "Team A" is rejected for
                // its space, and "TeamA" with one selected member gets the two-member message.
                get_group_name = group_name_edit.getText().toString();
                if (get_group_name.equalsIgnoreCase("")) {
                    CommonFile.T(mActivity, "Please Set group Title");
                } else if (get_group_name.toString().contains(" ")) {
                    CommonFile.T(mActivity, "Please remove space from group name");
                } else if (AddfreiendAdapter.user_id_list.size() == 0) {
                    CommonFile.T(mActivity, "Please Select Members");
                } else if (AddfreiendAdapter.user_id_list.size() < 2) {
                    CommonFile.T(mActivity, "Please Select Atleast Two Members");
                } else {
                    Create_group_xmpp();
                }
                break;
        }
    }

    /**
     * Pairs user_id_list.get(i) with user_id_name.get(i), so the name list must hold at least as
     * many entries as the id list or get(i) throws. The name is trimmed before createRoom, and
     * HomeScreen is then opened with no transition animation while this activity stays on the back
     * stack.
     */
    private void Create_group_xmpp() {
        ArrayList<SelectUserModel> selectUserArrayList = new ArrayList<>();
        for (int i = 0; i < AddfreiendAdapter.user_id_list.size(); i++) {
            SelectUserModel selectedUser = new SelectUserModel(AddfreiendAdapter.user_id_list.get(i), AddfreiendAdapter.user_id_name.get(i));
            selectUserArrayList.add(selectedUser);
        }
        SmackHelper.getInstance(mActivity).createRoom(get_group_name.trim(), selectUserArrayList, true);
        Intent i = new Intent(mActivity, HomeScreen.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    private void openCamera() {
        // Dialog with two choices, each of which starts a picker and then dismisses the dialog.
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.diolog_profile);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        LinearLayout take_photo = (LinearLayout) dialog.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each capture writes to a new file in the external storage root, named with the
                // current time in milliseconds. photoUri keeps that location, also across a
                // recreation, until onActivityResult reads it back.
                photoUri = null;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                dialog.dismiss();
            }
        });

        LinearLayout choose_photo = (LinearLayout) dialog.findViewById(R.id.choose_photo);
        choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick intent is wrapped in a chooser, so the user picks which gallery app
                // handles it.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), REQUEST_CODE_GALLERY);
                dialog.dismiss();
            }
        });

    }

    /**
     * Reads the DATA column of the first row the MediaStore query returns. If the query fails, the
     * cursor is null or the column is missing, the exception is caught and the URI's own path is
     * returned instead; for a file URI such as the camera's, that path is the file's location on
     * disk.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            System.out.println("column_index of selected image is:" + column_index);
            cursor.moveToFirst();
            System.out.println("selected image path is:" + cursor.getString(column_index));
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        }

        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CODE_GALLERY) {
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImageUri = data.getData();
                        // The gallery URI is turned into a file path by ImageUtils, while the
                        // preview bitmap is decoded straight from the content resolver.
                        imageFilePath = String.valueOf(ImageUtils.getImageFile(this, selectedImageUri));
                        Bitmap selectedBitmap = null;
                        selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        group_image.setImageBitmap(selectedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    imageFilePath = "";
                }
            }
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (resultCode == RESULT_OK) {
                    // photoUri is set just before the camera starts and restored in onCreate after
                    // recreation, so it points at the file the camera was asked to write.
                    imageFilePath = getRealPathFromURI(photoUri).toString();
                    // The full-size image is decoded through the content resolver and placed in
                    // the circular view.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    group_image.setImageBitmap(bitmap);
                } else if (resultCode == RESULT_CANCELED) {
                    imageFilePath = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetContacts() {
        // The wait dialog is hidden in both callbacks, so it closes whether the request succeeds
        // or fails.
        CommonFile.ShowDialog(mActivity, "Please Wait.....");
        ConatctInterface conatctInterface = APIServices.createService(ConatctInterface.class);
        conatctInterface.GetContacts(Prefrences_Helper.getUserId(mActivity), new Callback<GetNewContacts>() {
            @Override
            public void success(GetNewContacts getNewContacts, Response response) {
                // The adapter is set only when success is "1" and the list has entries; otherwise
                // the list stays empty and no message is shown.
                if (getNewContacts.getSuccess().equalsIgnoreCase("1")) {
                    if (getNewContacts.getContact_list().size() > 0) {
                        adapter = new AddfreiendAdapter(mActivity, R.layout.item_new_group, getNewContacts.getContact_list());
                        listview.setAdapter(adapter);
                    }
                }
                CommonFile.HideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                CommonFile.HideDialog();
            }
        });
    }
}
