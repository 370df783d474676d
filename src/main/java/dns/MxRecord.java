/*
 * Parses an MX record as an unsigned 16-bit priority followed by a host name read against the
 * message buffer.
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;

import dnsname.DnsNameReader;

/**
 * Mail exchanger: 16-bit priority + name.
 */
public class MxRecord implements Record {

    protected int priority;

    protected String host;

    @Override
    public void readFrom(DataInputStream stream, byte[] databuffer, int datalen) throws IOException {
        // readUnsignedShort reads two big-endian bytes as 0..65535, so high values don't turn
        // negative.
        priority = stream.readUnsignedShort();
        host = DnsNameReader.readName(stream, databuffer);
    }

    @Override
    public String toString() {
        return "MX " + host + " p:" + priority;
    }

}
