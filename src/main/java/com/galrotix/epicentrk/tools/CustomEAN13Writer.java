/*
 * Builds the 95 modules of an EAN-13 barcode from a 13-digit string and draws them into a ZXing
 * BitMatrix, with guard bars at full height and digit bars shorter. encode checks length and
 * checksum, then lays out guard, digit and middle patterns through
 * appendPatternAndConsiderLongLinePosition, which also records each guard module index in
 * mLongLinePositions. encodeAndRender calls encode on the same instance before drawing, because it
 * reads that list to choose each bar's height.
 */
package com.galrotix.epicentrk.tools;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.util.ArrayList;
import java.util.List;

public class CustomEAN13Writer extends OneDimensionalCodeWriter {
    private static final int DEFAULT_MARGIN = 10;
    /**
     * Two 3-wide end guards, a 5-wide middle guard and twelve 7-wide digits: 3 + 42 + 5 + 42 + 3 =
     * 95.
     */
    private static final int CODE_WIDTH = 3 + 7 * 6 + 5 + 7 * 6 + 3;

    /**
     * Indexed by the first digit. When bit (6 - i) is set, left digit i (1..6) uses its G pattern;
     * when it is clear, the L pattern.
     */
    static final int[] FIRST_DIGIT_ENCODINGS = {0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};


    static final int[] START_END_PATTERN = {1, 1, 1};
    static final int[][] L_PATTERNS = {
            {3, 2, 1, 1},  // 0
            {2, 2, 2, 1},  // 1
            {2, 1, 2, 2},  // 2
            {1, 4, 1, 1},  // 3
            {1, 1, 3, 2},  // 4
            {1, 2, 3, 1},  // 5
            {1, 1, 1, 4},  // 6
            {1, 3, 1, 2},  // 7
            {1, 2, 1, 3},  // 8
            {3, 1, 1, 2}   // 9
    };
    static final int MIDDLE_PATTERN[] = {1, 1, 1, 1, 1};
    static final int[][] L_AND_G_PATTERNS;

    static {
        // The first ten entries are the L patterns, the next ten the G patterns (reversed L patterns)
        L_AND_G_PATTERNS = new int[20][];
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = L_PATTERNS[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            L_AND_G_PATTERNS[i] = reversedWidths;
        }
    }

    /**
     * Entries are only added, never removed, so indices from earlier encodes on the same instance
     * remain.
     */
    private List<Integer> mLongLinePositions = new ArrayList<>();


    /**
     * Writes each width as a run of one colour, flipping colour between runs, and returns the
     * summed widths (7 for a digit). Array equals compares identity, so positions are recorded
     * only when pattern is the START_END_PATTERN or MIDDLE_PATTERN object itself.
     */
    public int appendPatternAndConsiderLongLinePosition(boolean[] target, int pos, int[] pattern,
                                                        boolean startColor) {
        int length = 0;
        for (int width : pattern) {
            for (int i = 0; i < width; i++) {
                if (pattern.equals(START_END_PATTERN) || pattern.equals(MIDDLE_PATTERN)
                        || pattern.equals(START_END_PATTERN)) {
                    mLongLinePositions.add(pos);
                }
                target[pos++] = startColor;
            }
            length += width;
            startColor = !startColor;
        }
        return length;
    }

    @Override
    public boolean[] encode(final String contents) {
        if (contents.length() != 13) {
            throw new IllegalArgumentException(
                    "Requested contents should be 13 digits long, but got " + contents.length());
        }

        try {
            // The checksum throws FormatException on any non-digit, which is turned into
            // IllegalArgumentException here, so the parseInt calls below only see digits.
            if (!checkStandardUPCEANChecksum(contents)) {
                throw new IllegalArgumentException("Contents do not pass checksum");
            }
        } catch (FormatException fe) {
            throw new IllegalArgumentException("Illegal contents");
        }

        int firstDigit = Integer.parseInt(contents.substring(0, 1));
        int parities = FIRST_DIGIT_ENCODINGS[firstDigit];
        boolean[] result = new boolean[CODE_WIDTH];
        int pos = 0;

        pos += appendPatternAndConsiderLongLinePosition(result, pos, START_END_PATTERN, true);
        for (int i = 1; i <= 6; i++) {
            int digit = Integer.parseInt(contents.substring(i, i + 1));
            if ((parities >> (6 - i) & 1) == 1) {
                digit += 10;
            }
            pos += appendPatternAndConsiderLongLinePosition(result, pos, L_AND_G_PATTERNS[digit],
                    false);
        }
        // The middle guard starts with a space. Right-half digits then start with a bar, drawing
        // each L pattern in inverted colours.
        pos += appendPatternAndConsiderLongLinePosition(result, pos, MIDDLE_PATTERN, false);

        for (int i = 7; i <= 12; i++) {
            int digit = Integer.parseInt(contents.substring(i, i + 1));
            pos += appendPatternAndConsiderLongLinePosition(result, pos, L_PATTERNS[digit], true);
        }
        appendPatternAndConsiderLongLinePosition(result, pos, START_END_PATTERN, true);

        return result;
    }

    public BitMatrix encodeAndRender(String contents, int width, int height) {
        boolean[] code = encode(contents);
        int inputWidth = code.length;
        int fullWidth = inputWidth + DEFAULT_MARGIN;
        int totalWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);

        // Ten margin modules are reserved, and the scale is how many times the padded code fits.
        // Width 300 gives fullWidth 105, multiple 2 and leftPadding (300 - 190) / 2 = 55. Any
        // width under 105 is raised to 105, giving multiple 1 and padding 5.
        int multiple = totalWidth / fullWidth;
        int leftPadding = (totalWidth - (inputWidth * multiple)) / 2;

        BitMatrix output = new BitMatrix(totalWidth, outputHeight);
        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (code[inputX]) {
                int y = outputHeight;
                if (!mLongLinePositions.contains(inputX)) {
                    // The compound assignment truncates to int: height 100 gives 95, and height 1
                    // gives 0, leaving only guard bars visible.
                    y *= 0.95F;
                }
                output.setRegion(outputX, 0, multiple, y);
            }
        }

        return output;
    }

    /**
     * Digits at length-2, length-4, ... count three times and the rest, check digit included,
     * count once. For 4006381333931 this gives (3+3+3+8+6+0)*3 + (1+9+3+1+3+0+4) = 69 + 21 = 90, a
     * multiple of ten, so it passes. Empty input returns false.
     */
    static boolean checkStandardUPCEANChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }

        int sum = 0;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
