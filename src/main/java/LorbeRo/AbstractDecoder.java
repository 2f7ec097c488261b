package LorbeRo;

/**
 * Base for decoders. Input is read from buffer between position (inclusive) and limit (exclusive).
 * State holds one of the four STATE_ constants.
 */
abstract class AbstractDecoder
{
   static final int STATE_IDLE = 0;
   static final int STATE_STARTED = 1;
   static final int STATE_FINISHED = 2;
   static final int STATE_CLOSED = 3;
   static final int MASK_16 = 65535;
   static final short NO_VALUE = -1;
   static final int END_SYMBOL = 257;
   public static final int MAX_ITERATIONS = 1000;

   byte[] history;
   int blockNumber;
   int passNumber;
   byte[] buffer;
   int position;
   int limit;
   long totalIn;
   BitCodec bits;
   int state;

   /**
    * Resets the decoder.
    */
   public void reset()
   {
      // Block and pass numbers restart at 1. The input range is left as it is, so input set before
      // a reset is still read afterwards.
      state = STATE_IDLE;
      totalIn = 0L;
      bits.reset();
      blockNumber = 1;
      passNumber = 1;
   }

   /**
    * Returns the total number of input bytes processed since the last decoder
    * reset.
    * @return Total number of input bytes processed since the last decoder reset.
    */
   public long getTotalIn()
   {
      return totalIn;
   }

   /**
    * Returns <code>true</code> when the decoder has reached the end of the
    * input buffer and the bit codec holds no more data.
    * @return <code>true</code> when the end of the input is reached and
    *         the bit codec is empty.
    */
   public boolean isAtEnd()
   {
      return position == limit && bits.isEmpty();
   }

   /**
    * Returns <code>true</code> when the decoder is in the finished state and
    * the bit codec is empty.
    * @return <code>true</code> when the decoder has finished.
    */
   public boolean isFinished()
   {
      return state == STATE_FINISHED && bits.isEmpty();
   }

   /**
    * Returns <code>true</code> when the decoder is idle and the bit codec is
    * empty.
    * @return <code>true</code> when the decoder is idle and all data
    *         has been read from the bit codec.
    */
   public boolean isIdle()
   {
      return state == STATE_IDLE && bits.isEmpty();
   }

   /**
    * Reads data from the bit codec and adds the count to the total input.
    * @param buffer Buffer to receive the bytes.
    * @param offset Offset to begin reading into the buffer.
    * @param length Number of bytes to read.
    * @return Number of bytes read.
    */
   public int readBytes(byte[] buffer, int offset, int length)
   {
      int bytes = bits.read(buffer, offset, length);
      // Kept as a long so the running total does not overflow an int across many reads.
      totalIn = totalIn + bytes;
      return bytes;
   }

   /**
    * Writes a stored-block header into the bit codec and then reads raw data
    * from it.
    * @param buffer Buffer to receive the raw data from the decoder.
    * @param offset Offset to begin reading into the buffer.
    * @param length Number of bytes to read.
    * @return Number of bytes read.
    */
   public int readRaw(byte[] buffer, int offset, int length)
   {
      // Writes the header of an empty stored block: three zero bits, then byte alignment, then a
      // 16-bit length of 0 and its ones' complement 65535.
      bits.writeBits(0, 3);
      bits.alignToByte();
      bits.writeBits(0, 16);
      bits.writeBits(MASK_16, 16);
      return bits.read(buffer, offset, length);
   }


   /**
    * Decompresses a fully or partially compressed input buffer.
    * @param buffer Output buffer for decompressed data.
    * @param offset Offset to begin writing data into the buffer.
    * @param length Number of bytes to write.
    * @return The number of bytes written.
    */
   public abstract int decode(byte[] buffer, int offset, int length)
                       throws CodecException;

   /**
    * Sets a source buffer of compressed data.
    *
    * @param buffer Buffer of compressed data.
    */
   public void setInput(byte[] buffer)
   {
      // Covers the whole array; a null buffer throws a NullPointerException at buffer.length.
      setInputRange(buffer, 0, buffer.length);
   }

   /**
    * Sets a source buffer with the specified range for compressed data.
    * @param buffer Buffer of compressed data.
    * @param offset Offset to begin reading data from the buffer.
    * @param length Number of bytes to read.
    */
   public void setInputRange(byte[] buffer, int offset, int length)
   {
      this.buffer = buffer;
      this.position = offset;
      // The limit is exclusive: offset 4 and length 10 give positions 4 through 13.
      this.limit = offset + length;
   }

   /**
    * Puts the decoder in the started state.
    */
   public void startDecoding()
   {
      state = STATE_STARTED;
   }

   /**
    * Puts the decoder in the closed state.
    */
   public void stopDecoding()
   {
      state = STATE_CLOSED;
   }


   /**
    * Reads an unsigned byte from the input buffer.<br><br>
    *
    * Returns -1 when the decoder is at the end of its input.
    *
    * @return The next unsigned byte of the input buffer, or -1.
    */
   int readByte()
   {
      if (position < limit)
      {
         // Masking with 255 keeps results in 0..255, so -1 stays free as the end marker; a stored
         // byte of -1 comes back as 255.
         return (buffer[position++] & 255);
      }
      else
      {
         return -1;
      }
   }
}
