package app.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The request encoding of the app's API: the whole JSON text goes as Base64 and the reply comes
 * back in the same encoding (the same transform as db/CouponValidator and db/FavouriteSubmitter).
 * encrypt/decrypt and encode/decode are one pair under the two names the callers use.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String encrypt(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Returns null when the text is not Base64, so that callers' requireNonNull reports it. */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(String text) {
        return encrypt(text);
    }

    public static String decode(String text) {
        return decrypt(text);
    }
}
