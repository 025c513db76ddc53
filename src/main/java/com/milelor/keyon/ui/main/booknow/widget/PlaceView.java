/*
 * Holds city, address and contact number fields: validate reports the first blank field, and
 * getPlace copies the trimmed texts into a new PlaceModel.
 */
package com.milelor.keyon.ui.main.booknow.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milelor.keyon.R;
import com.milelor.keyon.model.PlaceModel;

public class PlaceView extends LinearLayout {
    private EditText edtCity;
    private EditText edtAddress;
    private EditText edtContactNumber;

    public PlaceView(Context context) {
        this(context, null);
    }

    public PlaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_book_now_place, this);

        initView();
    }

    /**
     * Fields are checked in the order city, address, contact number, and null is returned only
     * when all three have text. For example, a filled city with an address of only spaces returns
     * edtAddress.
     */
    public EditText validate() {
        if (isEmpty(edtCity)) {
            return edtCity;
        } else if (isEmpty(edtAddress)) {
            return edtAddress;
        } else if (isEmpty(edtContactNumber)) {
            return edtContactNumber;
        } else {
            return null;
        }
    }

    /**
     * Text is trimmed first, so a field with only whitespace counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    private void initView() {
        edtCity = findViewById(R.id.edt_city);
        edtAddress = findViewById(R.id.edt_address);
        edtContactNumber = findViewById(R.id.edt_contact_number);
    }

    /**
     * Nothing is checked here, so blank fields become empty strings; calling validate first
     * catches them.
     */
    public PlaceModel getPlace() {
        final PlaceModel place = new PlaceModel();
        place.city = edtCity.getText().toString().trim();
        place.address = edtAddress.getText().toString().trim();
        place.phone = edtContactNumber.getText().toString().trim();
        return place;
    }

}
