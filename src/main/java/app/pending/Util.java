/*
 * Collects parcel field writers, a binary patch applier, logging helpers and small converters, and
 * is also a stateless implementation of four interfaces. Each sized write is wrapped in a pair:
 * beginHeader writes the id and a placeholder size, the payload follows, and finishHeader fills in
 * the size, so the two must wrap exactly one payload. applyPatch reads opcodes and hands each run
 * to copyFromPatch or copyFromSource, which share one 16384-byte buffer and enforce the remaining
 * output budget.
 */
package app.pending;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.protobuf.ByteString;

import assets.AssetService;
import assets.AssetServiceBinder;
import assets.AssetServiceProxy;
import assets.BinderConverter;
import assets.InvalidFormatException;
import assets.SourceSlice;
import support.InstanceProvider;

import backend.Backend;
import backend.DefaultBackend;

import compat.CompatBackend;

import dates.DateText;

import parsing.JsonValueParser;
import parsing.PointParser;

import properties.BooleanProperty;
import properties.DateTimeProperty;
import properties.DoubleProperty;
import properties.LongProperty;
import properties.Property;
import properties.StringProperty;

import reading.JsonTokenReader;

import text.TokenNames;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import patching.IntMapper;
import patching.PackTracker;
import patching.PatchOutput;
import patching.PatchSource;

public class Util implements JsonValueParser, InstanceProvider, IntMapper, BinderConverter {
	public static final Util defaultInstance = new Util();
	public static final Util dataInstance = new Util();
	public static final Util patchInstance = new Util();
	public static ComponentHolder instance  = null;
	/**
	 * Configures a swipe behavior. The clamps keep both alpha distances within 0 to 1, so they
	 * stay 0.1 and 0.6, and the swipe direction is set to 0.
	 */
	public Util(SwipeDismissBehavior sdb){
		sdb.alphaStartSwipeDistance = Math.min(Math.max(0.0f, 0.1f), 1.0f);
		sdb.alphaEndSwipeDistance = Math.min(Math.max(0.0f, 0.6f), 1.0f);
		sdb.swipeDirection = 0;
	}

	public Util() {

	}

	/**
	 * Copies length bytes straight from the patch stream in chunks no larger than the buffer; for
	 * example 40000 bytes go out as 16384, 16384 and 7232. max is the output still allowed, so an
	 * oversized run fails before anything is written.
	 */
	public static void copyFromPatch(byte[] bytes, DataInputStream dataInputStream, PatchOutput output,
									  int length, long max) throws IOException {
		if(length < 0) throw new IOException("copyLength negative");
		if(length > max) throw new IOException("Output length overrun");
		while(length > 0){
			try {
				int chunk = Math.min(length, 16384);
				dataInputStream.readFully(bytes, 0, chunk);
				output.write(bytes, 0, chunk);
				length -= chunk;
			}catch (EOFException e){
				throw new IOException("patch underrun");
			}
		}
	}

	/**
	 * Copies length bytes of the source, starting at inOff, to the output through a slice opened
	 * over exactly that range.
	 */
	public static void copyFromSource(byte[] bytes, PatchSource source, PatchOutput out, long inOff, int length, long outMax) throws IOException {
		if(length < 0) throw new IOException("copyLength negative");
		if(inOff < 0) throw new IOException("inputOffset negative");
		if((long)length > outMax) throw new IOException("Output length overrun");
		try {
			SourceSlice pair = new SourceSlice(source, inOff, (long)length);
			InputStream inputStream;
			synchronized (pair) {
				inputStream = pair.open(0L, pair.end - pair.start);
			}
			try {
				while(length > 0) {
					int count = Math.min(length, 16384), read = 0;
					// A single read may return fewer bytes than asked for, so this loop keeps
					// reading until the chunk is full or the stream ends.
					while (read < count){
						int chunk = inputStream.read(bytes, read, count - read);
						if(chunk == -1) throw new IOException("truncated input stream");
						read += chunk;
					}
					out.write(bytes, 0, count);
					length -= count;
				}
			}catch (Throwable t) {
				try { inputStream.close(); } catch (Throwable unused) {}
				throw t;
			}
			inputStream.close();
		}catch (EOFException e){
			throw new IOException("patch underrun", e);
		}
	}

	/**
	 * Writes a placeholder int and then the parcelable. It then goes back, replaces the
	 * placeholder with the number of bytes written, and returns to the end, so each element is
	 * length-prefixed.
	 */
	public static void writeParcelableInline(final Parcel parcel, final Parcelable parcelable, final int n) {
		final int dataPosition = parcel.dataPosition();
		parcel.writeInt(1);
		final int dataPosition2 = parcel.dataPosition();
		parcelable.writeToParcel(parcel, n);
		final int dataPosition3 = parcel.dataPosition();
		parcel.setDataPosition(dataPosition);
		parcel.writeInt(dataPosition3 - dataPosition2);
		parcel.setDataPosition(dataPosition3);
	}

	/**
	 * Removes, depth first, every nested object that is or becomes empty, and returns whether this
	 * object is empty afterwards. For example {a:{b:{}}, c:1} becomes {c:1} and returns false;
	 * non-object values are never removed.
	 */
	public static boolean pruneEmpty(JSONObject jsonObject) {
		Iterator<String> keys = jsonObject.keys();
		while(keys.hasNext()) {
			JSONObject optJSONObject = jsonObject.optJSONObject(keys.next());
			if(optJSONObject != null && pruneEmpty(optJSONObject)) keys.remove();
		}
		return jsonObject.length() == 0;
	}

	public static Backend createBackend(){
		return DefaultBackend.instance == null ? new DefaultBackend() : new CompatBackend(8);
	}

	/**
	 * Passes level 1, which logAtLevel filters out, so calls through here print nothing.
	 */
	public static void logInfo(String tag, String format, Object... obj){
		logAtLevel(1, tag, format, obj);
	}

	/**
	 * Levels are 1-based: 1 debug, 2 warning, 3 none; only levels above debug are printed
	 */
	public static void logAtLevel(int level, String tag, String format, Object... args) {
		// Level 0 throws NullPointerException. The switch works on level minus one, so level 2
		// logs a warning and level 3 throws instead of logging.
		if(level == 0) throw null;
		if(level - 1 >= 1){
			// Each printed line starts with a fixed parenthesised prefix and the tag in brackets,
			// followed by the caller's format applied to args.
			String messageWithContext = String.format("(%s) [%s]: ", "23.0.3", tag);
			messageWithContext += String.format(format, args);
			if(level == 0) throw null;
			switch ((level - 1)){
				case 0:
					Log.i("Firestore", messageWithContext);
					break;
				case 1:
					Log.w("Firestore", messageWithContext);
					break;
				case 2:
					throw new IllegalStateException("Trying to log something on level NONE");
			}
		}
	}

	public static void logWarning(final String s, String s2, final Object... array) {
		logAtLevel(2, s, s2, array);
	}

	/**
	 * Escapes bytes into a C-style literal. Quotes, backslash and the named control characters get
	 * two-character escapes, and other printable ASCII bytes are copied as they are.
	 */
	public static String escapeString(final ByteString bytes) {
		final StringBuilder sb = new StringBuilder(bytes.size());
		for (int i = 0; i < bytes.size(); ++i) {
			String string = null;
			int b = bytes.byteAt(i);
			switch (b) {
				case 34: {
					string = "\\\"";
					break;
				}
				case 39: {
					string = "\\'";
					break;
				}
				case 92: {
					string = "\\\\";
					break;
				}
				case 7: {
					string = "\\a";
					break;
				}
				case 8: {
					string = "\\b";
					break;
				}
				case 12: {
					string = "\\f";
					break;
				}
				case 10: {
					string = "\\n";
					break;
				}
				case 13: {
					string = "\\r";
					break;
				}
				case 9: {
					string = "\\t";
					break;
				}
				case 11: {
					string = "\\v";
					break;
				}
				default: {
					// Bytes outside printable ASCII are written as a backslash and three octal digits
					if (b < 32 || b > 126) {
						sb.append('\\');
						// byteAt returns a signed byte, so values above 127 arrive negative and
						// land in this branch. The masks take the low 8 bits as three octal
						// digits: 0xFF gives \377 and 1 gives \001, with the last digit left in b
						// for the shared append below.
						sb.append((char) ((b >>> 6 & 0x3) + 48));
						sb.append((char) ((b >>> 3 & 0x7) + 48));
						b = ((b & 0x7) + 48);
					}
					break;
				}
			}
			if (string != null) {
				sb.append(string);
				continue;
			}
			sb.append((char) b);
		}
		return sb.toString();
	}

	public static void writeBoolean(Parcel parcel, int n, boolean b){
		// The header packs the field id into the low 16 bits and the payload size into the high
		// 16; 262144 is 4 << 16, a 4-byte int payload.
		parcel.writeInt(n | 262144);
		parcel.writeInt(b ? 1 : 0);
	}

	public static void writeBundle(Parcel parcel, int n, Bundle bundle){
		// A null bundle writes no field at all, so a reader keeps its default; the other
		// null-checked writers do the same.
		if(bundle == null) return;
		int n2 = beginHeader(n, parcel);
		parcel.writeBundle(bundle);
		finishHeader(n2, parcel);
	}

	public static void writeBinder(Parcel parcel, int n, IBinder iBinder ){
		if(iBinder == null) return;
		int n2 = beginHeader(n, parcel);
		parcel.writeStrongBinder(iBinder);
		finishHeader(n2, parcel);
	}

	public static void writeInt(Parcel parcel, int n, int n2){
		parcel.writeInt(n | 262144);
		parcel.writeInt(n2);
	}

	public static void writeLong(Parcel parcel, int n, long l) {
		// 524288 is 8 << 16, the size of the long that follows.
		parcel.writeInt(n | 524288);
		parcel.writeLong(l);
	}

	public static void writeParcelable(Parcel parcel, int n, Parcelable parcelable, int n2){
		if(parcelable == null) return;
		int n3 = beginHeader(n, parcel);
		parcelable.writeToParcel(parcel, n2);
		finishHeader(n3, parcel);
	}

	public static void writeString(Parcel parcel, int n, String string){
		if(string == null) return;
		int n2 = beginHeader(n, parcel);
		parcel.writeString(string);
		finishHeader(n2, parcel);
	}

	/**
	 * Writes the element count, then each element either as 0 for null or as a length-prefixed
	 * inline parcelable, all inside one sized field.
	 */
	public static void writeParcelableArray(Parcel parcel, int n, Parcelable[] array, int n2){
		if(array == null) return;
		int beginHeader = beginHeader(n, parcel);
		int length = array.length;
		parcel.writeInt(length);
		for(int i = 0; i < length; ++i){
			Parcelable parcelable = array[i];
			if(parcelable == null) parcel.writeInt(0);
			else writeParcelableInline(parcel, parcelable, n2);
		}
		finishHeader(beginHeader, parcel);
	}

	public static void writeList(Parcel parcel, int n, List list){
		if(list == null) return;
		int beginHeader = beginHeader(n, parcel);
		int size = list.size();
		parcel.writeInt(size);
		for(int i = 0; i < size; ++i){
			// Every element must be Parcelable, or this cast throws ClassCastException; elements
			// are written with flags 0.
			Parcelable ref = (Parcelable)list.get(i);
			if(ref == null) parcel.writeInt(0);
			else writeParcelableInline(parcel, ref, 0);
		}
		finishHeader(beginHeader, parcel);
	}

	/**
	 * Scans two parallel arrays up to the shorter length and returns the name paired with the
	 * first code equal to x, where null matches null. For example, x "b" with codes {"a","b"} and
	 * names {"A","B"} gives "B"; no match gives null.
	 */
	public static String lookupMapped(String x, String[] countryCode, String[] countryName) {
		final int min = Math.min(countryCode.length, countryName.length);
		for (int i = 0; i < min; ++i) {
			final String countryCode2 = countryCode[i];
			final boolean b = (x == null && countryCode2 == null) || (x != null && x.equals(countryCode2));
			if (b) {
				return countryName[i];
			}
		}
		return null;
	}

	/**
	 * Applies a patch stream to the source and writes the result to out.
	 * Opcodes 1-246 copy that many bytes from the patch, 247 and 248 copy a length read from the patch,
	 * 249-255 copy a range of the source; 0 ends the patch.
	 */
	public static void applyPatch(PatchSource source, InputStream inputStream, PatchOutput out, long length) {
		try {
			long totalOut = 0L, minOut;
			byte[] bytes = new byte[16384];
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 4096);
			DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
			final int readInt = dataInputStream.readInt();
			// The stream must start with a fixed magic int followed by format version 4, and
			// anything else is rejected before any output.
			if (readInt != -771763713) { throw new InvalidFormatException(String.format("Unexpected magic=%x", readInt)); }
			final int read = dataInputStream.read();
			if (read != 4) { throw new InvalidFormatException("Unexpected version=" + read); }
			int operation;
			try {
				while(true){
					// Output budget left for this op; the copy helpers reject any run longer than
					// this.
					minOut = length - totalOut;
					operation = dataInputStream.read();
					// Reaching the end of the stream before the terminating 0 opcode means the
					// patch is incomplete.
					if(operation == -1) {
						throw new IOException("Patch file overrun");
					}
					if(operation == 0) break;
					if(operation <= 246){
						copyFromPatch(bytes, dataInputStream, out, operation, minOut);
					}else {
						// Source copies differ only in field widths: 255 is long offset and int
						// length, 254 int and int, 253 int and unsigned short, 252 int and byte,
						// 251 unsigned short and int, 250 short and short, 249 short and byte. For
						// example, 250 with 0x0010 and 0x0020 copies 32 bytes from source offset
						// 16.
						if (operation == 255) {
							long sourceOffset = dataInputStream.readLong();
							operation = dataInputStream.readInt();
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 254) {
							long sourceOffset = dataInputStream.readInt();
							operation = dataInputStream.readInt();
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 253) {
							long sourceOffset = dataInputStream.readInt();
							operation = dataInputStream.readUnsignedShort();
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 252) {
							long sourceOffset = dataInputStream.readInt();
							operation = dataInputStream.read();
							if (operation == -1) {
								throw new IOException("Unexpected end of patch");
							}
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 251) {
							long sourceOffset = dataInputStream.readUnsignedShort();
							operation = dataInputStream.readInt();
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 250) {
							long sourceOffset = dataInputStream.readUnsignedShort();
							operation = dataInputStream.readUnsignedShort();
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 249) {
							long sourceOffset = dataInputStream.readUnsignedShort();
							operation = dataInputStream.read();
							if (operation == -1) {
								throw new IOException("Unexpected end of patch");
							}
							copyFromSource(bytes, source, out, sourceOffset, operation, minOut);
						} else if (operation == 248) {
							operation = dataInputStream.readInt();
							copyFromPatch(bytes, dataInputStream, out, operation, minOut);
						} else if (operation == 247) {
							operation = dataInputStream.readUnsignedShort();
							copyFromPatch(bytes, dataInputStream, out, operation, minOut);
						}
					}
					// operation now holds the length of the run just copied, so totalOut counts
					// the bytes written and shrinks the next budget.
					totalOut += operation;
				}
			}finally { out.flush(); }
		} catch (Throwable undeclared) {
			// The finally block flushes output on every exit. Any throwable, checked or not, is
			// then rethrown unchanged through sneakyThrow without a throws clause.
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Keeps the low byte when it is 1 or 2 and maps anything else to 1; for example, 0x102 gives 2
	 * and 0x103 gives 1.
	 */
	public static int sanitizeValue(final int n) {
		final int n2 = n & 0xFF;
		if (n2 != 1 && n2 != 2) { return 1; }
		return n2;
	}

	/**
	 * Key rules are checked before the type: a null key, a non-string baseType, any baseType.* key
	 * and baseData all fail. The value then comes from the concrete subclass, with dates formatted
	 * to text, and a null value is rejected.
	 */
	public static Object getPropertyValue(Property property) throws JSONException {
		String key = property.key;
		if (key == null) throw new IllegalArgumentException("Property key cannot be null.");
		if(key.equals("baseType") && !(property instanceof StringProperty)) throw new IllegalArgumentException("baseType must be a string.");
		if(key.startsWith("baseType.")) throw new IllegalArgumentException("baseType must be a string.");
		if(key.equals("baseData")) throw new IllegalArgumentException("baseData must be an object.");
		Object propertyValue;
		if(property instanceof StringProperty) propertyValue = ((StringProperty)property).value;
		else if(property instanceof LongProperty) propertyValue = ((LongProperty)property).value;
		else if(property instanceof DoubleProperty) propertyValue = ((DoubleProperty)property).value;
		else if (property instanceof DateTimeProperty) propertyValue = DateText.format(((DateTimeProperty)property).value);
		else if(property instanceof BooleanProperty) propertyValue = ((BooleanProperty)property).value;
		else { final StringBuilder sb = new StringBuilder(); sb.append("Unsupported property type: "); sb.append(property.getType()); throw new IllegalArgumentException(sb.toString());
		}
		if (propertyValue == null) { final StringBuilder sb2 = new StringBuilder(); sb2.append("Value of property with key '"); sb2.append(key); sb2.append("' cannot be null."); throw new IllegalArgumentException(sb2.toString()); }
		return propertyValue;
	}

	/**
	 * Fills in the size of the field whose data started at the given position
	 */
	public static void finishHeader(final int n, final Parcel parcel) {
		// The size is the number of bytes written since the data start n. It goes into the
		// placeholder 4 bytes before n, and the position then returns to the end of the data.
		int n2 = parcel.dataPosition();
		n2 -= n;
		parcel.setDataPosition(n - 4);
		parcel.writeInt(n2);
		parcel.setDataPosition(n + n2);
	}

	/**
	 * Writes a field header with a placeholder size and returns the position where the field data starts
	 */
	public static int beginHeader(final int n, final Parcel parcel) {
		// 0xFFFF in the high half marks that the size is held in the following int rather than in
		// the header itself.
		parcel.writeInt(n | 0xFFFF0000);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/**
	 * Returns n + 1 when n is 0, 1 or 2, and 1 for any other n; for example, 1 gives 2 and 5 gives
	 * 1.
	 */
	public static int findMatching(int n) {
		int[] array;
		for (int length = (array = new int[]{1, 2, 3}).length, i = 0; i < length; ++i) {
			final int n2 = array[i];
			if (n2 == 0) { throw null; }
			if (n2 - 1 == n) {
				return n2;
			}
		}
		return 1;
	}

	@Override
	public Object asInterface(IBinder binder) {
		int version = AssetServiceBinder.version;
		AssetService service;
		if (binder == null) {
			service = null;
		} else {
			IInterface local = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
			service = local instanceof AssetService ? (AssetService) local : new AssetServiceProxy(binder);
		}
		return service;
	}

	@Override
	public int map(int a) {
		return a;
	}

	@Override
	public Object parse(JsonTokenReader text, float multiplicity) throws InvalidFormatException {
		PointF point = null;
		final int t;
		if ((t = text.peek()) == 1 || t == 3) {
			point = PointParser.jsonToPoint(text, multiplicity);
		} else {
			if (t == 7) {
				point = new PointF(((float) text.nextDouble()) * multiplicity, ((float) text.nextDouble()) * multiplicity);
				while (text.hasNext()) {
					text.skipValue();
				}
			} else {
				throw new IllegalArgumentException("Cannot convert json to point. Next token is ".concat(TokenNames.nameOf(t)));
			}
		}
		return point;
	}

	@Override
	public Object get() {
		return new PackTracker();
	}

	/**
	 * The unchecked cast lets callers throw a checked exception from a method that does not
	 * declare it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
