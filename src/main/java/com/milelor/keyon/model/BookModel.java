/*
 * Parcelable booking draft holding duration, receive and return choices, payment type, amount and
 * deposit. Receive and return each use a type: 0 reads the embedded PlaceModel, 1 indexes the
 * office string arrays by the office field, and any other value yields null. The getters turn
 * these codes into display text from resources, and OrderModel.fromBookModel copies their results
 * into an order.
 */
package com.milelor.keyon.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.milelor.keyon.R;

public class BookModel implements Parcelable {

    public String duration;

    public int receiveType;
    /**
     * Used only when receiveType is 0; for type 1, receiveOffice selects the location instead.
     */
    public PlaceModel receivePlace;
    public int receiveOffice;

    public int returnType;
    public PlaceModel returnPlace;
    public int returnOffice;

    public int payType;
    public int amount;
    public int deposit;

    public BookModel() {
        // The default deposit of 70 applies only to new drafts; the Parcel constructor reads back
        // the deposit that was written.
        deposit = 70;
    }

    protected BookModel(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; a change to one must be
        // mirrored in the other.
        duration = in.readString();
        receiveType = in.readInt();
        receivePlace = in.readParcelable(PlaceModel.class.getClassLoader());
        receiveOffice = in.readInt();
        returnType = in.readInt();
        returnPlace = in.readParcelable(PlaceModel.class.getClassLoader());
        returnOffice = in.readInt();
        payType = in.readInt();
        amount = in.readInt();
        deposit = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(duration);
        dest.writeInt(receiveType);
        dest.writeParcelable(receivePlace, flags);
        dest.writeInt(receiveOffice);
        dest.writeInt(returnType);
        dest.writeParcelable(returnPlace, flags);
        dest.writeInt(returnOffice);
        dest.writeInt(payType);
        dest.writeInt(amount);
        dest.writeInt(deposit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookModel> CREATOR = new Creator<BookModel>() {
        @Override
        public BookModel createFromParcel(Parcel in) {
            return new BookModel(in);
        }

        @Override
        public BookModel[] newArray(int size) {
            return new BookModel[size];
        }
    };

    public String getReceiveOption(Context context) {
        return getOption(context, receiveType);
    }

    public String getReturnOption(Context context) {
        return getOption(context, returnType);
    }

    /**
     * Maps option codes 0, 1 and 2 to their preview strings; any other code, such as -1, returns
     * null.
     */
    public static String getOption(Context context, int optionType) {
        Resources resources = context.getResources();
        switch (optionType) {
            case 0:
                return resources.getString(R.string.msg_book_preview_option_0);

            case 1:
                return resources.getString(R.string.msg_book_preview_option_1);

            case 2:
                return resources.getString(R.string.msg_book_preview_option_2);

            default:
                return null;
        }
    }

    public String getReceiveCity(Context context) {
        // For type 1 with receiveOffice 2, the city is the third entry of array_office_place; the
        // office index must lie within that array.
        if (receiveType == 0) {// Own place
            return receivePlace.city;
        } else if (receiveType == 1) {// Office
            String[] places = context.getResources()
                    .getStringArray(R.array.array_office_place);
            return places[receiveOffice];
        }

        return null;
    }

    public String getReturnCity(Context context) {
        if (returnType == 0) {// Own place
            return returnPlace.city;
        } else if (returnType == 1) {// Office
            String[] places = context.getResources()
                    .getStringArray(R.array.array_office_place);
            return places[returnOffice];
        }

        return null;
    }

    /**
     * Uses array_office_address with the same office index as getReceiveCity, so both arrays list
     * offices in matching order.
     */
    public String getReceiveAddress(Context context) {
        if (receiveType == 0) {// Own place
            return receivePlace.address;
        } else if (receiveType == 1) {// Office
            String[] addresses = context.getResources()
                    .getStringArray(R.array.array_office_address);

            return addresses[receiveOffice];
        }

        return null;
    }

    public String getReturnAddress(Context context) {
        if (returnType == 0) {// Own place
            return returnPlace.address;
        } else if (returnType == 1) {// Office
            String[] addresses = context.getResources()
                    .getStringArray(R.array.array_office_address);

            return addresses[returnOffice];
        }

        return null;
    }

    /**
     * payType indexes array_payment_type directly, so it must be a valid index; an out-of-range
     * value throws instead of returning null.
     */
    public String getPayment(Context context) {
        return context.getResources()
                .getStringArray(R.array.array_payment_type)[payType];
    }

    @Override
    public String toString() {
        // Lists the location and payment codes; amount and deposit are not included.
        return "BookModel{" +
                "\nduration='" + duration + '\'' +
                ", \nreceiveType=" + receiveType +
                ", receivePlace=" + receivePlace +
                ", receiveOffice=" + receiveOffice +
                ", \nreturnType=" + returnType +
                ", returnPlace=" + returnPlace +
                ", returnOffice=" + returnOffice  +
                ", \npayType=" + payType +
                '}';
    }
}
