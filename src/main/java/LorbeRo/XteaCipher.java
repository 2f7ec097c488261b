package LorbeRo;

/**
 * Block primitives of the TEA family, working on 8-byte blocks with a key of
 * four 32-bit words.
 */
public class XteaCipher extends CipherBase 
{
  private static int readInt(byte[] b, int i) 
  {
		// Big-endian. The masks stop sign extension of the negative byte values.
		return  ((b[i] << 24) & 0xff000000) 
		      | ((b[i+1] << 16) & 0xff0000) 
		      | ((b[i+2] << 8) & 0xff00) 
		      | (b[i+3] & 0xff);
  }

  private static void writeInt(int n, byte[] b, int i) 
  {
    b[i]   = (byte)(n >>> 24);
    b[i+1] = (byte)(n >>> 16);
    b[i+2] = (byte)(n >>> 8);
    b[i+3] = (byte)(n);
  }

 /**
  * Uses the first 16 bytes of keyBytes as four big-endian words.
  */
 static void unpackKey(byte[] keyBytes, int[] keyNumbers)
	{
    for (int i=0;i<4;i++) keyNumbers[i] = readInt(keyBytes, i*4);
	}

	static void encipher(byte[] buf, int[] key, int rounds, int variant) 
	{
		int v0 = readInt(buf, 0);
		int v1 = readInt(buf, 4);
		int sum=0;

		final int delta=0x9e3779b9; 
		
		// The two branches produce different ciphertext, so both sides must pass the same
		// variant and rounds.
		if (variant == 0) {
			// Variant round function: the shifted terms are XORed rather than added
			for (int i = 0; i < rounds; i++) 
			{ 
				 v0 += (v1<<4) ^ ((v1>>>5) + v1) ^ (sum + key[sum & 3]);
				 sum += delta;
				 v1 += (v0<<4) ^ ((v0>>>5) + v0) ^ (sum + key[(sum>>>11) & 3]);
			}
		} else {			 	
      for (int i = 0; i < rounds; i++)
      {
      	// Java precedence makes this ((v1<<4 ^ v1>>>5) + v1) ^ (sum + key[(sum>>>11)&3] or
      	// [sum&3]).
      	v0 += (((v1<<4) ^ v1>>>5) + v1 ^ sum + key[sum & 3]);
 				sum += delta;
        v1 += (((v0<<4) ^ v0>>>5) + v0 ^ sum + key[sum >>> 11 & 3]);
			}
		}
		writeInt(v0, buf, 0);
		writeInt(v1, buf, 4);
	}

	static void decipher(byte[] buf, int[] key, final int rounds, int variant) 
	{
		final int delta=0x9e3779b9; 
		// 0xC6EF3720 equals delta*32 mod 2^32, so both forms start from the sum that encipher ends
		// with.
		int sum = rounds == 32 ? 0xC6EF3720 : delta * rounds;
		int v0 = readInt(buf, 0);
		int v1 = readInt(buf, 4);

		if (variant == 0) {
			// Inverse of the variant round function used by encipher
			for (int i = 0; i < rounds; i++) 
			{ 
				v1 -= (v0<<4) ^ ((v0>>>5) + v0) ^ (sum + key[(sum>>>11) & 3]);
				sum -= delta;
				v0 -= (v1<<4) ^ ((v1>>>5) + v1) ^ (sum + key[sum & 3]);
			}
		} else {			 
      for (int i = 0; i < rounds; i++){
      	v1 -= (((v0<<4) ^ v0>>>5) + v0 ^ sum + key[sum >>> 11 & 3]);
 				sum -= delta;
        v0 -= (((v1<<4) ^ v1>>>5) + v1 ^ sum + key[sum & 3]);
      }
    }
		writeInt(v0, buf, 0);
		writeInt(v1, buf, 4);
	}

	// The names XteaModeEngine calls: standard XTEA (variant 1).
	static void loadKey(byte[] keyBytes, int[] keyNumbers)
	{
		unpackKey(keyBytes, keyNumbers);
	}

	static void encryptBlock(byte[] buf, int[] key, int rounds)
	{
		encipher(buf, key, rounds, 1);
	}

	static void decryptBlock(byte[] buf, int[] key, int rounds)
	{
		decipher(buf, key, rounds, 1);
	}
}
