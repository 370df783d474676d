/*
 * Reads a DNS AAAA record's 16 raw address bytes and prints them as eight colon-separated hex
 * groups.
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 16-byte binary IPv6 address.
 * No name compression.
 */
public class AaaaRecord implements Record {

    private byte[] ipv6Address;

    @Override
    public void readFrom(DataInputStream stream, byte[] databuffer, int datalen) throws IOException {
        // length 16
        ipv6Address = new byte[16];
        // Always reads 16 bytes whatever datalen says; readFully throws EOFException if the stream
        // ends early.
        stream.readFully(ipv6Address);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < ipv6Address.length; i += 2) {
            if (i != 0) {
                ret.append(':');
            }
            // Joins two bytes big-endian, and & 0xff stops sign extension: 0x20, 0x01 gives
            // 0x2001, printed "2001"; zero groups print "0" with no "::" shortening.
            int part = ((ipv6Address[i] & 0xff) << 8) + (ipv6Address[i + 1] & 0xff);
            ret.append(Integer.toHexString(part));
        }
        return ret.toString();
    }

}
