package com.jalnelix.hotline.Buzzmefiles.mApiClasses;

import com.google.gson.Gson;
import com.jalnelix.hotline.utils.Constants;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit 1 implementation of an API interface on Constants.RootUrl, read at each
 * call, with replies converted by Gson.
 */
public class APIServices {

    public static <S> S createService(Class<S> serviceClass) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.RootUrl)
                .setConverter(new GsonConverter(new Gson()))
                .build();
        return restAdapter.create(serviceClass);
    }
}
