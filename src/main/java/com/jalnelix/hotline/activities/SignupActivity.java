/*
 * Collects name, email, password and phone number, checks them in a fixed order, and registers the
 * user through the remote user service. On a successful reply it saves the returned profile to
 * preferences and opens a one-time-code dialog. When the server accepts the code, a SignupTask is
 * started with the saved mobile number, the password, the saved name, any avatar bytes and the
 * user id. That task reports back through onResponse or onErrorResponse, which opens the home
 * screen or shows an error. Three different views open the same country picker, and its dial code
 * is later put in front of the phone number.
 */
package com.jalnelix.hotline.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mPojoClasses.SuccesModel;
import com.jalnelix.hotline.mPojoClasses.mSignupModel;
import com.jalnelix.hotline.tasks.Response;
import com.jalnelix.hotline.tasks.SignupTask;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.FileUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<Boolean> {
    /**
     * Both file names sit in the temp cache folder made in onCreate: the raw file is the camera
     * output target set in chooseAction, and the avatar file is the one getAvatarBytes reads.
     */
    private static final String RAW_PHOTO_FILE_NAME = "camera.png";
    private static final String AVATAR_FILE_NAME = "avatar.png";
    /**
     * Request codes that onActivityResult uses to tell the picture-choice result apart from the
     * crop result.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 1;
    private static final int REQUEST_CODE_CROP_IMAGE = 2;
    private EditText nameText, phoneNumberText, passwordText, ed_email;
    private EditText country_code_edit;
    private TextView submitButton;
    /**
     * Assigned only after the one-time code is accepted, so it stays null until then, which
     * onDestroy checks before cancelling.
     */
    private SignupTask signupTask;
    private File rawImageFile, avatarImageFile;
    private Activity mActivity;
    private CountryPicker mCountryPicker;
    private ImageView flagimage, back_arrow;
    private RelativeLayout flag_view;
    private LinearLayout pickcountry;
    /**
     * Snapshot of the form taken on each submit press; password_value is read later inside the
     * code-verification callback, so it holds the text from the most recent submit.
     */
    private String email_value, first_value, password_value, mobile_value;
    /**
     * Built anew for each successful registration reply; its cancel button closes it, and its
     * verify button sends the typed code.
     */
    private Dialog Verify_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mActivity = this;
        nameText = (EditText) findViewById(R.id.et_name);
        phoneNumberText = (EditText) findViewById(R.id.et_phone_number);
        ed_email = (EditText) findViewById(R.id.ed_email);
        country_code_edit = (EditText) findViewById(R.id.country_code_edit);
        passwordText = (EditText) findViewById(R.id.et_password);
        submitButton = findViewById(R.id.btn_submit);
        flagimage = findViewById(R.id.flagimage);
        back_arrow = findViewById(R.id.back_arrow1);
        flag_view = findViewById(R.id.flag_view);
        pickcountry = findViewById(R.id.pickcountry);
        submitButton.setOnClickListener(this);
        back_arrow.setOnClickListener(this);
        pickcountry.setOnClickListener(this);
        flag_view.setOnClickListener(this);
        country_code_edit.setOnClickListener(this);

        // The temp folder is made up front so that both File objects below point into a directory
        // that exists.
        File dir = FileUtils.getDiskCacheDir(this, "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Only paths are built here and no file is written, so getAvatarBytes returns null until
        // something creates avatar.png.
        rawImageFile = new File(dir, RAW_PHOTO_FILE_NAME);
        avatarImageFile = new File(dir, AVATAR_FILE_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action-bar home button just closes this screen; every other item goes to the
            // default handling.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // pickcountry, country_code_edit and flag_view each build a fresh picker with an
            // identical listener, so whichever was opened last is the one held in mCountryPicker.
            case R.id.pickcountry:
                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

                // The listener is attached after show; a selection copies only the dial code into
                // the field and sets the flag, while the country name is only logged.
                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode,
                                                int flagDrawableResID) {
                        Log.e("country name", "" + name);
                        country_code_edit.setText(dialCode);
                        flagimage.setBackgroundResource(flagDrawableResID);
                        mCountryPicker.dismiss();
                    }
                });
                break;
            case R.id.country_code_edit:
                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode,
                                                int flagDrawableResID) {
                        Log.e("country name", "" + name);
                        country_code_edit.setText(dialCode);
                        flagimage.setBackgroundResource(flagDrawableResID);
                        mCountryPicker.dismiss();
                    }
                });
                break;
            case R.id.back_arrow1:
                // Starts the login screen with no transition animation and finishes this one, so
                // pressing back will not return to the form.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.flag_view:

                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode,
                                                int flagDrawableResID) {
                        Log.e("country name", "" + name);
                        country_code_edit.setText(dialCode);
                        flagimage.setBackgroundResource(flagDrawableResID);
                        mCountryPicker.dismiss();
                    }
                });
                break;
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure, so one press shows one
                // message; for example, a blank name and a blank email report only the name.
                email_value = ed_email.getText().toString();
                first_value = nameText.getText().toString();
                password_value = passwordText.getText().toString();
                mobile_value = phoneNumberText.getText().toString();
                if (first_value.equalsIgnoreCase("")) {
                    CommonFile.T(mActivity, "Please Enter First Name");
                } else if (email_value.equalsIgnoreCase("")) {
                    CommonFile.T(mActivity, "Please Enter Email");
                } else if (!CommonFile.isEmailValid(email_value)) {
                    CommonFile.T(mActivity, "Please Enter valid email");
                } else if (password_value.equalsIgnoreCase("")) {
                    CommonFile.T(mActivity, "Please Enter Password");
                } else if (password_value.length() < 7) {
                    CommonFile.T(mActivity, "Please enter Minimum 7 digits");
                } else if (mobile_value.equalsIgnoreCase("")) {
                    CommonFile.T(mActivity, "Please Enter Mobile No");
                } else if (CommonFile.isNetworkAvailable(mActivity)) {
                    // The dial-code text is joined straight onto the number with no separator;
                    // "+91" and "9876543210" give "+919876543210", and an empty code field leaves
                    // the number as typed.
                    String numberw = country_code_edit.getText().toString() + mobile_value;
                    registerUser(first_value, email_value, password_value, numberw);
                } else {
                    CommonFile.T(mActivity, getString(R.string.internet_error));
                }
                break;
        }
    }

    /**
     * Sends the form values plus the stored FCM token, which the splash screen saves, to the
     * registration endpoint; these parameters shadow the fields of the same names.
     */
    private void registerUser(String first_value, String email_value, String password_value, String mobile_value) {
        CommonFile.ShowDialog(mActivity, "Please Wait...");

        UserInterface userInterface = APIServices.createService(UserInterface.class);
        userInterface.registerUser(first_value, email_value, password_value, mobile_value, Prefrences_Helper.getFCMToken(mActivity), new retrofit.Callback<mSignupModel>() {
            @Override
            public void success(mSignupModel mSignupModel, retrofit.client.Response response) {
                // Registration counts as successful only when the success value is the string "1";
                // any other value shows the server's message instead.
                if (mSignupModel.getSuccess().equalsIgnoreCase("1")) {
                    // The returned id, name, email and mobile are saved before the dialog opens,
                    // because the verification step reads them back from preferences rather than
                    // from the form.
                    Prefrences_Helper.setUerId(mSignupModel.getId(), mActivity);
                    Prefrences_Helper.setUserName(mSignupModel.getName(), mActivity);
                    Prefrences_Helper.setUserEmail(mSignupModel.getEmail(), mActivity);
                    Prefrences_Helper.setUserMobile(mSignupModel.getMobile_no(), mActivity);
                    Verify_dialog = new Dialog(mActivity);
                    // Not cancelable, so only the cancel button or an accepted code closes it.
                    Verify_dialog.setCancelable(false);
                    Verify_dialog.setContentView(R.layout.verify_mobile);
                    Verify_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Verify_dialog.getWindow().setGravity(Gravity.TOP);
                    Verify_dialog.show();
                    RelativeLayout cancel_rev = (RelativeLayout) Verify_dialog.findViewById(R.id.cancel_rev);
                    cancel_rev.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Verify_dialog.dismiss();
                        }
                    });
                    RelativeLayout verify_otp = (RelativeLayout) Verify_dialog.findViewById(R.id.verify_otp);
                    // The code field is read only when verify is pressed, so the latest typed
                    // value is the one sent.
                    EditText otp_edit = (EditText) Verify_dialog.findViewById(R.id.number_edit);
                    verify_otp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonFile.ShowDialog(mActivity, "Please Wait While Your Mobile Number Verified.");
                            UserInterface userInterface = APIServices.createService(UserInterface.class);
                            userInterface.matchOTP(Prefrences_Helper.getUserId(mActivity), otp_edit.getText().toString(), new retrofit.Callback<SuccesModel>() {
                                @Override
                                public void success(SuccesModel succesModel, retrofit.client.Response response) {
                                    // Here success is the text "true", unlike the "1" used by the
                                    // registration reply.
                                    if (succesModel.getSuccess().toString().equalsIgnoreCase("true")) {
                                        CommonFile.T(mActivity, "" + succesModel.getMessage());
                                        // The task gets the mobile number the server returned, not
                                        // the typed one, plus the password from the last submit;
                                        // the avatar bytes are null when no avatar file exists.
                                        signupTask = new SignupTask(SignupActivity.this, SignupActivity.this, Prefrences_Helper.getUserMobile(mActivity), password_value, Prefrences_Helper.getUserName(mActivity), getAvatarBytes(), Prefrences_Helper.getUserId(mActivity));
                                        signupTask.execute();
                                        Verify_dialog.dismiss();
                                    } else {
                                        CommonFile.T(mActivity, "" + succesModel.getMessage());
                                    }
                                    // The wait indicator is hidden on both branches; a rejected
                                    // code leaves the verification dialog open so the user can try
                                    // again.
                                    CommonFile.HideDialog();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    CommonFile.HideDialog();
                                    CommonFile.T(mActivity, "" + error.getMessage());
                                }
                            });
                        }
                    });
                } else {
                    CommonFile.T(mActivity, "" + mSignupModel.getMessage());
                }
                // Reached after either branch, so the registration wait indicator is hidden
                // whatever the server replied.
                CommonFile.HideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or parsing failure hides the wait indicator and passes the error text
                // on.
                CommonFile.HideDialog();
                CommonFile.T(mActivity, "" + error.getMessage());
            }
        });
    }

    /**
     * Builds a chooser that picks any image by content type and adds a camera capture, written to
     * rawImageFile, as an extra first option; the result returns under
     * REQUEST_CODE_SELECT_PICTURE.
     */
    private void chooseAction() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(rawImageFile));
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(photoPickerIntent, getString(R.string.profile_photo));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        startActivityForResult(chooserIntent, REQUEST_CODE_SELECT_PICTURE);
    }

    @Override
    public void onResponse(Boolean response) {
        // Only a true result acts; false leaves the screen open with no message.
        if (response) {
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, HomeScreen.class));
            // The keep-me value "1" makes the splash screen go straight to HomeScreen on later
            // launches.
            Prefrences_Helper.setKeepMe("1", mActivity);
            // RESULT_OK tells a caller that started this screen for a result that signup has
            // finished.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onErrorResponse(Exception e) {
        // Any failure reported by the signup task gets the same generic message, and the screen
        // stays open.
        Toast.makeText(this, R.string.create_account_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results skip both cases and go only to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PICTURE:
                    // the picker result is checked but not processed further
                    if (data == null) {
                        break;
                    }

                    String action = data.getAction();
                    if (action == null) {
                        break;
                    }

                    action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    //circle crop
                    Bitmap source = BitmapFactory.decodeFile(avatarImageFile.getAbsolutePath());
                    RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), source);
                    circularDrawable.setCircular(true);

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reads the whole avatar file into memory in 1024-byte chunks and returns null when the file
     * does not exist; a 2500-byte file takes reads of 1024, 1024 and 452 bytes.
     */
    private byte[] getAvatarBytes() {
        if (!avatarImageFile.exists()) {
            return null;
        }

        InputStream avatarInputStream = null;
        try {
            avatarInputStream = new FileInputStream(avatarImageFile);
        } catch (FileNotFoundException e) {
            AppLog.e("avatar file not found", e);
        }

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream avatarBytes = new ByteArrayOutputStream();
        int len;

        try {
            // read returns -1 at end of file, and each pass writes only the len bytes actually
            // read, so a short last chunk adds no leftover buffer bytes.
            while ((len = avatarInputStream.read(buffer)) != -1) {
                avatarBytes.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The close runs after the loop even if reading threw, because the IOException is caught
        // above.
        try {
            avatarInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avatarBytes.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The task exists only after an accepted code, so leaving this screen mid-signup asks that
        // task to dismiss its dialog and cancel.
        if (signupTask != null) {
            signupTask.dismissDialogAndCancel();
        }
    }
}
