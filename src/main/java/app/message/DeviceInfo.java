/*
 * Gathers the identity a client reports: a persisted UUID, the device model and a fixed client app
 * type. The UUID and model are copied into fixed, zero-filled char arrays, and toBytes packs
 * everything into one little-endian body.
 */
package app.message;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.override.OverrideConfig;
import app.core.AppContext;

public final class DeviceInfo {
    public final char[] UUID  = new char[128];
    public final char[] MODEL = new char[256];

    public final Integer MODEL_LEN;

    public final ClientAppType CLIENT_APP_TYPE = ClientAppType.BYPD_CLIENT_APP_TYPE_EASYCANVAS;

    public DeviceInfo() {
        OverrideConfig oc = AppContext.config;

        // The UUID is generated only when none is configured, and it is saved under the UUID
        // preference so later instances report the same id.
        if(oc.uuid == null) {
            oc.uuid = java.util.UUID.randomUUID().toString();
            oc.preferences.edit().putString("UUID", oc.uuid).apply();
        }

        String id = oc.uuid;
        // Longer strings are cut to the array size; shorter ones leave the remaining chars zero.
        if(id.length() > 128) {
            id = id.substring(0, 128);
        }
        System.arraycopy(id.toCharArray(), 0, UUID, 0, id.length());


        String model = Build.MODEL;
        if(model.length() > 256) {
            model = model.substring(0, 256);
        }
        System.arraycopy(model.toCharArray(), 0, MODEL, 0, model.length());

        // Holds the length after truncation, so it is never more than 256.
        MODEL_LEN = model.length();
    }

    /**
     * The SET_CLIENT_INFO body, little-endian: UUID and MODEL as UTF-16 (256 and 512 bytes), int
     * model length, short client app type; 774 bytes.
     */
    public final byte[] toBytes() {
        // 128 and 256 chars at two bytes each give 768 bytes; adding 4 for the length and 2 for
        // the type gives 774.
        ByteBuffer buffer = ByteBuffer.allocate(774).order(ByteOrder.LITTLE_ENDIAN);
        for (char c : UUID) buffer.putChar(c);
        for (char c : MODEL) buffer.putChar(c);
        buffer.putInt(MODEL_LEN);
        buffer.putShort(CLIENT_APP_TYPE.code);
        return buffer.array();
    }
}
