package jfactory.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Devuelve el hash MD5 de la información proporcionada como
 * string hexadecimal.
 * Utiliza {@link java.security.MessageDigest JCA} cuando
 * una implementación apropiada está disponible.
 * Si no, se usa una implementación propia del algoritmo MD5.
 */
public final class MD5 {

   /**
    * Nombre del algoritmo.
    */
   public static final String ALGORITHM_NAME = "MD5";

   /**
    * Holds the little-endian bytes of state once padAndFinish has run.
    */
   private byte[] digest;       // the resulting digest

   private int[] state;          // four, 32-bit words
   /**
    * Advanced by 8 for each byte before that byte is used; its low bits give the position within
    * buffer.
    */
   private long bitCount;      // number of bits, mod 2^64 (lsb first)
   private byte[] buffer;       // 512-bit buffer
   private int[] words;          // 16, 32-bit words

   /**
    * Crear el MD5 de la información proporcionada.
    * Es un método estático para su uso más simple.
    *
    * @param   msg
    *          Información para ser digerida.
    *
    * @return  String hexadecimal con el MD5
    *          de la información que es proporcionada.
    */
    public static String getHash(String msg) {
        // Uses the platform default charset, so the same text may hash differently on systems with
        // different defaults.
        return getHash(msg.getBytes());
    }

    public static String getHash(byte[] data) {
		try {
            // The JCA implementation is preferred; the class's own code runs only when no MD5
            // provider is available.
            MessageDigest md = MessageDigest.getInstance(ALGORITHM_NAME);
            md.update(data, 0, data.length);
            return Text.digestToString(md.digest());
        }
        catch (NoSuchAlgorithmException ignored)
        {
            MD5 md5 = new MD5();
            md5.update(data, 0, data.length);
            String hexa = Text.digestToString(md5.computeDigest());
            hexa = hexa.toUpperCase();
            return hexa;
        }
    }
    /**
     * Construir el algoritmo.
     * Inicializa el contexto MD5.
     */
    private MD5() {
        initState();
    }

    //
    // Primitive transformation functions:
    //
    private int roundF( int a,
                        int b,
                        int c,
                        int d,
                        int xk,
                        int shift,
                        int ti )
    {
        // F takes bits of c where b is 1 and bits of d elsewhere. Each step adds the function, the
        // message word and the constant, rotates left by shift and adds b; all arithmetic wraps
        // modulo 2^32.
        final int tmp = a + ( (b&c) | (~b&d) ) + xk + ti;
        // The unsigned shift >>> keeps sign bits out of the rotation; shift must lie between 1 and
        // 31.
        return( ((tmp<<shift) | (tmp>>>(32-shift))) + b );
    }


    private int roundG( int a,
                        int b,
                        int c,
                        int d,
                        int xk,
                        int shift,
                        int ti )
    {
        // G takes bits of b where d is 1 and bits of c elsewhere.
        final int tmp = a + ( (b&d) | (c&~d) ) + xk + ti;
        return( ((tmp<<shift) | (tmp>>>(32-shift))) + b );
    }

    private int roundH( int a,
                        int b,
                        int c,
                        int d,
                        int xk,
                        int shift,
                        int ti )
    {
        // H is the bitwise parity of b, c and d.
        final int tmp = a + ( b ^ c ^ d ) + xk + ti;
        return( ((tmp<<shift) | (tmp>>>(32-shift))) + b );
    }

    private int roundI( int a,
                        int b,
                        int c,
                        int d,
                        int xk,
                        int shift,
                        int ti )
    {
        final int tmp = a + ( c ^ (b|~d) ) + xk + ti;
        return( ((tmp<<shift) | (tmp>>>(32-shift))) + b );
    }

    //
    // The 512-bit block input depends upon the 64-bytes (offset) array
    // of input to the current block.
    //
    private void processBlock( byte[] data, int i )
    {
        // Requires 64 bytes of data starting at offset i.
        int[] x = words;
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        for( int z = 0; z < 16; z++ ) {
            // Bytes are packed little-endian into words; & 0xff removes the sign extension of Java
            // bytes. For example, bytes 01 02 03 04 give 0x04030201.
            x[z] = data[(z*4)+i] & 0x000000ff;

            for( int s = 1; s < 4; s++ )
                x[z] += (data[(z*4)+s+i] & 0x000000ff) << (8*s);
        }
        // round 1
        a = roundF( a, b, c, d, x[ 0], ROUND1_SHIFT_1, 0xd76aa478);
        d = roundF( d, a, b, c, x[ 1], ROUND1_SHIFT_2, 0xe8c7b756);
        c = roundF( c, d, a, b, x[ 2], ROUND1_SHIFT_3, 0x242070db);
        b = roundF( b, c, d, a, x[ 3], ROUND1_SHIFT_4, 0xc1bdceee);
        a = roundF( a, b, c, d, x[ 4], ROUND1_SHIFT_1, 0xf57c0faf);
        d = roundF( d, a, b, c, x[ 5], ROUND1_SHIFT_2, 0x4787c62a);
        c = roundF( c, d, a, b, x[ 6], ROUND1_SHIFT_3, 0xa8304613);
        b = roundF( b, c, d, a, x[ 7], ROUND1_SHIFT_4, 0xfd469501);
        a = roundF( a, b, c, d, x[ 8], ROUND1_SHIFT_1, 0x698098d8);
        d = roundF( d, a, b, c, x[ 9], ROUND1_SHIFT_2, 0x8b44f7af);
        c = roundF( c, d, a, b, x[10], ROUND1_SHIFT_3, 0xffff5bb1);
        b = roundF( b, c, d, a, x[11], ROUND1_SHIFT_4, 0x895cd7be);
        a = roundF( a, b, c, d, x[12], ROUND1_SHIFT_1, 0x6b901122);
        d = roundF( d, a, b, c, x[13], ROUND1_SHIFT_2, 0xfd987193);
        c = roundF( c, d, a, b, x[14], ROUND1_SHIFT_3, 0xa679438e);
        b = roundF( b, c, d, a, x[15], ROUND1_SHIFT_4, 0x49b40821);
        // round 2
        a = roundG( a, b, c, d, x[ 1], ROUND2_SHIFT_1, 0xf61e2562);
        d = roundG( d, a, b, c, x[ 6], ROUND2_SHIFT_2, 0xc040b340);
        c = roundG( c, d, a, b, x[11], ROUND2_SHIFT_3, 0x265e5a51);
        b = roundG( b, c, d, a, x[ 0], ROUND2_SHIFT_4, 0xe9b6c7aa);
        a = roundG( a, b, c, d, x[ 5], ROUND2_SHIFT_1, 0xd62f105d);
        d = roundG( d, a, b, c, x[10], ROUND2_SHIFT_2,  0x2441453);
        c = roundG( c, d, a, b, x[15], ROUND2_SHIFT_3, 0xd8a1e681);
        b = roundG( b, c, d, a, x[ 4], ROUND2_SHIFT_4, 0xe7d3fbc8);
        a = roundG( a, b, c, d, x[ 9], ROUND2_SHIFT_1, 0x21e1cde6);
        d = roundG( d, a, b, c, x[14], ROUND2_SHIFT_2, 0xc33707d6);
        c = roundG( c, d, a, b, x[ 3], ROUND2_SHIFT_3, 0xf4d50d87);
        b = roundG( b, c, d, a, x[ 8], ROUND2_SHIFT_4, 0x455a14ed);
        a = roundG( a, b, c, d, x[13], ROUND2_SHIFT_1, 0xa9e3e905);
        d = roundG( d, a, b, c, x[ 2], ROUND2_SHIFT_2, 0xfcefa3f8);
        c = roundG( c, d, a, b, x[ 7], ROUND2_SHIFT_3, 0x676f02d9);
        b = roundG( b, c, d, a, x[12], ROUND2_SHIFT_4, 0x8d2a4c8a);
        // round 3
        a = roundH( a, b, c, d, x[ 5], ROUND3_SHIFT_1, 0xfffa3942);
        d = roundH( d, a, b, c, x[ 8], ROUND3_SHIFT_2, 0x8771f681);
        c = roundH( c, d, a, b, x[11], ROUND3_SHIFT_3, 0x6d9d6122);
        b = roundH( b, c, d, a, x[14], ROUND3_SHIFT_4, 0xfde5380c);
        a = roundH( a, b, c, d, x[ 1], ROUND3_SHIFT_1, 0xa4beea44);
        d = roundH( d, a, b, c, x[ 4], ROUND3_SHIFT_2, 0x4bdecfa9);
        c = roundH( c, d, a, b, x[ 7], ROUND3_SHIFT_3, 0xf6bb4b60);
        b = roundH( b, c, d, a, x[10], ROUND3_SHIFT_4, 0xbebfbc70);
        a = roundH( a, b, c, d, x[13], ROUND3_SHIFT_1, 0x289b7ec6);
        d = roundH( d, a, b, c, x[ 0], ROUND3_SHIFT_2, 0xeaa127fa);
        c = roundH( c, d, a, b, x[ 3], ROUND3_SHIFT_3, 0xd4ef3085);
        b = roundH( b, c, d, a, x[ 6], ROUND3_SHIFT_4,  0x4881d05);
        a = roundH( a, b, c, d, x[ 9], ROUND3_SHIFT_1, 0xd9d4d039);
        d = roundH( d, a, b, c, x[12], ROUND3_SHIFT_2, 0xe6db99e5);
        c = roundH( c, d, a, b, x[15], ROUND3_SHIFT_3, 0x1fa27cf8);
        b = roundH( b, c, d, a, x[ 2], ROUND3_SHIFT_4, 0xc4ac5665);
        // round 4
        a = roundI( a, b, c, d, x[ 0], ROUND4_SHIFT_1, 0xf4292244);
        d = roundI( d, a, b, c, x[ 7], ROUND4_SHIFT_2, 0x432aff97);
        c = roundI( c, d, a, b, x[14], ROUND4_SHIFT_3, 0xab9423a7);
        b = roundI( b, c, d, a, x[ 5], ROUND4_SHIFT_4, 0xfc93a039);
        a = roundI( a, b, c, d, x[12], ROUND4_SHIFT_1, 0x655b59c3);
        d = roundI( d, a, b, c, x[ 3], ROUND4_SHIFT_2, 0x8f0ccc92);
        c = roundI( c, d, a, b, x[10], ROUND4_SHIFT_3, 0xffeff47d);
        b = roundI( b, c, d, a, x[ 1], ROUND4_SHIFT_4, 0x85845dd1);
        a = roundI( a, b, c, d, x[ 8], ROUND4_SHIFT_1, 0x6fa87e4f);
        d = roundI( d, a, b, c, x[15], ROUND4_SHIFT_2, 0xfe2ce6e0);
        c = roundI( c, d, a, b, x[ 6], ROUND4_SHIFT_3, 0xa3014314);
        b = roundI( b, c, d, a, x[13], ROUND4_SHIFT_4, 0x4e0811a1);
        a = roundI( a, b, c, d, x[ 4], ROUND4_SHIFT_1, 0xf7537e82);
        d = roundI( d, a, b, c, x[11], ROUND4_SHIFT_2, 0xbd3af235);
        c = roundI( c, d, a, b, x[ 2], ROUND4_SHIFT_3, 0x2ad7d2bb);
        b = roundI( b, c, d, a, x[ 9], ROUND4_SHIFT_4, 0xeb86d391);

        // Adding this block's result to the previous state chains the blocks together; overflow
        // wraps modulo 2^32.
        state[0] +=  a;
        state[1] +=  b;
        state[2] +=  c;
        state[3] +=  d;
    }

    // Initialize the internal state
    //
    private void initState()
    {
      state    = new int[4];
      words    = new int[16];
      buffer   = new byte[64];
      digest   = new byte[16];
      // bitCount restarts at 0; the four state words below are the standard MD5 initial values.
      bitCount = 0;

      // Load magic init values
      state[0] = 0x67452301;
      state[1] = 0xefcdab89;
      state[2] = 0x98badcfe;
      state[3] = 0x10325476;

      // Zero out the digest
      for( int i = 0; i < digest.length; i++ )
        digest[i] = 0;
    }

   /**
    * Update digest using specified array of bytes,
    *    starting at the given offset and continuing for the
    *    given length.
    *
    *
    * @param   input
    *          Array of bytes to use for updating this MD5 digest.
    * @param   offset
    *          Offset to start from in array of bytes.
    * @param   len
    *          Number of bytes to use, starting at offset.
    */
    private void update( byte[] input, int offset, int len )
    {
      int i = offset;

      //
      // update the state
      //
      while( len > 0 ) {
        // Byte position within the current 64-byte block: (bitCount / 8) mod 64. For example,
        // after 65 bytes bitCount is 520 and the index is 1.
        int bufferNdx = (int)((bitCount >>> 3) & 0x3F);  // index in the 64-byte buffer

        // Whole blocks are taken straight from input only when the buffer is empty and more than
        // 64 bytes remain; exactly 64 bytes go through the buffer byte by byte, with the same
        // result.
        if( bufferNdx == 0 && len > 64 ) {
          // We can digest the input buffer directly. Do so until
          // we're done or until we have too few bytes left to qualify.
          //
          bitCount += 512;
          processBlock( input, i );
          len -= 64;
          i += 64;

        } else {
          // We have to fill up the input buffer before digesting

          bitCount += 8;  // add in 8 and the 3 lsb's take care of it
          buffer[bufferNdx] = input[i];

          // bitCount already counts this byte, so index 63 means the block is now full.
          if (bufferNdx >= (64-1))  // once 64-1, start digesting
            processBlock( buffer, 0 );

          i++;
          len--;
        }
      }
    }


    // Pad and finish updating the md5 digest, digest the last buffer
    // Adds padding (first padding bit = 1, other padding bits = 0) and
    // length of input to produce a final input block a multiple of 512
    // bits long.
    //
    private void padAndFinish()
    {
        // Capture the current bitCount
        byte[] bits = new byte[8];

        // The length in bits is captured before padding, because the padding calls to update also
        // raise bitCount; it is stored least significant byte first.
        for( int i = 0; i < 8; i++ )
          bits[i] = (byte)((bitCount >>> (i*8)) & 0xffL );

        //
        // Append padding bits and the bit copy. The final input block
        // will have 512 bits. A single "1" bit, followed by enough zero
        // bits so that there are exactly 448 mod 512 bits. Then the
        // remaining 64 bits are filled with the previously generated
        // bits.
        //
        // Out of bits to add, padding needed
        //
        int bufferIndex = (int)(bitCount>>3) & 0x3f;

        // Padding brings the byte count to 56 mod 64, leaving 8 bytes for the length. For example,
        // index 3 needs 53 bytes; index 60 needs 60 bytes, ending at 120, which is 56 within the
        // next block.
        byte[] padding = new byte[(bufferIndex >= 56) ? (120-bufferIndex) : 56-bufferIndex];
        padding[0] = (byte)0x80;  // First padding bit is 1, rest are 0

        update( padding, 0, padding.length );
        // These 8 bytes complete the final block, so the last processBlock runs inside this
        // update.
        update( bits, 0, bits.length );

        // We now have the completed digest. Load it into the output buffer
        for( int i = 0; i < 4; i++ )
          for( int j = 0; j < 4; j++ )
             digest[ i*4+j ] = (byte)((state[i] >>> (j*8)) & 0xFF);
    }


    private byte[] computeDigest()
    {
        padAndFinish();

        // Copied before initState resets the object, so the same instance can hash another
        // message.
        byte[] d = new byte[16];
        System.arraycopy(digest, 0, d, 0, 16);
        initState();

        return d;
    }

    //
    // Constants for round transformations (enumerated below):
    //
    private final static int ROUND1_SHIFT_1 =  7;
    private final static int ROUND1_SHIFT_2 = 12;
    private final static int ROUND1_SHIFT_3 = 17;
    private final static int ROUND1_SHIFT_4 = 22;

    private final static int ROUND2_SHIFT_1 =  5;
    private final static int ROUND2_SHIFT_2 =  9;
    private final static int ROUND2_SHIFT_3 = 14;
    private final static int ROUND2_SHIFT_4 = 20;

    private final static int ROUND3_SHIFT_1 =  4;
    private final static int ROUND3_SHIFT_2 = 11;
    private final static int ROUND3_SHIFT_3 = 16;
    private final static int ROUND3_SHIFT_4 = 23;
    private final static int ROUND3_SHIFT_5 = 16;

    private final static int ROUND4_SHIFT_1 =  6;
    private final static int ROUND4_SHIFT_2 = 10;
    private final static int ROUND4_SHIFT_3 = 15;
    private final static int ROUND4_SHIFT_4 = 21;

}
