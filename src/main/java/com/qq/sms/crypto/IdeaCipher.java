/*
 * Decrypts hex text with an IDEA-style block cipher: 64-bit blocks, 16-bit words, multiplication
 * modulo 65537 and 52 subkeys over eight rounds. setKey must run before decrypt, because decrypt
 * reads the key field it stores. decrypt turns the hex into bytes, and processBlocks sends each
 * 8-byte block through cryptBlock. cryptBlock expands the key and, for decryption, inverts it on
 * every block. The result is then cut short by six characters.
 */
package com.qq.sms.crypto;

public final class IdeaCipher {
    private byte[] key;

    /**
     * Forces the key to exactly 16 characters: "abc" becomes "abc" plus thirteen '0' characters,
     * and longer strings are cut to their first 16.
     */
    public final byte[] setKey(String s) {
        int length = s.length();

        if (length < 16) {
            for (int i = 0; i < 16 - length; i++) {
                s += "0";
            }
        }
        else
        {
            s = s.substring(0, 16);
        }
        this.key = s.getBytes();
        return this.key;
    }

    public final String decrypt(String data) {
        String dec = "";
        try {
            String plain = new String(processBlocks(key, hexToBytes(data.getBytes()), false));
            // Any failure gives an empty string: bad hex, an odd length, or a plaintext shorter
            // than six characters, where substring throws.
            return plain.substring(0, plain.length() - 6);
        } catch (Exception ex) {
            ex.printStackTrace();
            return dec;
        }
    }

    private byte[] cryptBlock(byte[] pass, byte[] data, boolean encrypt) {
        byte[] result = new byte[8];
        int[] key = prepareKey(encrypt, pass);
        cipherRounds(key, data, result);
        return result;
    }

    private static int readWord(byte[] in, int pos) {
        // Reads two bytes as one big-endian unsigned 16-bit word, so {0x12, 0x34} gives 0x1234.
        return (in[pos] << 8 & 0xff00) + (in[pos + 1] & 0xff);
    }

    private static void writeWord(int in, byte[] to, int offset) {
        to[offset] = (byte) (in >>> 8);
        to[offset + 1] = (byte) in;
    }

    /**
     * Multiplies modulo 65537, with 0 standing for 65536. For a=0, b=2: 65537-2 = 65535, which is
     * 131072 mod 65537.
     */
    private static int mulMod(int a, int b) {
        int r;
        if (a == 0) {
            r = 65537 - b;
        } else if (b == 0) {
            r = 65537 - a;
        } else {
            // The product can pass 2^31, but the low 32 bits still hold the unsigned product, so
            // the low and high halves stay correct.
            int m = a * b;
            int l = m & 0xffff;
            int h = m >>> 16;
            // Uses 2^16 ≡ -1 mod 65537, so the result is low minus high, plus one when that goes
            // negative.
            r = l - h + (l < h ? 1 : 0);
        }
        return r & 0xffff;
    }

    private void cipherRounds(int[] key, byte[] in, byte[] to) {
        int j = 0;
        int x1 = readWord(in, 0);
        int x2 = readWord(in, 2);
        int x3 = readWord(in, 4);
        int x4 = readWord(in, 6);
        for (int i = 0; i < 8; i++) {

            int r1 = mulMod(x1, key[j++]);
            int r2 = x2 + key[j++] & 0xffff;
            int r3 = x3 + key[j++] & 0xffff;
            int r4 = mulMod(x4, key[j++]);

            int olds2 = r2;
            int olds3 = r3;
            r3 ^= r1;
            r2 ^= r4;
            r3 = mulMod(r3, key[j++]);
            r2 += r3 & 0xffff;
            r2 = mulMod(r2 & 0xffff, key[j++]);
            r3 = r3 + r2 & 0xffff;
            r1 ^= r2;
            r4 ^= r3;
            r2 ^= olds3;
            r3 ^= olds2;

            x1 = r1;
            x2 = r2;
            x3 = r3;
            x4 = r4;
        }
        x1 = mulMod(x1, key[j++]);
        x3 += key[j++] & 0xffff;
        x3 &= 0xffff;
        x2 += key[j++] & 0xffff;
        x2 &= 0xffff;
        x4 = mulMod(x4, key[j]);

        // Writes x3 before x2, which undoes the swap that the last round made.
        writeWord(x1, to, 0);
        writeWord(x3, to, 2);
        writeWord(x2, to, 4);
        writeWord(x4, to, 6);

    }

    /**
     * A key shorter than 16 bytes is right-aligned with leading zeros. Each later subkey takes 16
     * bits from a 25-bit left rotation of the 128-bit key, built from the two words before it
     * within the same group of eight.
     */
    private int[] expandKey(byte[] keybytes) {
        int[] result = new int[52];
        if (keybytes.length < 16) {
            byte[] tmp = new byte[16];
            System
                    .arraycopy(keybytes, 0, tmp, tmp.length - keybytes.length,
                            keybytes.length);
            keybytes = tmp;
        }

        for (int i = 0; i < 8; i++) {
            result[i] = readWord(keybytes, 2 * i);
        }

        for (int i = 8; i < 52; i++) {
            if ((i & 7) < 6) {
                result[i] = ((result[i - 7] & 127) << 9 | result[i - 6] >> 7) & 0xffff;
            } else if ((i & 7) == 6) {
                result[i] = ((result[i - 7] & 127) << 9 | result[i - 14] >> 7) & 0xffff;
            } else {
                result[i] = ((result[i - 15] & 127) << 9 | result[i - 14] >> 7) & 0xffff;
            }
        }

        return result;
    }

    private static int mulInverse(int x) {
        // 0 (meaning 65536 ≡ -1) and 1 are their own inverses.
        if (x < 2)
            return x;
        // Extended Euclid against 65537. The coefficients are kept masked to 16 bits, and 1 - t1
        // turns a negative coefficient into its residue.
        int t1 = 65537 / x;
        int y = 65537 % x;
        if (y == 1) {
            return 1 - t1 & 0xffff;
        }
        int t0 = 1;

        int q;
        do {
            q = x / y;
            x %= y;
            t0 += q * t1;
            t0 &= 0xffff;
            if (x == 1) {
                return t0;
            }
            q = y / x;
            y %= x;
            t1 += q * t0;
            t1 &= 0xffff;
        } while (y != 1);

        return 1 - t1 & 0xffff;
    }

    private static int addInverse(int x) {
        return 0 - x & 0xffff;
    }

    /**
     * Builds the decryption schedule back to front. Multiplicative subkeys are inverted and
     * additive ones negated. The two additive subkeys are swapped in the middle rounds but not in
     * the first or last.
     */
    private int[] invertKey(int[] EK) {
        int[] result = new int[52];
        int r = 52;
        int p = 0;

        int t1;
        int t2;
        int t3;

        t1 = mulInverse(EK[p++]);
        t2 = addInverse(EK[p++]);
        t3 = addInverse(EK[p++]);

        result[--r] = mulInverse(EK[p++]);
        result[--r] = t3;
        result[--r] = t2;
        result[--r] = t1;

        for (int i = 1; i < 8; i++) {
            t1 = EK[p++];
            t2 = EK[p++];
            result[--r] = t2;
            result[--r] = t1;

            t1 = mulInverse(EK[p++]);
            t2 = addInverse(EK[p++]);
            t3 = addInverse(EK[p++]);

            result[--r] = mulInverse(EK[p++]);
            result[--r] = t2;
            result[--r] = t3;
            result[--r] = t1;

        }

        t1 = EK[p++];
        t2 = EK[p++];

        result[--r] = t2;
        result[--r] = t1;

        t1 = mulInverse(EK[p++]);
        t2 = addInverse(EK[p++]);
        t3 = addInverse(EK[p++]);

        result[--r] = mulInverse(EK[p]);
        result[--r] = t3;
        result[--r] = t2;
        result[--r] = t1;
        return result;
    }

    private int[] prepareKey(boolean encrypt, byte[] keyBlock) {
        int[] _key;
        _key = expandKey(keyBlock);
        if (!encrypt) {
            _key = invertKey(_key);
        }
        return _key;
    }

    private static byte[] padBlocks(byte[] s, int blockSize) {
        int ls = s.length;
        // Always adds 1 to blockSize bytes, each holding the count added: 5 bytes with blockSize 8
        // give 8 bytes padded with 3. A 16-byte key becomes 32 bytes, and only the first 16 are
        // used later.
        byte[] ns = new byte[s.length + blockSize - (ls % blockSize)];
        System.arraycopy(s, 0, ns, 0, s.length);
        for (int i = s.length, etc = ns.length; i < etc; i++) {
            ns[i] = (byte) (ns.length - s.length);
        }
        return ns;
    }

    private byte[] processBlocks(byte[] key, byte[] data, boolean encrypt) {
        int blockSize = 16;
        byte[] baseKey = padBlocks(key, 16);
        // Data whose length is already a multiple of 8 is left unpadded.
        if (data.length % (blockSize / 2) != 0) {
            data = padBlocks(data, blockSize / 2);
        }
        int blocks = data.length / (blockSize / 2);
        byte[] result = new byte[blocks * (blockSize / 2)];
        byte[] pass = new byte[blockSize];
        byte[] input = new byte[blockSize / 2];

        for (int index = 0; index < blocks; index++) {
            System.arraycopy(baseKey, 0, pass, 0, blockSize);
            System.arraycopy(data, index * (blockSize / 2), input, 0,
                    blockSize / 2);
            byte[] block = cryptBlock(pass, input, encrypt);
            System.arraycopy(block, 0, result, index * (blockSize / 2),
                    blockSize / 2);
        }
        return result;
    }

    private static byte[] hexToBytes(byte[] input) {

        int inlen = input.length / 2;
        if (input.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] input2 = input;
        int inpos = 0;
        byte[] result = new byte[inlen];

        int nBytes = 2;
        // Each two-character pair is parsed base 16, so "4a" gives 74. A non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i < input2.length; i += nBytes) {
            String bits = new String(input2, i, nBytes);
            int j = Integer.parseInt(bits, 16);
            result[inpos + i / 2] = (byte) j;
        }
        return result;
    }

}
