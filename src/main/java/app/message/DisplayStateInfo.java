/*
 * Parses a display state payload: a little-endian state code, then one byte each for topology
 * mode, path count and entry count, then that many fixed-size display entries. The result always
 * holds ten display slots, with parsed entries first and empty ones after, and toString prints
 * only the parsed ones.
 */
package app.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DisplayStateInfo {
    public final DisplayState displayState;
    public final byte topologyMode;
    public final byte topologyPathCount;
    public final byte displayInfoCount;
    public final DisplayInfo[] displays;

    public DisplayStateInfo(ByteBuffer payload) {
        // A buffer still at its write position is flipped so reading starts at byte zero.
        if (payload.position() != 0) {
            payload.flip();
        }
        displays = new DisplayInfo[10];

        // The payload is little-endian like every other field. An unknown state code gives a null
        // displayState.
        short stateCode = payload.order(ByteOrder.LITTLE_ENDIAN).getShort();
        displayState = DisplayState.BY_CODE.get(stateCode);

        topologyMode = payload.get();
        topologyPathCount = payload.get();

        // Read as a signed byte, so a value above 127 turns negative and no entry is parsed.
        displayInfoCount = payload.get();

        for (int i = 0; i < displays.length; i++) {
            // A count above ten reads only ten entries, and the payload must hold 5 + count × 1242
            // bytes or get throws BufferUnderflowException.
            if (i < displayInfoCount) {
                // byte size of one serialized display entry
                final int itemSize = 28 * 5 + 1094 + 4 + 4;
                // 28 × 5 + 1094 + 4 + 4 = 1242 bytes, copied out and parsed by DisplayInfo.
                final byte[] itemBytes = new byte[itemSize];
                payload.get(itemBytes);
                displays[i] = new DisplayInfo(itemBytes);
            } else {
                displays[i] = new DisplayInfo();
            }
        }
    }

    @Override
    public final String toString() {
        final StringBuilder stringBuilder =
                new StringBuilder("display_state : " + displayState + ", display_info_count : " + displayInfoCount);

        stringBuilder.append(", topology_mode: " + topologyMode);
        stringBuilder.append(", topology_path_count: " + topologyPathCount);

        for (int i = 0; i < displayInfoCount && i < displays.length; i++) {
            stringBuilder.append("\n px : ").append(displays[i].x);
            stringBuilder.append(", py : ").append(displays[i].y);

            stringBuilder.append(", w : ").append(displays[i].w);
            stringBuilder.append(", h : ").append(displays[i].h);

            stringBuilder.append(", display_name : ").append(String.valueOf(displays[i].productName, 0, displays[i].nameLength));

            stringBuilder.append(", primary : ").append(displays[i].primary);
            stringBuilder.append(", selected : ").append(displays[i].selected == 1);
            stringBuilder.append(", rotation : ").append(displays[i].rotation);

            // The manufacturer text ends at the first zero char, or at the array end if there is
            // none.
            int size = 0;
            while (size < displays[i].manufacturer.length) {
                if (displays[i].manufacturer[size] == 0) {
                    break;
                }
                size++;
            }
            stringBuilder.append(", display_desc : ").append(String.valueOf(displays[i].manufacturer, 0, size));
        }

        return stringBuilder.toString();
    }
}
