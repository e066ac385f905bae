/*
 * Asks an NTP server over UDP for the current time on the AsyncTask background thread. It converts
 * the reply's transmit timestamp to Unix milliseconds and passes that to primaryCallback. On any
 * failure, fallbackCallback receives 0 instead. Both callbacks must be set before execute, and
 * both run on the background thread.
 */
package app.protocol;

import android.app.Activity;
import android.os.AsyncTask;

import debug.EventTracer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpTimeTask extends AsyncTask<Activity, Void, Void> {
    public static final class NtpReader {
        /**
         * Reads four bytes at offset as a big-endian unsigned 32-bit value. A byte with its top
         * bit set, which Java reads as negative, is rebuilt as (b & 0x7f) + 0x80. So byte 0xFF
         * gives 255, and the bytes {0xFF, 0, 0, 1} give 0xFF000001.
         */
        public static long readUInt32(int offset, byte[] _time) {
            int b0 = _time[offset];
            int b1 = _time[offset + 1];
            int b2 = _time[offset + 2];
            int b3 = _time[offset + 3];
            return ((long)(b0 & 0x80) == 0x80 ? ((long)(b0 & 0x7f) + 0x80) << 24 : (long)b0 << 24)
                + ((long)(b1 & 0x80) == 0x80 ? ((long)(b1 & 0x7f) + 0x80) << 16 : (long)b1 << 16)
                + ((long)(b2 & 0x80) == 0x80 ? ((long)(b2 & 0x7f) + 0x80) << 8 : (long)b2 << 8)
                + ((long)(b3 & 0x80) == 0x80 ? (long)(b3 & 0x7f) + 0x80 : (long)b3);
        }
    }

    public interface TimeCallback {
        void onTimeReceived(long ntpTime);
    }

    public NtpTimeTask.TimeCallback primaryCallback;
    public NtpTimeTask.TimeCallback fallbackCallback;

    @Override
    protected Void doInBackground(Activity... activities) {
        EventTracer.checkNotNull(primaryCallback);
        EventTracer.checkNotNull(fallbackCallback);

        long time = 0;
        boolean successed = false;
        try {
            DatagramSocket sock = new DatagramSocket();
            // If no reply arrives within two seconds, receive throws, and the catch turns that
            // into the fallback path.
            sock.setSoTimeout(2000);

            InetAddress address = InetAddress.getByName("time.google.com");
            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
            buf[0] = 0x1b; // first byte
            for (int i = 40; i < 48; i++) buf[i] = 0; // last 8bytes
            sock.send(packet);

            // The reply is received into the same buffer, overwriting the request bytes.
            packet = new DatagramPacket(buf, buf.length);
            sock.receive(packet);
            sock.close();

            // Bytes 32 to 39 hold the transmit timestamp: whole seconds since 1900, then a 32-bit
            // fraction of a second that is not milliseconds despite the variable name.
            long seconds = NtpReader.readUInt32(32, buf);
            long millis = NtpReader.readUInt32(36, buf);
            // Subtracting 2208988800, the seconds from 1900 to 1970, moves the time to the Unix
            // epoch, and fraction * 1000 / 2^32 gives milliseconds. Seconds 2208988810 with
            // fraction 0x40000000 give 10 * 1000 + 250 = 10250.
            time = ((seconds - 2208988800L)) * 1000 + (millis * 1000 / 0x100000000L);
            successed = true;
        } catch (Exception e) {
        }
        if (successed) primaryCallback.onTimeReceived(time);
        else fallbackCallback.onTimeReceived(0);
        return null;
    }
}
