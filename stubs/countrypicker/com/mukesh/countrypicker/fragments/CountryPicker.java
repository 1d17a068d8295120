// Plain stand-in for the country picker library's CountryPicker: a dialog listing the countries of
// Locale.getISOCountries() by name, with dial codes from libphonenumber.
package com.mukesh.countrypicker.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    /** Placeholder flag: the app's R is not visible to a library, so every country shows one framework drawable. */
    private static final int FLAG = android.R.drawable.ic_menu_mapmode;

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getArguments().getString("title"));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows of {display name, ISO code, dial code}, sorted by name; regions without a dial code are left out.
        final List<String[]> countries = new ArrayList<>();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        for (String code : Locale.getISOCountries()) {
            if (phoneUtil.getSupportedRegions().contains(code)) {
                countries.add(new String[]{new Locale("", code).getDisplayCountry(), code,
                        "+" + phoneUtil.getCountryCodeForRegion(code)});
            }
        }
        Collections.sort(countries, (a, b) -> a[0].compareTo(b[0]));
        List<String> names = new ArrayList<>();
        for (String[] country : countries) {
            names.add(country[0]);
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String[] country = countries.get(position);
            if (listener != null) {
                listener.onSelectCountry(country[0], country[1], country[2], FLAG);
            }
        });
        return list;
    }
}
