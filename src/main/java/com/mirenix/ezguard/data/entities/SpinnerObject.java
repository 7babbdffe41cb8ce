/*
 * Holds an id and name pair that can be passed in a Parcel. toString returns the name. Equality
 * and hashing look at the id alone, so two objects with different names but the same non-null id
 * are equal.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SpinnerObject implements Parcelable {
    public Integer id;
    public String name;

    public SpinnerObject(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Fields are read in the order writeToParcel writes them: id as a nullable value, then name.
     * Changing one order without the other misreads the fields.
     */
    protected SpinnerObject(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpinnerObject> CREATOR = new Creator<SpinnerObject>() {
        @Override
        public SpinnerObject createFromParcel(Parcel in) {
            return new SpinnerObject(in);
        }

        @Override
        public SpinnerObject[] newArray(int size) {
            return new SpinnerObject[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SpinnerObject) {
            // An object with a null id is never equal to anything, not even itself. Otherwise only
            // the ids are compared, and the names are ignored.
            if (((SpinnerObject) obj).id == null) return false;
            return ((SpinnerObject) obj).id.equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals, since such objects are never
        // equal to anything.
        return id == null ? 0 : id.hashCode();
    }
}
