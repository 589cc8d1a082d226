/*
 * Stand-in for the NTP time server that a synchronized stop names: answers each request, on
 * loopback, with this machine's clock (packets made with commons-net).
 */
package com.aldenor.stubs;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class TimeServer {
    private static DatagramSocket socket;

    private TimeServer() {
    }

    /** Answers at the address, such as "localhost:10123"; does nothing when answering. */
    public static synchronized void start(String address) throws IOException {
        if (socket != null) return;
        String[] hostPort = address.split(":");
        DatagramSocket server = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(hostPort[0]), Integer.parseInt(hostPort[1])));
        socket = server;
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    NtpV3Impl request = new NtpV3Impl();
                    server.receive(request.getDatagramPacket());
                    TimeStamp received = TimeStamp.getCurrentTime();
                    NtpV3Impl reply = new NtpV3Impl();
                    // The reply sets only mode, version, stratum and timestamps. Fields such as
                    // the reference ID, precision and root delay stay zero, whereas a real NTP
                    // server fills them in.
                    reply.setMode(NtpV3Packet.MODE_SERVER);
                    reply.setVersion(NtpV3Packet.VERSION_3);
                    reply.setStratum(1);
                    reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                    reply.setReceiveTimeStamp(received);
                    reply.setReferenceTime(received);
                    reply.setTransmitTime(TimeStamp.getCurrentTime());
                    DatagramPacket packet = reply.getDatagramPacket();
                    packet.setSocketAddress(request.getDatagramPacket().getSocketAddress());
                    server.send(packet);
                }
            } catch (IOException e) {
                // Closed by stop.
            }
        }, "TimeServer");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (socket == null) return;
        socket.close();
        socket = null;
    }
}
