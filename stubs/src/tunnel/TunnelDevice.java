// Stand-in for the tunnel device (on a real TV box, a WireGuard interface behind a VpnService):
// a UDP socket to the route's endpoint that sends keepalives and counts the bytes it really sent
// and received. The stand-in back end in stubs/ answers each datagram.
package tunnel;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public final class TunnelDevice implements Closeable {
    private static final byte[] KEEPALIVE = "keepalive".getBytes(StandardCharsets.US_ASCII);

    private final DatagramSocket socket;
    private final AtomicLong sent = new AtomicLong();
    private final AtomicLong received = new AtomicLong();

    /** Opens the device towards endpoint, "host:port". */
    public TunnelDevice(String endpoint) throws IOException {
        int colon = endpoint.lastIndexOf(':');
        socket = new DatagramSocket();
        socket.connect(new InetSocketAddress(endpoint.substring(0, colon), Integer.parseInt(endpoint.substring(colon + 1))));
        Thread reader = new Thread(this::receive, "tunnel-rx");
        reader.setDaemon(true);
        reader.start();
    }

    public void sendKeepalive() throws IOException {
        socket.send(new DatagramPacket(KEEPALIVE, KEEPALIVE.length));
        sent.addAndGet(KEEPALIVE.length);
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                received.addAndGet(packet.getLength());
            } catch (IOException e) {
                return;
            }
        }
    }

    public long getSent() {
        return sent.get();
    }

    public long getReceived() {
        return received.get();
    }

    @Override
    public void close() {
        socket.close();
    }
}
