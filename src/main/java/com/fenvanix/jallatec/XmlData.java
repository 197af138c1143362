/*
 * Carries thirteen string fields about one entry, including its address, ports, login and MAC,
 * between Android components as a Parcelable. The default constructor sets every field to an empty
 * string. writeToParcel and readFromParcel handle the fields in the same order, and CREATOR
 * rebuilds an object through the Parcel constructor.
 */
package com.fenvanix.jallatec;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlData implements Parcelable {

    public String d_result;
    public String d_resDesc;
    public String d_IdInterno;
    public String d_descrip;
    public String d_connection;
    public String d_IP;
    public String d_NUMINST;
    public String d_HttpPort;
    public String d_RtspPort;
    public String d_MovPort;
    public String d_User;
    public String d_Password;
    public String d_Mac;

    public XmlData() {
        d_result = "";
        d_resDesc = "";
        d_IdInterno = "";
        d_descrip = "";
        d_connection = "";
        d_IP = "";
        d_NUMINST = "";
        d_HttpPort = "";
        d_RtspPort = "";
        d_MovPort = "";
        d_User = "";
        d_Password = "";
        d_Mac = "";
    }

    public XmlData(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(d_result);
        out.writeString(d_resDesc);
        out.writeString(d_IdInterno);
        out.writeString(d_descrip);
        out.writeString(d_connection);
        out.writeString(d_IP);
        out.writeString(d_NUMINST);
        out.writeString(d_HttpPort);
        out.writeString(d_RtspPort);
        out.writeString(d_MovPort);
        out.writeString(d_User);
        out.writeString(d_Password);
        out.writeString(d_Mac);
    }

    public void readFromParcel(Parcel in) {
        d_result = in.readString();
        d_resDesc = in.readString();
        d_IdInterno = in.readString();
        d_descrip = in.readString();
        d_connection = in.readString();
        d_IP = in.readString();
        d_NUMINST = in.readString();
        d_HttpPort = in.readString();
        d_RtspPort = in.readString();
        d_MovPort = in.readString();
        d_User = in.readString();
        d_Password = in.readString();
        d_Mac = in.readString();
    }

    /**
     * The raw Creator type is why the warnings are suppressed and why the callbacks return Object
     * rather than XmlData.
     */
    @SuppressWarnings({"unchecked" ,"rawtypes"})
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel in) {
            return new XmlData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new XmlData[size];
        }

    };
}
