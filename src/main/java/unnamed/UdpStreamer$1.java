package unnamed;

import java.io.IOException;

/**
 * Control-packet receiver that runs on its own thread and loops while streamer.sending is true,
 * which releaseRtcp clears.
 */
public final class UdpStreamer$1 implements Runnable {

    final UdpStreamer streamer;

    public UdpStreamer$1(UdpStreamer streamer) {
        this.streamer = streamer;
    }

    @Override
    public final void run() {
        try {
            byte[] byteBuffer = new byte[2060];
            AudioReceiveBuffer rp = new AudioReceiveBuffer(byteBuffer);

            streamer.sending = true;
            UdpStreamer target = this.streamer;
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
                AudioReceiveBuffer rpb = new AudioReceiveBuffer(byteBuffer);
                UdpStreamer current = this.streamer;
                try {
                    current.rtcpPacket.setData(rpb.data);
                    current.rtcpPacket.setLength(rpb.data.length);

                    if (current.rtcpSocket != null) {
                        // Uses the same filtering as receivePacket: until the socket is connected,
                        // only datagrams from address pass, and the first such sender becomes the
                        // peer.
                        do {
                            current.rtcpPacket.setLength(rpb.data.length);
                            current.rtcpSocket.receive(current.rtcpPacket);
                        } while (!current.rtcpSocket.isConnected()
                                && current.address != null
                                && !current.address.equals(current.rtcpPacket.getAddress()));
                    }
                    if (!current.rtcpSocket.isConnected()) {
                        current.rtcpSocket.connect(current.rtcpPacket.getAddress(), current.rtcpPacket.getPort());
                    }
                    rpb.length = current.rtcpPacket.getLength();
                } catch (Exception ignored) {
                }
                // Receive failures above are swallowed and a packet is still delivered. The loop
                // ends only when sending turns false or the thread is interrupted.
                AudioPacket up = new AudioPacket(rpb.data, rpb.length);
                if (this.streamer.packetListener != null) {
                    this.streamer.packetListener.onControlPacket(up);
                }
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
