/*
 * Holds a byte array together with an int offset that starts at zero.
 */
package LorbeRo;

class ByteChunk
{
  byte[] data;
  int offset = 0;
}
