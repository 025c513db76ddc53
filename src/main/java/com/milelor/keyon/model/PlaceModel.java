/*
 * Parcelable city, address and phone of a place, embedded in BookModel as the receive or return
 * location.
 */
package com.milelor.keyon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceModel implements Parcelable {

    /**
     * Read by BookModel's city getters when the matching type is 0.
     */
    public String city;
    public String address;
    public String phone;

    public PlaceModel() {

    }

    /**
     * Reads city, address and phone in the order writeToParcel writes them; changing one without
     * the other shifts every field.
     */
    protected PlaceModel(Parcel in) {
        city = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaceModel> CREATOR =
            new Creator<PlaceModel>() {
        @Override
        public PlaceModel createFromParcel(Parcel in) {
            return new PlaceModel(in);
        }

        @Override
        public PlaceModel[] newArray(int size) {
            return new PlaceModel[size];
        }
    };

    @Override
    public String toString() {
        // Also appears inside BookModel.toString output.
        return "PlaceModel{" +
                "city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
