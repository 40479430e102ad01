/*
 * Builds and reads activation keys that carry a 64-bit machine id as 16 characters from a
 * 31-symbol alphabet, followed by 9 mask characters. Each hex nibble is mapped by its position and
 * then shifted by a repeating 9-entry mask. create encodes the MachineId with a mask from a Random
 * seeded by a network hardware address. decode reads the mask back from the key's tail, so it
 * needs no seed. equals and hashCode compare decoded values rather than text.
 */
package bratenia.ccma.application.activation;

import bratenia.utils.log.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;

/**
 * Activation key: 16 masked digits of the machine id followed by 9 mask characters, grouped in fives.
 */
public class ActivationKey {
    /**
     * Must stay sorted ascending because binarySearch maps characters to indices; it has 31
     * symbols and leaves out 0, 1, I, L and O.
     */
    static final char[] ALPHABET = {'2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
            'K', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private final String text;

    private ActivationKey(String text) {
        // Upper-casing and trimming let parse accept lower-case input with surrounding whitespace.
        this.text = text.toUpperCase().trim();
    }

    static ActivationKey create() {
        String text = encode(MachineId.getInstance().getId(), maskingSeed());
        return new ActivationKey(text);
    }

    static ActivationKey parse(String text) {
        ActivationKey key;
        try {
            key = new ActivationKey(text);
            // Decoding here only validates the key; any failure, including null text, makes parse
            // return null.
            key.decode();
        } catch (Throwable e) {
            key = null;
        }
        return key;
    }

    private long decode() {
        long value = 0L;
        char[] chars = strip(this.text);
        // With dashes removed, a key is exactly 25 characters: 16 payload characters plus 9 mask
        // characters.
        if (chars.length != 25) {
            throw new IllegalArgumentException("supplied key string incorrect length");
        }
        char[] mask = new char[9];
        for (int i = 16; i < chars.length; i++) {
            mask[i - 16] = chars[i];
        }
        for (int i = 0; i < 16; i++) {
            char ch = chars[i];
            int index = Arrays.binarySearch(ALPHABET, ch);
            int maskIndex = Arrays.binarySearch(ALPHABET, mask[i % mask.length]);
            int digitIndex;
            // Subtracting the shift modulo 31 undoes encode's addition; e.g. index 2 with mask
            // index 5 gives 31 + 2 - 5 = 28.
            if (index >= maskIndex) {
                digitIndex = index - maskIndex;
            } else {
                digitIndex = ALPHABET.length + index - maskIndex;
            }
            // Nibbles are collected most significant first, which reverses encode's fill from
            // position 15 downward.
            value = value << 4 ^ decodeDigit(i, ALPHABET[digitIndex]);
        }
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "[ " + text + " , " + decode() + " ]";
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof ActivationKey) {
            // Keys whose text differs, for example by mask, are still equal when they decode to
            // the same value.
            equal = decode() == ((ActivationKey) o).decode();
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return (int) decode();
    }

    static String encode(long value, long seed) {
        char[] chars = new char[25];
        long remaining = value;
        // Position 15 takes the lowest nibble, so position 0 ends up holding the most significant
        // of the 16 nibbles.
        for (int i = 15; i >= 0; i--) {
            int digit = (int) (remaining & 0xfL);
            remaining >>>= 4;
            chars[i] = encodeDigit(i, digit);
        }
        int[] mask = new int[9];
        // The same seed always yields the same mask, so a given id and seed always produce the
        // same key.
        Random random = new Random(seed);
        for (int i = 0; i < mask.length; i++) {
            mask[i] = random.nextInt(ALPHABET.length);
        }
        for (int i = 0; i < chars.length; i++) {
            if (i < 16) {
                int index = Arrays.binarySearch(ALPHABET, chars[i]) + mask[i % mask.length];
                chars[i] = ALPHABET[index % ALPHABET.length];
            } else {
                // Positions 16 to 24 store the mask itself, which decode reads back.
                chars[i] = ALPHABET[mask[i - 16]];
            }
        }
        return format(chars);
    }

    static char encodeDigit(int position, int digit) {
        // Worked example: digit 2 at position 0 gives (0 + 16) % 31 = 16, which is 'J'. At
        // position 1 it gives 17, which odd positions mirror to 31 - 17 - 1 = 13, which is 'F'.
        int index = (position + 8 * digit) % ALPHABET.length;
        if (position > 0 && position % 2 != 0) {
            index = Math.abs(ALPHABET.length - index) - 1;
        }
        return ALPHABET[index % ALPHABET.length];
    }

    static int decodeDigit(int position, char ch) {
        int digit = -1;
        // Inverts encodeDigit by trying all 16 nibble values at this position.
        for (int candidate = 0; candidate < 16; candidate++) {
            if (encodeDigit(position, candidate) == ch) {
                digit = candidate;
                break;
            }
        }
        if (digit == -1) {
            throw new IllegalArgumentException("invalid char for position");
        }
        return digit;
    }

    // Seed taken from the first physical network interface with a 6-byte hardware address
    private static long maskingSeed() {
        long seed = 0L;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                byte[] hardwareAddress = ni.getHardwareAddress();
                // Skips loopback, virtual and point-to-point interfaces; when none qualifies or
                // enumeration fails, the seed stays 0.
                if (!ni.isLoopback() && hardwareAddress != null && hardwareAddress.length == 6 && !ni.isVirtual()
                        && !ni.isPointToPoint()) {
                    seed = MachineId.fromMacAddress(hardwareAddress);
                    break;
                }
            }
        } catch (SocketException e) {
            Log.logWithThrowable("WARNING: error in Activation Key while determining masking seed:", e);
        }
        return seed;
    }

    private static String format(char[] chars) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // Adds a dash before every fifth character, so 25 characters become five groups of
            // five, 29 characters in all.
            if (i > 0 && i % 5 == 0) {
                buffer.append('-');
            }
            assert chars[i] != '-';
            buffer.append(chars[i]);
        }
        return buffer.toString();
    }

    private static char[] strip(String text) {
        return text.replace(Character.toString('-'), "").toCharArray();
    }
}
