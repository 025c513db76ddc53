/*
 * Shows one office's place and address, taken from two string arrays read at the same index, and
 * lets the user pick another place from a single-choice dialog. The dialog is built on the first
 * tap and reused after that. Each choice updates selectedItem and both texts at once, and
 * getOffice returns that index. Because every place index is also used on the address array, that
 * array needs at least as many entries as the places array.
 */
package com.milelor.keyon.ui.main.booknow.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelor.keyon.R;

public class OfficeView extends LinearLayout {
    private TextView tvPlace;
    private TextView tvAddress;
    /**
     * Defaults to 0, so the first office is shown until a choice is made.
     */
    private int selectedItem;
    private String[] officeAddress;
    private String[] officePlaces;
    private AlertDialog mDialog;

    public OfficeView(Context context) {
        this(context, null);
    }

    public OfficeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_book_now_office, this);

        officeAddress = context.getResources().getStringArray(R.array.array_office_address);
        officePlaces = context.getResources().getStringArray(R.array.array_office_place);

        initView();
    }

    private void initView() {
        tvPlace = findViewById(R.id.tv_place);
        tvAddress = findViewById(R.id.tv_address);

        tvPlace.setText(officePlaces[selectedItem]);
        tvAddress.setText(officeAddress[selectedItem]);
        tvPlace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    // The dialog opens with item 0 checked when it is built; later taps show the
                    // same dialog instance again.
                    dialogBuilder.setSingleChoiceItems(officePlaces, 0, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedItem = which;
                            tvPlace.setText(officePlaces[which]);
                            tvAddress.setText(officeAddress[selectedItem]);
                        }
                    });
                    // Because the dialog can't be cancelled, it closes through OK, which has no
                    // listener and only dismisses it; the choice was already applied when the item
                    // was tapped.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(android.R.string.ok, null);
                    mDialog = dialogBuilder.create();
                }
                mDialog.show();
            }
        });
    }

    /**
     * The returned value is an index into both office arrays.
     */
    public int getOffice() {
        return selectedItem;
    }
}
