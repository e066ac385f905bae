/*
 * Reads and writes keyed fields in an Android Parcel, each stored as [size][key][data], where size
 * runs from the size slot to the end of the field. writeFieldKey patches the size of the previous
 * field and then opens a new one, so closeField must be called after the last field. When reading,
 * seekToKey skips whole fields until it reaches the wanted key. createChild returns a nested
 * stream bounded by the current field, with a deeper indent and shared reflection caches.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import app.collection.CacheMap;

public final class ParcelStream extends ParcelBase {
	public final Parcel parcel;
	public final String indent;
	public final int dataEnd;
	/**
	 * Start offset of each opened field, by key, used later to patch its size slot.
	 */
	public final SparseIntArray positions = new SparseIntArray();
	public final int startPosition;

	public int position;

	/**
	 * pendingKey is the field being written and currentKey the key last read by seekToKey; -1
	 * means none.
	 */
	public int pendingKey = -1, currentKey = -1;

	public ParcelStream(Parcel rootParcel) {
		this(rootParcel, rootParcel.dataPosition(), rootParcel.dataSize(), "", new CacheMap<String, Method>(), new CacheMap<String, Method>(), new CacheMap<String, Class>());
	}

	public ParcelStream(Parcel parcel, int startPosition, int dataEnd, String indent, CacheMap<String, Method> getters, CacheMap<String, Method> setters, CacheMap<String, Class> classes) {
		super(getters, setters, classes);
		this.parcel = parcel;
		this.startPosition = startPosition;
		this.dataEnd = dataEnd;
		this.position = startPosition;
		this.indent = indent;
	}

	@Override
	public final ParcelStream createChild() {
		// the child ends where the current field ends, or at the parent's end if no field was read yet
		ParcelStream child = new ParcelStream(parcel, parcel.dataPosition(), position == startPosition ? dataEnd : position, indent + "  ", getters, setters, classes);
		return child;
	}

	@Override
	public final boolean readBoolean() {
		return parcel.readInt() != 0;
	}

	@Override
	public final byte[] readByteArray() {
		Parcel p = parcel;
		int length = p.readInt();
		// A length of -1 marks a null array, the same way writeByteArray stores one.
		if (length < 0)
			return null;
		byte[] bytes = new byte[length];
		p.readByteArray(bytes);
		return bytes;
	}

	@Override
	public final CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
	}

	@Override
	public final int readInt() {
		return parcel.readInt();
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T extends Parcelable>  T readParcelable() {
		return parcel.readParcelable(ParcelStream.class.getClassLoader());
	}

	@Override
	public final String readString() {
		return parcel.readString();
	}

	@Override
	public final boolean seekToKey(int expectedKey) {
		// each field is stored as [size][key][data]; skip whole fields until the key is reached
		boolean loop;
		do {
			loop = position < dataEnd;
			if (loop) {
				if (currentKey == expectedKey) {
					return true;
				}
				else {
					// Keys are compared as decimal strings, so "3" sorts after "12". Once the
					// current key sorts after the wanted one, the field counts as absent.
					if (String.valueOf(currentKey).compareTo(String.valueOf(expectedKey)) > 0) {
						return false;
					}
					else {
						Parcel p = parcel;
						// After the header is read, the parcel sits at this field's data, while
						// position moves to the next field, because the size includes the header.
						p.setDataPosition(position);
						int dataSize = p.readInt();
						currentKey = p.readInt();
						position += dataSize;
					}
				}
			}
			else {
				// At the end of the range, the key still matches if the last header read carried
				// it.
				return currentKey == expectedKey;
			}
		} while (loop);

		return false;
	}

	@Override
	public final void writeBoolean(boolean value) {
		parcel.writeInt(value ? 1 : 0);
	}

	@Override
	public final void writeByteArray(byte[] bytes) {
		Parcel p = parcel;
		if (bytes != null) {
			p.writeInt(bytes.length);
			p.writeByteArray(bytes);
		}
		else {
			p.writeInt(-1);
		}
	}

	@Override
	public final void writeCharSequence(CharSequence value) {
		TextUtils.writeToParcel(value, parcel, 0);
	}

	@Override
	public final void writeFieldKey(int key) {
		closeField();
		pendingKey = key;
		positions.put(key, parcel.dataPosition());
		// Placeholder size, filled in by closeField when the field ends.
		writeInt(0);
		writeInt(key);
	}

	@Override
	public final void writeInt(int value) {
		parcel.writeInt(value);
	}

	@Override
	public final void writeParcelable(Parcelable parcelable) {
		parcel.writeParcelable(parcelable, 0);
	}

	@Override
	public final void writeString(String value) {
		parcel.writeString(value);
	}

	// fills in the size slot of the field that was opened last
	public final void closeField() {
		// For example, a field opened at offset 100 whose data ends at 120 gets size 20 written at
		// 100, and the write position goes back to 120.
		if (pendingKey >= 0) {
			int start = positions.get(pendingKey);
			Parcel p = parcel;
			int end = p.dataPosition();
			p.setDataPosition(start);
			p.writeInt(end - start);
			p.setDataPosition(end);
		}
	}
}
