/*
 * Search first rejects an empty number, then shows a dialog and runs SearchUserTask with this
 * activity as both the context and the listener. Both listener methods hide that dialog. For a
 * found user, the receiver id is looked up by user name in the local contact database and stored
 * before ChatActivity opens with the user's jid and nickname. A null result means the number is
 * not registered.
 */
package com.jalnelix.hotline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.ConatctdataBase;
import com.jalnelix.hotline.model.UserProfile;
import com.jalnelix.hotline.tasks.Response;
import com.jalnelix.hotline.tasks.SearchUserTask;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CommonFile;

/**
 * Looks a phone number up on the chat server with SearchUserTask; a registered user's chat opens,
 * as from the contacts dialog.
 */
public class SearchUserActivity extends AppCompatActivity implements Response.Listener<UserProfile> {
    private EditText mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        mobile_number = (EditText) findViewById(R.id.mobile_number);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mobile_number.getText().toString().trim();
                // An empty number starts no search and shows the error on the field itself.
                if (number.equals("")) {
                    mobile_number.setError("Please Enter Mobile Number");
                } else {
                    CommonFile.ShowDialog(SearchUserActivity.this, "Please Wait...");
                    new SearchUserTask(SearchUserActivity.this, SearchUserActivity.this, number).execute();
                }
            }
        });
    }

    @Override
    public void onResponse(UserProfile result) {
        CommonFile.HideDialog();
        if (result != null) {
            // ChatActivity reads this stored id to open the partner's profile and to address
            // pushes, so it must be set before the chat starts.
            ChatPrefrencesHelper.setReceiverId(new ConatctdataBase(this).getUserId(result.getUserName()), this);
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("com.jalnelix.hotline.To", result.getJid());
            intent.putExtra("com.jalnelix.hotline.Nickname", result.getNickname());
            startActivity(intent);
        } else {
            // A null result is a lookup that succeeded and found no one, unlike onErrorResponse,
            // where the search itself failed.
            CommonFile.T(this, "No user with this number");
        }
    }

    @Override
    public void onErrorResponse(Exception exception) {
        CommonFile.HideDialog();
        // Failure shows the search_user_error string resource.
        Toast.makeText(this, R.string.search_user_error, Toast.LENGTH_SHORT).show();
    }
}
