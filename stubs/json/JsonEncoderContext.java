/*
 * Stand-in for the Firebase JSON encoder context: writes a log batch as JSON to the writer.
 */
package json;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import encoding.EncodingException;
import model.LogBatch;

public final class JsonEncoderContext {
    public final Writer jsonWriter;

    public JsonEncoderContext(Writer writer, Map<Class<?>, Object> objectEncoders, Map<Class<?>, Object> valueEncoders,
            Object fallbackEncoder, boolean ignoreNullValues) {
        // The encoder maps, the fallback encoder and the null-values flag are ignored here,
        // whereas the real context encodes values through them.
        this.jsonWriter = writer;
    }

    public JsonEncoderContext add(Object value) throws IOException, EncodingException {
        if (!(value instanceof LogBatch)) throw new EncodingException("Couldn't find encoder for type " + value.getClass());
        jsonWriter.write(((LogBatch) value).toJson());
        return this;
    }

    public void close() throws IOException {
        jsonWriter.flush();
    }
}
