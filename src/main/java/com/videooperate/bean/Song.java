/*
 * Holds one song's display name, file path and length in ms, and writes them into a Parcel so a
 * Song can travel in an Intent or Bundle.
 */
package com.videooperate.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local music file found by ScanLocationService, picked in MusicLibraryActivity.
 */
public class Song implements Parcelable {
    /**
     * ScanLocationService sets this to the file name without its last extension.
     */
    public String songName;
    public String path;
    /** length in ms */
    public int duration;

    public Song(String songName, String path, int duration) {
        this.songName = songName;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads the fields back in the order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected Song(Parcel in) {
        songName = in.readString();
        path = in.readString();
        duration = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(path);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild single Song objects and arrays of them when unparcelling.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
