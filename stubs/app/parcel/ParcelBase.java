/*
 * Stand-in for AndroidX's VersionedParcel: the reader/writer of versioned parcelables, with its
 * method and class caches.
 */
package app.parcel;

import android.os.Parcelable;

import java.lang.reflect.Method;

import app.collection.CacheMap;

public abstract class ParcelBase {
    public final CacheMap<String, Method> getters;
    public final CacheMap<String, Method> setters;
    public final CacheMap<String, Class> classes;

    public ParcelBase(CacheMap<String, Method> getters, CacheMap<String, Method> setters, CacheMap<String, Class> classes) {
        this.getters = getters;
        this.setters = setters;
        this.classes = classes;
    }

    public abstract ParcelBase createChild();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract boolean seekToKey(int key);

    public abstract void writeBoolean(boolean value);

    public abstract void writeByteArray(byte[] bytes);

    public abstract void writeCharSequence(CharSequence value);

    public abstract void writeFieldKey(int key);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract void writeString(String value);
}
