/*
 * Stand-in for the Firebase JSON data encoder: its configuration.
 */
package json;

public final class JsonEncoder {
    public final EncoderConfig config;

    public JsonEncoder(EncoderConfig config) {
        this.config = config;
    }
}
