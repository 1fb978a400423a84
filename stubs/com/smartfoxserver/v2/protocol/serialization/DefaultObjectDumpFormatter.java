/*
 * Stand-in for the SmartFox 2X client API's dump formatter (not served here; small replacement):
 * a readable hex dump of a byte array, 16 bytes a line with their printable characters.
 */
package com.smartfoxserver.v2.protocol.serialization;

public class DefaultObjectDumpFormatter {
    public static String prettyPrintByteArray(byte[] bytes) {
        if (bytes == null) {
            return "Null byte array";
        }
        StringBuilder sb = new StringBuilder("Binary size: " + bytes.length + "\n");
        for (int line = 0; line < bytes.length; line += 16) {
            StringBuilder chars = new StringBuilder();
            for (int i = line; i < line + 16; i++) {
                if (i < bytes.length) {
                    sb.append(String.format("%02X ", bytes[i] & 0xFF));
                    chars.append(bytes[i] >= 0x20 && bytes[i] < 0x7F ? (char) bytes[i] : '.');
                } else {
                    sb.append("   ");
                }
            }
            sb.append("  ").append(chars).append('\n');
        }
        return sb.toString();
    }
}
