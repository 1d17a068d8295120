/*
 * On create, the form is loaded from get_profile, and the stored status is kept as received so a
 * save can send it back unchanged. Picking a photo sets imageFile and previews it. Save requires a
 * first name, then calls updatewithImage when a photo was picked and updatewithoutImage otherwise.
 * Both save calls share one callback that shows the server's message. Each request shows a
 * progress dialog that its success and failure paths both hide.
 */
package com.jalnelix.hotline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mPojoClasses.ProfileModel;
import com.jalnelix.hotline.mPojoClasses.UpdateProfile;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.ImageUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The user's own profile from get_profile. Saving sends the names, email and mobile number with
 * the unchanged status through update_profile, with the picked photo when there is one.
 */
public class Profile extends AppCompatActivity {
    private static final int REQUEST_CODE_GALLERY = 1;
    private EditText first_name, last_name, email, mobile_no;
    private TextView user_status;
    private ImageView userImage;
    /**
     * Kept in its escaped form exactly as the server returned it; it stays null until get_profile
     * succeeds, and a save made before then sends null.
     */
    private String status;
    /**
     * Null until a usable photo is picked; it selects which update call is made.
     */
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        email = (EditText) findViewById(R.id.email);
        mobile_no = (EditText) findViewById(R.id.mobile_no);
        user_status = (TextView) findViewById(R.id.user_status);
        userImage = (ImageView) findViewById(R.id.userImage);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first name is the only required field; the others may be sent empty.
                if (first_name.getText().toString().trim().equals("")) {
                    CommonFile.T(Profile.this, "Please enter your first name");
                } else {
                    updateProfile();
                }
            }
        });
        getProfile();
    }

    private void getProfile() {
        CommonFile.ShowDialog(this, "Please Wait...");
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        userInterface.getUserProfile(Prefrences_Helper.getUserId(this), new Callback<ProfileModel>() {
            @Override
            public void success(ProfileModel profileModel, Response response) {
                // A success value other than "1" leaves the form as it was, but the dialog is
                // still hidden below.
                if (profileModel.getSuccess().equalsIgnoreCase("1")) {
                    first_name.setText(profileModel.getFirst_name());
                    last_name.setText(profileModel.getLast_name());
                    email.setText(profileModel.getEmail());
                    mobile_no.setText(profileModel.getMobile_no());
                    status = profileModel.getUser_status();
                    // Only the display is unescaped. For example, a stored backslash-n shows as a
                    // line break, while status keeps the escaped text for the save.
                    user_status.setText(StringEscapeUtils.unescapeJava(status));
                    // An empty thumbnail URL keeps the layout's default picture.
                    if (!profileModel.getThumb_image().equals("")) {
                        Picasso.with(Profile.this).load(profileModel.getThumb_image()).into(userImage);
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

    private void updateProfile() {
        CommonFile.ShowDialog(this, "Please Wait...");
        // One callback serves both update calls, so either reply is handled the same way.
        Callback<UpdateProfile> callback = new Callback<UpdateProfile>() {
            @Override
            public void success(UpdateProfile updateProfile, Response response) {
                CommonFile.T(Profile.this, "" + updateProfile.getMessage());
                CommonFile.HideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                CommonFile.HideDialog();
            }
        };
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        String id = Prefrences_Helper.getUserId(this);
        // Every value is trimmed before sending, so fields made only of spaces are sent empty.
        String first = first_name.getText().toString().trim();
        String last = last_name.getText().toString().trim();
        String mail = email.getText().toString().trim();
        String mobile = mobile_no.getText().toString().trim();
        if (imageFile == null) {
            userInterface.updatewithoutImage(id, first, last, mail, mobile, status, callback);
        } else {
            userInterface.updatewithImage(id, first, last, mail, mobile, new TypedFile("image/*", imageFile), status, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a result with no URI, leaves any earlier pick in place.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A null result clears any earlier pick, so the next save goes without a photo, though
            // the old preview stays.
            imageFile = ImageUtils.getImageFile(this, data.getData());
            if (imageFile != null) {
                Picasso.with(this).load(imageFile).into(userImage);
            }
        }
    }
}
