/*
 * Mixes 64-bit values: mixHash runs two xor-shift-multiply rounds and keeps the top 32 bits, and
 * scramble derives a new state.
 */
package com.braroRia.dialog;

public class HashMixer {
  private HashMixer() {
  }

  public static long mixHash(long hash) {
    long result = (hash ^ (hash >>> 33)) * 7109453100751455733L;
    result = (result ^ (result >>> 28)) * -3808689974395783757L;
    return (result >>> 32);
  }

  private static short rotateLeft(short val, int shift) {
    return (short) ((val >>> (32 - shift)) | (val << shift));
  }

  /**
   * Reads only the low 32 bits of input, as two 16-bit halves.
   */
  public static long scramble(long input) {
    short a = (short) (input & 0xFFFF);
    short b = (short) ((input >>> 16) & 0xFFFF);
    short scrambledA = (short) (rotateLeft((short) (a + b), 9) + a);
    short xor = (short) (a ^ b);
    short scrambledB = (short) (rotateLeft(a, 13) ^ xor ^ (xor << 5));
    return (rotateLeft(xor, 10) | (long) scrambledA << 16) << 16 | scrambledB;
  }
}
