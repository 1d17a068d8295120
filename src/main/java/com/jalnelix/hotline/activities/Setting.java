/*
 * get_profile fills the status field and keeps the whole profile, and save does nothing until that
 * load has succeeded. On save, the edited status is trimmed and Java-escaped, then sent through
 * updatewithoutImage with the loaded names, email and mobile number, so those stay as they were.
 * Each request shows a progress dialog that both callbacks hide.
 */
package com.jalnelix.hotline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mPojoClasses.ProfileModel;
import com.jalnelix.hotline.mPojoClasses.UpdateProfile;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the user's status and saves a new one through update_profile, sent with the profile's
 * other values as get_profile returned them. The status is kept Java-escaped, as
 * UserProfileScreen reads it.
 */
public class Setting extends AppCompatActivity {
    private EditText user_status;
    /**
     * Null until get_profile answers with success "1"; the save button depends on it.
     */
    private ProfileModel profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        user_status = (EditText) findViewById(R.id.user_status);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save made before the load, or after a failed load, is ignored without a
                // message.
                if (profile != null) {
                    // Example: a status typed over two lines is sent with the line break as the
                    // two characters backslash and n.
                    updateStatus(StringEscapeUtils.escapeJava(user_status.getText().toString().trim()));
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
                // Any other success value leaves profile null, so saving stays disabled.
                if (profileModel.getSuccess().equalsIgnoreCase("1")) {
                    profile = profileModel;
                    // Unescaped for editing; the save escapes it again.
                    user_status.setText(StringEscapeUtils.unescapeJava(profileModel.getUser_status()));
                }
                CommonFile.HideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                CommonFile.HideDialog();
            }
        });
    }

    private void updateStatus(String status) {
        CommonFile.ShowDialog(this, "Please Wait...");
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        // These values come from the load, not from this screen, and profile is not refreshed
        // after a save.
        userInterface.updatewithoutImage(Prefrences_Helper.getUserId(this), profile.getFirst_name(), profile.getLast_name(),
                profile.getEmail(), profile.getMobile_no(), status, new Callback<UpdateProfile>() {
                    @Override
                    public void success(UpdateProfile updateProfile, Response response) {
                        // The server's message is shown whether or not the update took effect.
                        CommonFile.T(Setting.this, "" + updateProfile.getMessage());
                        CommonFile.HideDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CommonFile.HideDialog();
                    }
                });
    }
}
