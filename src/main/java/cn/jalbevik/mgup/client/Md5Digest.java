/*
 * Computes the MD5 digest of a string's bytes and returns it as 32 uppercase hex characters.
 * hashString resets the four state words and the bit counter, then feeds input through update.
 * update gathers bytes into the 64-byte block and calls transform for each full block. Padding
 * then comes from the buffer field, followed by the 8-byte little-endian bit length, before the
 * state is written out. Words are kept in longs, but only their low 32 bits matter: the rotates
 * cast to int, and encodeWords masks each byte. One instance can be reused because each hash
 * starts with reset.
 */
package cn.jalbevik.mgup.client;

public final class Md5Digest {
    /**
     * Padding source: the constructor sets byte 0 to 0x80 and the rest stay zero. hashString only
     * reads it.
     */
    private byte[] buffer = new byte[64];
    private long[] state;
    /**
     * Message length in bits, split into low and high parts. Its value also gives the fill level
     * of block.
     */
    private long[] count;
    /**
     * Holds input bytes not yet processed because they do not fill a 64-byte block.
     */
    private byte[] block;
    private String hexDigest;
    private byte[] digest;

    public final String hashString(String sourceText) {
        reset();
        // getBytes() uses the platform default encoding, so a non-ASCII string can hash
        // differently from one device to another.
        byte[] source = sourceText.getBytes();
        update(source, source.length);
        byte[] bits = new byte[8];
        // The length is captured before padding, because the padding updates below also add to
        // count.
        encodeWords(bits, count, 8);
        int index = (int) ((count[0] >>> 3) & 0x3f);
        // Padding brings the length to 56 mod 64, leaving room for the 8 length bytes. For "abc",
        // index is 3, so padLen is 53 and 3+53+8 makes one 64-byte block. With 56 bytes, padLen is
        // 64 and two blocks result.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        update(buffer, padLen);
        update(bits, 8);
        encodeWords(digest, state, 16);
        hexDigest = "";
        for (int i = 0; i < digest.length; i++) {
            byte b = digest[i];
            char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            // Each byte gives two characters, high nibble first. Masking after the shift handles
            // negative bytes, so byte -1 becomes "FF".
            char[] ar = { hexDigits[(b >>> 4) & 0x0F], hexDigits[b & 0x0F] };
            String byteRep = new String(ar);
            hexDigest += byteRep;
        }
        return hexDigest;
    }

    public Md5Digest() {
        buffer[0] = (byte) 0x80;
        state = new long[4];
        count = new long[2];
        block = new byte[64];
        digest = new byte[16];
        reset();
    }

    private void reset() {
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    // rotation is done on the low 32 bits
    private long roundF(long a, long b, long c, long d, long Mj, long s, long Ti) {
        // Each round function returns b plus the rotated sum. Bits above 32 from the long addition
        // are ignored later, because the next rotate casts to int and the output masks each byte.
        a += ((b & c) | (~b & d)) + Mj + Ti;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
        a += b;
        return a;
    }

    private long roundG(long a, long b, long c, long d, long Mj, long s, long Ti) {
        a += ((b & d) | (c & ~d)) + Mj + Ti;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
        a += b;
        return a;
    }

    private long roundH(long a, long b, long c, long d, long Mj, long s, long Ti) {
        a += (b ^ c ^ d) + Mj + Ti;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
        a += b;
        return a;
    }

    private long roundI(long a, long b, long c, long d, long Mj, long s, long Ti) {
        a += (c ^ (b | ~d)) + Mj + Ti;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32L - s));
        a += b;
        return a;
    }

    /**
     * The buffer parameter hides the padding field, so padding reaches here only as an argument.
     */
    private void update(byte buffer[], int length) {
        byte[] chunk = new byte[64];
        // index is the number of bytes already sitting in block, computed as bits / 8 mod 64.
        int index = (int) ((count[0] >>> 3) & 0x3f);
        if ((count[0] += (length << 3)) < (length << 3)) {
            count[1]++;
        }
        count[1] += (length >>> 29);

        int partLen = 64 - index;
        int i = 0;
        // If the input fills the rest of block, that block is transformed, then whole 64-byte
        // chunks go straight through. The tail is copied to the start of block. Example: with
        // index 10 and length 100, 54 bytes complete the block, no full chunk fits, and 46 bytes
        // remain at position 0.
        if (length >= partLen) {
            copyBytes(block, buffer, index, 0, partLen);
            transform(block);
            for (i = partLen; i + 63 < length; i += 64) {
                copyBytes(chunk, buffer, 0, i, 64);
                transform(chunk);
            }
            index = 0;
        }
        copyBytes(block, buffer, index, i, length - i);
    }

    private static void copyBytes(byte output[], byte input[], int outpos, int inpos, int length) {
        for (int i = 0; i < length; i++) {
            output[outpos + i] = input[inpos + i];
        }
    }

    /**
     * Runs 64 steps in four groups of 16 over the block's sixteen words, then adds the result into
     * state. The order of calls and the rotate amounts must stay exactly as written.
     */
    private void transform(byte buffer[]) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];
        decodeWords(buffer, 64, x);

        /* Round 1 */
        a = roundF(a, b, c, d, x[0], 7L, 3614090360L);
        d = roundF(d, a, b, c, x[1], 12L, 3905402710L);
        c = roundF(c, d, a, b, x[2], 17L, 606105819L);
        b = roundF(b, c, d, a, x[3], 22L, 3250441966L);
        a = roundF(a, b, c, d, x[4], 7L, 4118548399L);
        d = roundF(d, a, b, c, x[5], 12L, 1200080426L);
        c = roundF(c, d, a, b, x[6], 17L, 2821735955L);
        b = roundF(b, c, d, a, x[7], 22L, 4249261313L);
        a = roundF(a, b, c, d, x[8], 7L, 1770035416L);
        d = roundF(d, a, b, c, x[9], 12L, 2336552879L);
        c = roundF(c, d, a, b, x[10], 17L, 4294925233L);
        b = roundF(b, c, d, a, x[11], 22L, 2304563134L);
        a = roundF(a, b, c, d, x[12], 7L, 1804603682L);
        d = roundF(d, a, b, c, x[13], 12L, 4254626195L);
        c = roundF(c, d, a, b, x[14], 17L, 2792965006L);
        b = roundF(b, c, d, a, x[15], 22L, 1236535329L);

        /* Round 2 */
        a = roundG(a, b, c, d, x[1], 5L, 4129170786L);
        d = roundG(d, a, b, c, x[6], 9L, 3225465664L);
        c = roundG(c, d, a, b, x[11], 14L, 643717713L);
        b = roundG(b, c, d, a, x[0], 20L, 3921069994L);
        a = roundG(a, b, c, d, x[5], 5L, 3593408605L);
        d = roundG(d, a, b, c, x[10], 9L, 38016083L);
        c = roundG(c, d, a, b, x[15], 14L, 3634488961L);
        b = roundG(b, c, d, a, x[4], 20L, 3889429448L);
        a = roundG(a, b, c, d, x[9], 5L, 568446438L);
        d = roundG(d, a, b, c, x[14], 9L, 3275163606L);
        c = roundG(c, d, a, b, x[3], 14L, 4107603335L);
        b = roundG(b, c, d, a, x[8], 20L, 1163531501L);
        a = roundG(a, b, c, d, x[13], 5L, 2850285829L);
        d = roundG(d, a, b, c, x[2], 9L, 4243563512L);
        c = roundG(c, d, a, b, x[7], 14L, 1735328473L);
        b = roundG(b, c, d, a, x[12], 20L, 2368359562L);

        /* Round 3 */
        a = roundH(a, b, c, d, x[5], 4L, 4294588738L);
        d = roundH(d, a, b, c, x[8], 11L, 2272392833L);
        c = roundH(c, d, a, b, x[11], 16L, 1839030562L);
        b = roundH(b, c, d, a, x[14], 23L, 4259657740L);
        a = roundH(a, b, c, d, x[1], 4L, 2763975236L);
        d = roundH(d, a, b, c, x[4], 11L, 1272893353L);
        c = roundH(c, d, a, b, x[7], 16L, 4139469664L);
        b = roundH(b, c, d, a, x[10], 23L, 3200236656L);
        a = roundH(a, b, c, d, x[13], 4L, 681279174L);
        d = roundH(d, a, b, c, x[0], 11L, 3936430074L);
        c = roundH(c, d, a, b, x[3], 16L, 3572445317L);
        b = roundH(b, c, d, a, x[6], 23L, 76029189L);
        a = roundH(a, b, c, d, x[9], 4L, 3654602809L);
        d = roundH(d, a, b, c, x[12], 11L, 3873151461L);
        c = roundH(c, d, a, b, x[15], 16L, 530742520L);
        b = roundH(b, c, d, a, x[2], 23L, 3299628645L);

        /* Round 4 */
        a = roundI(a, b, c, d, x[0], 6L, 4096336452L);
        d = roundI(d, a, b, c, x[7], 10L, 1126891415L);
        c = roundI(c, d, a, b, x[14], 15L, 2878612391L);
        b = roundI(b, c, d, a, x[5], 21L, 4237533241L);
        a = roundI(a, b, c, d, x[12], 6L, 1700485571L);
        d = roundI(d, a, b, c, x[3], 10L, 2399980690L);
        c = roundI(c, d, a, b, x[10], 15L, 4293915773L);
        b = roundI(b, c, d, a, x[1], 21L, 2240044497L);
        a = roundI(a, b, c, d, x[8], 6L, 1873313359L);
        d = roundI(d, a, b, c, x[15], 10L, 4264355552L);
        c = roundI(c, d, a, b, x[6], 15L, 2734768916L);
        b = roundI(b, c, d, a, x[13], 21L, 1309151649L);
        a = roundI(a, b, c, d, x[4], 6L, 4149444226L);
        d = roundI(d, a, b, c, x[11], 10L, 3174756917L);
        c = roundI(c, d, a, b, x[2], 15L, 718787259L);
        b = roundI(b, c, d, a, x[9], 21L, 3951481745L);

        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    private void decodeWords(byte[] input, int len, long[] output) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            // Words are read little-endian, so the bytes 01 02 03 04 give 0x04030201.
            output[i] = ((long) toUnsigned(input[j]) | ((long) toUnsigned(input[j + 1])
                    << 8) | ((long) toUnsigned(input[j + 2]) << 16) | (
                    (long) toUnsigned(input[j + 3]) << 24));
        }
    }

    /**
     * The reverse of decodeWords: length is a byte count that must be a multiple of 4, and each
     * word writes its low byte first.
     */
    private static void encodeWords(byte[] out, long[] in, int length) {
        int i = 0;
        for (int octets = 0; octets < length; octets += 4, i++) {
            out[octets] = (byte) (in[i] & 0xFF);
            out[octets + 1] = (byte) ((in[i] >>> 8) & 0xFF);
            out[octets + 2] = (byte) ((in[i] >>> 16) & 0xFF);
            out[octets + 3] = (byte) ((in[i] >>> 24) & 0xFF);
        }
    }

    private static long toUnsigned(byte b) {
        // Maps a signed byte into 0 to 255, so -1 becomes 255.
        return b < 0 ? b & 0xFF : b;
    }
}
