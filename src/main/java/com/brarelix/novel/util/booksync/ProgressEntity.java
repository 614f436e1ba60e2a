/*
 * Parcelable progress record holding a name, a current count and a total, with a percentage
 * derived from the two; the class also defines four state strings for callers.
 */
package com.brarelix.novel.util.booksync;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressEntity implements Parcelable {
    final public static String STATE_PREPARE = "prepare";
    final public static String STATE_LOADING = "loading";
    final public static String STATE_FINISH = "finish";
    final public static String STATE_PAUSE = "pause";

    String name;
    int current;
    int total;

    public void setName(String name) {
        this.name = name;
    }
    public int getPercent(){
        // Float division then truncation: current 3 and total 8 give 37. With total 0 the float
        // result is NaN when current is 0, giving 0, and infinity otherwise, giving
        // Integer.MAX_VALUE.
        return (int) (current*1f/total*100);
    }

    public String getName() {
        return name;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
    public void setTotal(int total){
        this.total=total;
    }
    public void setCurrent(int current){
        this.current=current;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeInt(this.current);
        parcel.writeInt(this.total);
    }

    public ProgressEntity() {
    }

    protected ProgressEntity(Parcel in) {
        this.name = in.readString();
        this.current = in.readInt();
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<ProgressEntity> CREATOR = new Parcelable.Creator<ProgressEntity>() {
        @Override
        public ProgressEntity createFromParcel(Parcel source) {
            return new ProgressEntity(source);
        }

        @Override
        public ProgressEntity[] newArray(int size) {
            return new ProgressEntity[size];
        }
    };
}
