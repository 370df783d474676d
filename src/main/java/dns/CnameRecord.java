/*
 * Keeps a CNAME record's target name, read by DnsNameReader from the stream with the whole message
 * buffer passed in; toString quotes it.
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;

import dnsname.DnsNameReader;

public class CnameRecord implements Record {

    /**
     * Canonical name to forward lookup to.
     */
    protected String target;

    @Override
    public void readFrom(DataInputStream stream, byte[] databuffer, int datalen) throws IOException {
        target = DnsNameReader.readName(stream, databuffer);
    }

    @Override
    public String toString() {
        return "to \"" + target + "\"";
    }
}
