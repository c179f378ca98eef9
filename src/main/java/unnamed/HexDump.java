/*
 * Static formatter that renders a byte range as hex-dump text, one line per 16 bytes.
 */
package unnamed;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public final class HexDump {
    // Formats the bytes as lines of 16 hex values with an offset prefix and, optionally, an ASCII column.
    @Keep
    @Nullable
    public static String toHexString(@NonNull byte[] array, int offset, int length, boolean withAscii) {
        // Bad input returns null rather than throwing: an empty array, a negative offset, a length
        // of zero or less, or a range past the array's end.
        if (array == null || array.length == 0 || offset < 0 || length <= 0 || offset + length > array.length) {
            return null;
        }
        // Capacity is a per-line estimate times the line count, rounded up; for example, 17 bytes
        // give (17 + 15) / 16 = 2 lines.
        StringBuilder sb = new StringBuilder((withAscii ? 75 : 57) * ((length + 16 - 1) / 16));
        int remaining = length;
        int column = 0;
        int lineStart = 0;
        while (remaining > 0) {
            if (column == 0) {
                // The prefix shows the absolute array index. Its width is chosen by the total
                // length: 4 hex digits below 65536 bytes, 8 otherwise.
                if (length < 65536) {
                    sb.append(String.format("%04X:", Integer.valueOf(offset)));
                } else {
                    sb.append(String.format("%08X:", Integer.valueOf(offset)));
                }
                lineStart = offset;
            } else if (column == 8) {
                // Splits each 16-byte line into two halves of 8.
                sb.append(" -");
            }
            // Masking with 0xff prints a negative byte such as -1 as FF instead of a sign-extended
            // value.
            sb.append(String.format(" %02X", Integer.valueOf(array[offset] & 0xff)));
            remaining--;
            column++;
            if (withAscii && (column == 16 || remaining == 0)) {
                // A short last line is padded with three spaces per missing byte. Two more spaces
                // are added when 8 or more bytes are missing, standing in for the absent " -", so
                // the ASCII column lines up. For 3 bytes this gives 13 slots plus those two
                // spaces.
                int padding = 16 - column;
                if (padding > 0) {
                    for (int pad = 0; pad < padding; pad++) {
                        sb.append("   ");
                    }
                }
                if (padding >= 8) {
                    sb.append("  ");
                }
                sb.append("  ");
                for (int pos = 0; pos < column; pos++) {
                    // Bytes above 0x7F are negative and widen to chars above '~', so they print as
                    // '.' just like control bytes.
                    char c = (char) array[lineStart + pos];
                    if (c < ' ' || c > '~') {
                        c = '.';
                    }
                    sb.append(c);
                }
            }
            if (column == 16 || remaining == 0) {
                sb.append('\n');
                column = 0;
            }
            offset++;
        }
        return sb.toString();
    }
}
