/*
 * Receives count bytes from array b, starting at index offset.
 */
package LorbeRo;

interface ByteSink2
{
    void write(byte[] b, int offset, int count);
}
