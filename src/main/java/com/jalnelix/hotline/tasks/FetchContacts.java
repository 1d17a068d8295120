/*
 * Collects the device's phone numbers in the background and uploads them to the server with the
 * stored user id. doInBackground fills the static lists from CommonFile.new_read_conatcts. It
 * keeps only non-blank numbers with no * or #, with spaces removed. onPostExecute then sends
 * phone_number through a Retrofit call. When the reply's success flag is "1", ContactListFragment
 * is told to reload its contacts.
 */
package com.jalnelix.hotline.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ConatctInterface;
import com.jalnelix.hotline.fragments.ContactListFragment;
import com.jalnelix.hotline.mPojoClasses.Contact_Model;
import com.jalnelix.hotline.mPojoClasses.mNewContactModels.GetNewContacts;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;

public class FetchContacts extends AsyncTask<Void, Void, Void> {

    private Activity context;
    /**
     * These lists are static, so every instance and any other class share them; each run clears
     * them at the start of doInBackground.
     */
    public static ArrayList<Contact_Model> arrayList=new ArrayList<>();
    public static ArrayList<String> name_list = new ArrayList<>();
    public static ArrayList<String> phone_number = new ArrayList<>();
    public static ArrayList<String> phone_number1 = new ArrayList<>();

    private ProgressDialog dialog;

    public FetchContacts(Activity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            arrayList.clear();
            name_list.clear();
            phone_number.clear();
            // Replaced by whatever list the reader returns rather than cleared, so it holds only
            // this run's raw numbers.
            phone_number1  = CommonFile.new_read_conatcts(context);
            for (int i=0;i<phone_number1.size();i++){
                // For example "98 76 543" is kept as "9876543", while "*123#" or an empty entry is
                // dropped.
                if (!phone_number1.get(i).equalsIgnoreCase("") && !phone_number1.get(i).contains("*") && !phone_number1.get(i).contains("#")){
                    phone_number.add(phone_number1.get(i).toString().replace(" ", "").trim());
                }
            }
            Log.e("name_size", "" + name_list.size());
            Log.e("phone_size", "" + phone_number.size());
        } catch (Exception e) {
            // On any exception the lists keep whatever was added so far, and onPostExecute still
            // uploads them.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after doInBackground returns, so the list is complete before the
        // upload starts.
        uploadContacts(phone_number);
    }

    private void uploadContacts(ArrayList<String> phone_number) {

        ConatctInterface conatctInterface= APIServices.createService(ConatctInterface.class);
        conatctInterface.UploadContacts(phone_number, Prefrences_Helper.getUserId(context), new Callback<GetNewContacts>() {
            @Override
            public void success(GetNewContacts getNewContacts, retrofit.client.Response response) {
                // The refresh key is set to "1" on every successful HTTP reply, before the success
                // flag is checked.
                Prefrences_Helper.setRefreshKey("1",context);
                if(getNewContacts.getSuccess().equalsIgnoreCase("1")){
                    ContactListFragment.getContacts();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed upload is only logged; nothing is retried or shown to the user.
                Log.e("error",""+error);
            }
        });
    }
}
