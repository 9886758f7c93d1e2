/*
 * A name and value pair for form posts that can be put into an intent and rebuilt from the parcel
 * with the same two strings.
 */
package com.dravonex.app.wms;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * One form field for WebServicePostMethod. It travels in the intent as a Parcelable and is
 * handed to UrlEncodedFormEntity as a NameValuePair.
 */
public class parameterForHttpPost implements NameValuePair, Parcelable {
    private final String name;
    private final String value;

    public parameterForHttpPost(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        // 0, because the pair holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the value; createFromParcel reads them back in that order,
        // since Java evaluates constructor arguments left to right.
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<parameterForHttpPost> CREATOR = new Parcelable.Creator<parameterForHttpPost>() {
        @Override
        public parameterForHttpPost createFromParcel(Parcel in) {
            return new parameterForHttpPost(in.readString(), in.readString());
        }

        @Override
        public parameterForHttpPost[] newArray(int size) {
            return new parameterForHttpPost[size];
        }
    };
}
