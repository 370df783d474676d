/*
 * Each record type fills its own fields from the stream, given the whole message bytes and the
 * data length.
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;

public interface Record {
    void readFrom(DataInputStream stream, byte[] databuffer, int datalen) throws IOException;
}
