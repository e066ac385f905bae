/*
 * Encoder modes, each a distinct single bit from 1 to 1024, so several can share one int mask; for
 * example, MPEG4 plus H264_X264 gives 2 | 8 = 10.
 */
package app.message;

// Encoder modes as bit flags.
public enum EncodeMode {
    BYPD_ENCODE_MODE_STREAM_MPEG2(1 << 0),

    BYPD_ENCODE_MODE_STREAM_MPEG4(1 << 1),

    BYPD_ENCODE_MODE_STREAM_H264_OPENH264(1 << 2),

    BYPD_ENCODE_MODE_STREAM_H264_X264(1 << 3),

    BYPD_ENCODE_MODE_STREAM_H264_QSV(1 << 4),

    BYPD_ENCODE_MODE_STREAM_H264_NVENC(1 << 5),

    BYPD_ENCODE_MODE_STREAM_H264_AMF(1 << 6),

    BYPD_ENCODE_MODE_STREAM_HEVC_X265(1 << 7),

    BYPD_ENCODE_MODE_STREAM_HEVC_QSV(1 << 8),

    BYPD_ENCODE_MODE_STREAM_HEVC_NVENC(1 << 9),

    BYPD_ENCODE_MODE_STREAM_HEVC_AMF(1 << 10),
    ;

    public final int flagValue;

    EncodeMode(int flagValue) {
        this.flagValue = flagValue;
    }
}
