/*
 * Splits text into groups of four characters separated by three spaces, with no trailing gap, e.g.
 * 123456789 gives 1234   5678   9. Null gives an empty string.
 */
package com.galrotix.epicentrk.tools;

public class StringUtils {
    public static String formatStringWithSpaces(String input) {
        if (input == null) return "";
        char[] array = input.toCharArray();
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            count++;
            if (count % 4 == 0 && i != array.length - 1) {
                sb.append("   ");
            }
        }
        return sb.toString();
    }
}
