/*
 * Stand-in for the Lottie animation library's JSON reader: Android's JsonReader, with tokens as
 * 1-based numbers (1 BEGIN_ARRAY, 2 END_ARRAY, 3 BEGIN_OBJECT, 4 END_OBJECT, 5 NAME, 6 STRING,
 * 7 NUMBER, 8 BOOLEAN, 9 NULL, 10 END_DOCUMENT) and format errors as InvalidFormatException.
 */
package reading;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Reader;

import assets.InvalidFormatException;

public final class JsonTokenReader {
    private final JsonReader reader;

    public JsonTokenReader(Reader in) {
        reader = new JsonReader(in);
    }

    public int peek() throws InvalidFormatException {
        try {
            // Unlike Lottie, whose peek returns a Token enum, this stub returns an int made from
            // the ordinal of Android's JsonToken plus one: BEGIN_ARRAY has ordinal 0 and gives 1,
            // and END_DOCUMENT has ordinal 9 and gives 10.
            return reader.peek().ordinal() + 1;
        } catch (IOException e) {
            throw error(e);
        }
    }

    public double nextDouble() throws InvalidFormatException {
        try {
            return reader.nextDouble();
        } catch (IOException | NumberFormatException e) {
            throw error(e);
        }
    }

    public String nextName() throws InvalidFormatException {
        try {
            return reader.nextName();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public boolean hasNext() throws InvalidFormatException {
        try {
            return reader.hasNext();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public void skipValue() throws InvalidFormatException {
        try {
            reader.skipValue();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public void beginArray() throws InvalidFormatException {
        try {
            reader.beginArray();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public void endArray() throws InvalidFormatException {
        try {
            reader.endArray();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public void beginObject() throws InvalidFormatException {
        try {
            reader.beginObject();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public void endObject() throws InvalidFormatException {
        try {
            reader.endObject();
        } catch (IOException e) {
            throw error(e);
        }
    }

    private static InvalidFormatException error(Exception cause) {
        InvalidFormatException e = new InvalidFormatException(cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
