// Stand-in for com.rilixtech:CountryCodePicker (not served by any registry reachable here): shows the
// chosen country with its dialling code; a click opens a list of all countries (java.util.Locale,
// codes from libphonenumber). Starts on the device's country, else US.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    // each row: region, English name, code with plus
    private static List<String[]> sCountries;

    private String[] mSelected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int index = indexOf(Locale.getDefault().getCountry());
        select(index < 0 ? indexOf("US") : index);
        setOnClickListener(v -> showDialog());
    }

    private static List<String[]> countries() {
        if (sCountries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            List<String[]> list = new ArrayList<>();
            for (String region : Locale.getISOCountries()) {
                // regions libphonenumber does not know have no code (and log a warning): skip them
                if (!util.getSupportedRegions().contains(region)) continue;
                String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
                list.add(new String[]{region, name, "+" + util.getCountryCodeForRegion(region)});
            }
            Collections.sort(list, (a, b) -> a[1].compareTo(b[1]));
            sCountries = list;
        }
        return sCountries;
    }

    private static int indexOf(String region) {
        List<String[]> list = countries();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0].equals(region)) {
                return i;
            }
        }
        return -1;
    }

    private static String label(String[] country) {
        return country[1] + " (" + country[2] + ")";
    }

    private void select(int index) {
        mSelected = countries().get(index);
        setText(label(mSelected));
    }

    private void showDialog() {
        List<String[]> list = countries();
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = label(list.get(i));
        }
        // A plain list here; the library's picker dialog also has a search field.
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> select(which))
                .show();
    }

    public String getSelectedCountryCodeWithPlus() {
        return mSelected[2];
    }

    public String getSelectedCountryName() {
        return mSelected[1];
    }
}
