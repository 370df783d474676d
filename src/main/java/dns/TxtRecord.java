/*
 * Keeps a TXT record's raw data and splits it into its length-prefixed strings when asked.
 * joinedText joins those strings with " / ", and toString wraps the result in quotes.
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TxtRecord implements Record {
    /**
     * Contains a series of TXT pieces, each prefixed by an 8-bit length.
     */
    protected byte[] data;

    @Override
    public void readFrom(DataInputStream stream, byte[] databuffer, int datalen) throws IOException {
        // Takes exactly datalen bytes, since TXT data has no fixed size of its own.
        data = new byte[datalen];
        stream.readFully(data);
    }

    public List<byte[]> getStrings() {
        List<byte[]> ret = new ArrayList<byte[]>();
        int at = 0;
        while (at < data.length) {
            // & 0xff reads lengths 128..255 as positive values.
            int len = data[at++] & 0xff;
            int end = at + len;
            // For data {3,'a','b','c',1,'x'} this yields "abc" then "x"; if a length runs past the
            // end, copyOfRange pads with zero bytes and the loop then stops.
            ret.add(Arrays.copyOfRange(data, at, end));
            at = end;
        }
        return ret;
    }

    public String joinedText() {
        List<byte[]> textfields = getStrings();
        if (textfields.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        int i;
        // Stops before the last piece so no separator trails; i is left on the last index for the
        // append after the loop.
        for (i = 0; i < textfields.size() - 1; i++) {
            // new String decodes with the platform default charset.
            text.append(new String(textfields.get(i)));
            text.append(" / ");
        }
        text.append(new String(textfields.get(i)));
        return text.toString();
    }

    @Override
    public String toString() {
        return "\"" + joinedText() + "\"";
    }
}
