/*
 * Rebuilds a string from a salt and character chunks: the salt's low half seeds a mask through
 * HashMixer, its high half sets the start offset, the first char read gives the length, and each
 * later char is mixed with state from the one before.
 */
package com.braroRia.dialog;

public class StringDecoder {
  /**
   * Index 8191 maps to chunks[1], position 0.
   */
  public static final int CHUNK_SIZE = 8191;

  private StringDecoder() {
  }

  private static long mixChar(int index, String[] chunks, long mask) {
    long scrambledMask = HashMixer.scramble(mask);
    return (scrambledMask ^ (long) chunks[index / CHUNK_SIZE].charAt(index % CHUNK_SIZE) << 32);
  }

  public static String decode(long salt, String[] encryptedChunks) {
    long hashedSalt = HashMixer.mixHash(salt & 0x00000000FFFFFFFFL);
    long scrambledSalt = HashMixer.scramble(hashedSalt);
    long mask = HashMixer.scramble(scrambledSalt);
    int offset = (int) ((salt >>> 32) ^ (scrambledSalt >>> 32 & 0xFFFF) ^ (mask >>> 16 & 0xFFFFFFFFFFFF0000L));
    // the first decoded char holds the length of the string
    long c0 = mixChar(offset, encryptedChunks, mask);
    char[] decryptedChars = new char[(int) (c0 >>> 32 & 0xFFFF)];
    for (int i = 0; i < decryptedChars.length; i++) {
      c0 = mixChar(offset + i + 1, encryptedChunks, c0);
      decryptedChars[i] = (char) (c0 >>> 32 & 0xFFFF);
    }
    return new String(decryptedChars);
  }
}
