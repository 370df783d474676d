/*
 * Parses an SRV record as three unsigned 16-bit big-endian fields, priority, weight and port, then
 * the target host name, and exposes each through a getter. The reads follow the field order on the
 * wire, so reordering them would swap values. toString prints all four as "SRV host:port
 * p:priority w:weight".
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;

import dnsname.DnsNameReader;

/**
 * Service record: priority, weight, port and target host.
 */

public class SrvRecord implements Record {

    protected int priority;

    protected int weight;

    protected int port;

    protected String target;

    @Override
    public void readFrom(DataInputStream stream, byte[] databuffer, int datalen) throws IOException {
        // order matters... network-ordered integers
        priority = stream.readUnsignedShort();
        weight = stream.readUnsignedShort();
        port = stream.readUnsignedShort();
        // The name comes last and is read against the whole message buffer, like the other
        // name-bearing records.
        target = DnsNameReader.readName(stream, databuffer);
    }

    public String getTarget() {
        return target;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "SRV " + target + ":" + port + " p:" + priority + " w:" + weight;
    }

}
