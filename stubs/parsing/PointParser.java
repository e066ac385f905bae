/*
 * Stand-in for the Lottie animation library's JsonUtils.jsonToPoint: a point from [x, y] or from
 * {"x": x, "y": y}, scaled.
 */
package parsing;

import android.graphics.PointF;

import assets.InvalidFormatException;
import reading.JsonTokenReader;

public final class PointParser {
    private PointParser() {
    }

    public static PointF jsonToPoint(JsonTokenReader reader, float scale) throws InvalidFormatException {
        float x = 0f;
        float y = 0f;
        if (reader.peek() == 1) {
            reader.beginArray();
            x = (float) reader.nextDouble();
            y = (float) reader.nextDouble();
            while (reader.hasNext()) reader.skipValue();
            reader.endArray();
        } else {
            // Lottie also accepts two bare numbers and rejects other tokens; here anything but an
            // array is read as an object.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("x")) {
                    x = (float) reader.nextDouble();
                } else if (name.equals("y")) {
                    y = (float) reader.nextDouble();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        return new PointF(x * scale, y * scale);
    }
}
