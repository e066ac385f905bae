/*
 * Builds a SET_VIRTUAL_DISPLAY request whose StylusReport body is filled one key/value slot at a
 * time.
 */
package app.message;

public final class RecordWriter {
    public final RequestMessage header;
    public final StylusReport records;
    public int count = 0;

    public RecordWriter() {
        // 9-byte report header followed by ten 12-byte slots
        header = new RequestMessage(
                MessageId.BYPD_MESSAGE_ID_SET_VIRTUAL_DISPLAY,
                Integer.valueOf(12 * 10 + 9));
        records = new StylusReport();
    }

    /**
     * Allows at most ten appends because slots has ten entries. Each append clears the slot state
     * and keeps records.count equal to count.
     */
    public final void append(int key, int value) {
        records.slots[count].key = key;
        records.slots[count].value = value;
        records.slots[count].state = 0;

        count++;
        records.count = count;
    }
}
