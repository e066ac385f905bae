/*
 * Serves one fixed time over SNTP from a background thread that the constructor starts, rewriting
 * each received datagram in place into a reply sent back to its sender. close stops it: closing
 * the socket makes the blocked receive throw, which ends the loop, and the join then waits for
 * that thread to finish.
 */
package com.jalvalio.bypd;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * The NTP time server for the tests: answers SNTP requests on 127.0.0.1:123 (the test hosts file
 * maps time.google.com there) with the time it is given. Binding port 123 needs root, or
 * CAP_NET_BIND_SERVICE.
 */
final class SntpStandIn implements AutoCloseable {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final Thread thread;

    SntpStandIn(long timeMillis) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
        thread = new Thread(() -> {
            byte[] buffer = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    buffer[0] = 0x24; // version 4, server
                    buffer[1] = 1; // stratum 1
                    long seconds = timeMillis / 1000 + SECONDS_1900_TO_1970;
                    // Milliseconds become a 32-bit binary fraction of a second: 1500 ms gives 1 s
                    // and 500 * 2^32 / 1000 = 0x80000000, which is half a second.
                    long fraction = (timeMillis % 1000) * 0x100000000L / 1000;
                    // Offsets 32 and 40 are the receive and transmit timestamps, so both read as
                    // the given time.
                    for (int offset : new int[]{32, 40}) {
                        put(buffer, offset, seconds);
                        put(buffer, offset + 4, fraction);
                    }
                    socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        }, "sntp");
        thread.start();
    }

    /**
     * Writes the low 32 bits of value big-endian; any higher bits are dropped.
     */
    private static void put(byte[] buffer, int offset, long value) {
        for (int i = 0; i < 4; i++) buffer[offset + i] = (byte) (value >>> (24 - 8 * i));
    }

    @Override
    public void close() throws InterruptedException {
        socket.close();
        thread.join();
    }
}
