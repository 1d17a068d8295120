// Plain stand-in for the country picker library's CountryPickerListener: told the tapped country.
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
