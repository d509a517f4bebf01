/*
 * Carries one video's media-store details together with its playback progress, and flattens them
 * into a Parcel so a Video can be put in an Intent or Bundle and rebuilt on the other side. The
 * Parcel constructor and writeToParcel form a pair that must read and write the same fields in the
 * same order. A default constructor plus setters let query code fill an instance field by field.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of the media store, with the playback progress kept in videos.db. Times are in
 * milliseconds.
 */
public class Video implements Parcelable {
    private long id;
    private String name;
    private String path;
    private long size;
    private int progress;
    private int duration;
    private int width;
    private int height;

    public Video() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them (long, string, string, long,
     * then four ints); adding or moving a field on one side without the other shifts every later
     * read and corrupts the rebuilt object.
     */
    protected Video(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        progress = in.readInt();
        duration = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR field; Android uses it to rebuild single Video
     * objects and Video arrays from a Parcel.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(progress);
        dest.writeInt(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
