/*
 * Receives a media stream over UDP from the server address stored in the shared RtspClient. The
 * constructor reads that address and the ports, binds both sockets and prepares reusable packets.
 * run starts the control thread, sends one packet from each socket to the server, then receives
 * until the first failure. Each socket accepts only packets from the server address until its
 * first one arrives and then connects to that sender. A receive failure reports onReceiveTimeout
 * to the owner, while stop clears the owner first and closes both sockets, which ends both loops.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Receives RTP datagrams on localPort and passes each one to packetListener. The thread started
 * in run receives control packets on localPort + 2. port is the send target for this socket and
 * remotePort the target for the control socket.
 */
public class UdpStreamer implements Runnable{

    private static final String TAG = "is";
    private boolean running;
    /**
     * 8000 ms applies only to the data socket; the control socket has no timeout, so its receive
     * blocks until releaseRtcp closes it.
     */
    private static int timeout = 8000;
    private DatagramPacket packet;

    /**
     * sending is set by the control thread and cleared by releaseRtcp; receiving holds the result
     * of the last receivePacket.
     */
    boolean sending;
    boolean receiving = true;
    private DatagramSocket socket;
    PacketListener packetListener;
    DatagramSocket rtcpSocket;
    public InetAddress address;
    public int port;
    public int remotePort;
    public int localPort;
    DatagramPacket rtcpPacket = null;
    public Thread thread;
    private StreamOwner owner;

    public UdpStreamer(StreamOwner owner, PacketListener packetListener){
        this.owner = owner;
        this.packetListener = packetListener;
        running = true;
        sending = false;
        try {
            // A failed lookup or lookup error is only printed, leaving the address and ports at
            // their defaults.
            address = InetAddress.getByName(RtspClient.getInstance().rtpInfoSecond);
            port = RtspClient.getInstance().videoRtpPort;
            remotePort = RtspClient.getInstance().audioRtpPort;
            localPort = RtspClient.getInstance().clientPort;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If either bind fails, any socket already opened is closed, though the fields still
            // refer to it.
            socket = new DatagramSocket(localPort);
            rtcpSocket = new DatagramSocket(localPort + 2);
            socket.setSoTimeout(timeout);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if(socket != null){
                    socket.close();
                }
            } catch (Exception ex) {
                e.printStackTrace();
            }
            try {
                if(rtcpSocket != null){
                    rtcpSocket.close();
                }
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
        try {
            // These one-byte placeholders get a real buffer before each send or receive.
            if (packet == null) {
                packet = new DatagramPacket(new byte[1], 1);
            }
            if (rtcpPacket == null) {
                rtcpPacket = new DatagramPacket(new byte[1], 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // Control-packet receiver on its own thread; it loops while sending is true, which
            // releaseRtcp clears.
            thread = new Thread(new Runnable() {
                final UdpStreamer streamer = UdpStreamer.this;

                @Override
                public final void run() {
                    try {
                        byte[] byteBuffer = new byte[2060];
                        ReceiveBuffer rp = new ReceiveBuffer(byteBuffer);

                        streamer.sending = true;
                        UdpStreamer target = this.streamer;
                        // The first datagram goes to address:remotePort with the length held by
                        // the fresh ReceiveBuffer.
                        target.rtcpPacket.setData(rp.data);
                        target.rtcpPacket.setLength(rp.length);
                        target.rtcpPacket.setAddress(target.address);
                        target.rtcpPacket.setPort(target.remotePort);
                        try {
                            if (target.rtcpSocket != null) {
                                target.rtcpSocket.send(target.rtcpPacket);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        while (this.streamer.sending) {
                            ReceiveBuffer rpb = new ReceiveBuffer(byteBuffer);
                            UdpStreamer current = this.streamer;
                            try {
                                current.rtcpPacket.setData(rpb.data);
                                current.rtcpPacket.setLength(rpb.data.length);

                                if (current.rtcpSocket != null) {
                                    // Datagrams from other hosts are discarded until one from
                                    // address arrives, and a null address accepts any sender; once
                                    // connected, the socket only takes datagrams from that peer.
                                    do {
                                        current.rtcpPacket.setLength(rpb.data.length);
                                        current.rtcpSocket.receive(current.rtcpPacket);
                                    } while (!current.rtcpSocket.isConnected()
                                            && current.address != null
                                            && !current.address.equals(current.rtcpPacket.getAddress()));
                                }
                                // A null rtcpSocket makes this throw, and the catch below ends the
                                // loop.
                                if (!current.rtcpSocket.isConnected()) {
                                    current.rtcpSocket.connect(current.rtcpPacket.getAddress(), current.rtcpPacket.getPort());
                                }
                                rpb.length = current.rtcpPacket.getLength();
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                            // A receive failure above ends the loop without delivering a packet. Otherwise the
                            // loop ends when sending turns false or the thread is interrupted.
                            AudioPacket up = new AudioPacket(rpb.data, rpb.length);
                            if (this.streamer.packetListener != null) {
                                this.streamer.packetListener.onControlPacket(up);
                            }
                            // The short sleep also gives the thread a point where an interrupt
                            // ends the loop.
                            Thread.sleep(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

            byte[] byteBuffer = new byte[2060];
            ReceiveBuffer rp = new ReceiveBuffer(byteBuffer);

            // The data socket sends its first datagram to address:port.
            packet.setData(rp.data);
            packet.setLength(rp.length);
            packet.setAddress(address);
            packet.setPort(port);

            try {
                if (socket != null) {
                    socket.send(packet);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            new StringBuilder("receive UDP$$$$$$$$$$$$$$$$$$ ==> ").append(running);
            LogManager.onLogStart();
            boolean streamStatus = false;
            while (running) {
                ReceiveBuffer rpb = new ReceiveBuffer(byteBuffer);
                // The first failed receive, after the 8 s timeout or on a socket closed by stop,
                // ends the loop; the owner is told only if stop has not already cleared it.
                if (receivePacket(rpb)) {
                    if (packetListener != null) {
                        RtpPacket rp2 = new RtpPacket(rpb.data, rpb.length);
                        packetListener.onRtpPacket(rp2);
                        streamStatus = true;
                    }
                } else {
                    new StringBuilder("UDP NOT Receive!! StreamStatus ==> ").append(streamStatus);
                    LogManager.onLogStart();
                    if (owner != null) {
                        owner.onReceiveTimeout();
                    }
                    running = false;
                    break;
                }
            }
            new StringBuilder("close UDP$$$$$$$$$$$$$$$$$$ ==> ").append(running);
            LogManager.onLogStart();
            Thread.sleep(100);
            packetListener = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            packetListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the control socket makes its blocked receive throw, which breaks the control loop.
     */
    private void releaseRtcp(){
        sending = false;
        thread = null;
        try {
            rtcpSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rtcpPacket = null;
    }
    private void closeSocket(){
        running = false;
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        packet = null;
    }

    /**
     * owner is cleared before the sockets close, so the receive failure this causes is not
     * reported as a timeout.
     */
    public final void stop() {
        owner = null;
        releaseRtcp();
        closeSocket();
        packetListener = null;
        receiving = false;
    }

    /**
     * Returns true after a datagram is stored in rp and false on any exception; with no data for 8
     * s the timeout gives false. A null socket makes the isConnected call throw, which also gives
     * false.
     */
    private boolean receivePacket(ReceiveBuffer rp) {
        try {
            packet.setData(rp.data);
            packet.setLength(rp.data.length);

            if (socket != null) {
                do {
                    packet.setLength(rp.data.length);
                    socket.receive(packet);
                } while (!socket.isConnected() && !isFromServer(packet));
                receiving = true;
            }
            if (!socket.isConnected()) {
                InetAddress address = packet.getAddress();
                int port = packet.getPort();
                socket.connect(address, port);
            }
            rp.length = packet.getLength();
        } catch (SocketTimeoutException e) {
            receiving = false;
            e.printStackTrace();
        } catch (IOException e) {
            receiving = false;
            e.printStackTrace();
        } catch (Exception e) {
            receiving = false;
            e.printStackTrace();
        }
        return receiving;
    }

    /**
     * A null address accepts a packet from any sender.
     */
    private boolean isFromServer(DatagramPacket p) {
        return address == null || address.equals(p.getAddress());
    }
}
