/*
 * Value object for one traffic message, made Parcelable so lists of messages can travel as Intent
 * extras. The public constructor is used by the parser. writeToParcel writes two strings and then
 * three longs, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package dk.me.findstog.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * En trafikmeddelelse fra RSS feedet. Parcelable, so it can travel in an Intent or a Bundle.
 */
public class TogMessage implements Parcelable {

    private String title;
    private String text;
    private Date published;
    private Date validFrom;
    private Date validTo;

    public TogMessage(String title, String text, Date published, Date validFrom, Date validTo) {
        this.title = title;
        this.text = text;
        this.published = published;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    private TogMessage(Parcel in) {
        // A Parcel has no field names, so this read order must match writeToParcel exactly; each
        // long becomes a new Date with the same milliseconds.
        this(in.readString(), in.readString(), new Date(in.readLong()), new Date(in.readLong()), new Date(in.readLong()));
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return beskedens tekst som HTML
     */
    public String getText() {
        return text;
    }

    public Date getPublished() {
        return published;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    @Override
    public int describeContents() {
        // 0 because only strings and longs are written and no file descriptors.
        return 0;
    }

    /**
     * Dates are written as millis, in the order the constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeLong(published.getTime());
        dest.writeLong(validFrom.getTime());
        dest.writeLong(validTo.getTime());
    }

    /**
     * The Parcelable mechanism finds this static field by name when it rebuilds messages, for
     * example in getParcelableArrayListExtra.
     */
    public static final Creator<TogMessage> CREATOR = new Creator<TogMessage>() {
        @Override
        public TogMessage createFromParcel(Parcel in) {
            return new TogMessage(in);
        }

        @Override
        public TogMessage[] newArray(int size) {
            return new TogMessage[size];
        }
    };
}
