package com.qq.sms.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdeaCipherTest {
    // The IDEA reference vector: key 0001 0002 ... 0008, plaintext 0000 0001 0002 0003.
    private static final String KEY = "\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\b";

    @Test
    public void decryptsHexCiphertext() {
        IdeaCipher cipher = new IdeaCipher();
        // The key ends in \b, which is char 8, giving the vector's last word 0008.
        cipher.setKey(KEY);
        // two blocks of ciphertext give two blocks of text, less the last 6 characters
        assertEquals("\0\0\0\1\0\2\0\3\0\0", cipher.decrypt("11FBED2B01986DE511FBED2B01986DE5"));
    }

    @Test
    public void shortKeyIsPaddedWithZeros() {
        // The pad is the character '0', not NUL, up to 16 characters.
        assertEquals("abc0000000000000", new String(new IdeaCipher().setKey("abc")));
    }

    @Test
    public void oddLengthHexGivesEmptyText() {
        IdeaCipher cipher = new IdeaCipher();
        cipher.setKey(KEY);
        // Fifteen hex digits are an odd length, which gives empty text.
        assertEquals("", cipher.decrypt("11FBED2B01986DE"));
    }
}
