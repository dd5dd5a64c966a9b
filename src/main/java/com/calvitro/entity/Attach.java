package com.calvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvitro.app.ParcelCompat;

import java.io.File;
import java.io.Serializable;

/**
 * Can travel either as a Parcelable or by Java serialization. Keep serialVersionUID fixed so that
 * objects serialized before a change can still be read.
 */
public class Attach implements Parcelable,Serializable{
	private static final long serialVersionUID = 6693195610844498724L;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Attach createFromParcel(Parcel in) {
            return new Attach(in);
        }

        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    /**
     * All five values are kept as raw strings, including size and expire; nothing here parses
     * them.
     */
    String expire;
    String msgid;
    String sign;
    String size;
    String url;
    
    /**
     * The File is carried inside the parcel as a serialized object, in the slot after the five
     * strings.
     */
    File file;
    
    public Attach() {

    }

    /**
     * Reads the five strings in write order and then the serialized File. The cast only holds
     * because writeToParcel puts a File in that last slot.
     */
    Attach(Parcel in) {
        ParcelCompat p = new ParcelCompat(in);
        this.expire = p.readString();
        this.msgid = p.readString();
        this.sign = p.readString();
        this.size = p.readString();
        this.url = p.readString();
        this.file = (File) p.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * @return the expire
     */
    public String getExpire() {
        return expire;
    }

    /**
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * @return the msgid
     */
    public String getMsgid() {
        return msgid;
    }

    /**
     * @return the sign
     */
    public String getSign() {
        return sign;
    }

    /**
     * @return the size
     */
    public String getSize() {
        return size;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param expire the expire to set
     */
    public void setExpire(String expire) {
        this.expire = expire;
    }

    /**
     * @param file the file to set
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * @param msgid the msgid to set
     */
    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    /**
     * @param sign the sign to set
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Strings first, then the File. Must match the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat p = new ParcelCompat(dest);
        p.writeString(expire);
        p.writeString(msgid);
        p.writeString(sign);
        p.writeString(size);
        p.writeString(url);
        p.writeSerializable(file);
    }
	

}
