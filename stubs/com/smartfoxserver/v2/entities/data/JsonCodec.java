/*
 * Part of the stand-in for the SmartFox 2X client API (not served here; small replacement): plain
 * JSON text to and from typed values, with no Android classes, so the server stand-in can use it too.
 * Byte arrays are written as arrays of numbers; a class value as its class name. Whole numbers read
 * back as INT (LONG when too large), others as DOUBLE.
 */
package com.smartfoxserver.v2.entities.data;

class JsonCodec {
    private final String text;
    private int pos;

    private JsonCodec(String text) {
        this.text = text;
    }

    static String write(SFSDataWrapper value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, SFSDataWrapper value) {
        Object obj = value.getObject();
        if (obj == null) {
            sb.append("null");
            return;
        }
        switch (value.getTypeId()) {
            case UTF_STRING:
                writeString(sb, (String) obj);
                break;
            case CLASS:
                writeString(sb, obj.getClass().getName());
                break;
            case BYTE_ARRAY: {
                sb.append('[');
                byte[] bytes = (byte[]) obj;
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(i > 0 ? "," : "").append(bytes[i]);
                }
                sb.append(']');
                break;
            }
            case SFS_ARRAY: {
                sb.append('[');
                String sep = "";
                for (SFSDataWrapper item : (ISFSArray) obj) {
                    sb.append(sep);
                    write(sb, item);
                    sep = ",";
                }
                sb.append(']');
                break;
            }
            case SFS_OBJECT: {
                ISFSObject o = (ISFSObject) obj;
                sb.append('{');
                String sep = "";
                for (String key : o.getKeys()) {
                    sb.append(sep);
                    writeString(sb, key);
                    sb.append(':');
                    write(sb, o.get(key));
                    sep = ",";
                }
                sb.append('}');
                break;
            }
            default:
                sb.append(obj);
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * Throws IllegalArgumentException on text that is not one JSON value.
     */
    static SFSDataWrapper parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("No JSON text");
        }
        JsonCodec p = new JsonCodec(text);
        SFSDataWrapper value = p.value();
        p.skipSpace();
        if (p.pos != text.length()) {
            throw p.error();
        }
        return value;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Bad JSON at " + pos + ": " + text);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean take(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!take(c)) {
            throw error();
        }
    }

    private SFSDataWrapper value() {
        skipSpace();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        if (take('{')) {
            SFSObject obj = new SFSObject();
            if (!take('}')) {
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    obj.put(key, value());
                } while (take(','));
                expect('}');
            }
            return new SFSDataWrapper(SFSDataType.SFS_OBJECT, obj);
        } else if (take('[')) {
            SFSArray arr = new SFSArray();
            if (!take(']')) {
                do {
                    arr.add(value());
                } while (take(','));
                expect(']');
            }
            return new SFSDataWrapper(SFSDataType.SFS_ARRAY, arr);
        } else if (c == '"') {
            return new SFSDataWrapper(SFSDataType.UTF_STRING, string());
        } else if (text.startsWith("true", pos) || text.startsWith("false", pos)) {
            boolean b = text.startsWith("true", pos);
            pos += b ? 4 : 5;
            return new SFSDataWrapper(SFSDataType.BOOL, b);
        } else if (text.startsWith("null", pos)) {
            pos += 4;
            return new SFSDataWrapper(SFSDataType.NULL, null);
        }
        return number();
    }

    private SFSDataWrapper number() {
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String num = text.substring(start, pos);
        try {
            if (num.matches("-?\\d+")) {
                long l = Long.parseLong(num);
                return l == (int) l ? new SFSDataWrapper(SFSDataType.INT, (int) l)
                        : new SFSDataWrapper(SFSDataType.LONG, l);
            }
            return new SFSDataWrapper(SFSDataType.DOUBLE, Double.parseDouble(num));
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    private String string() {
        if (pos >= text.length() || text.charAt(pos) != '"') {
            throw error();
        }
        pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                char e = text.charAt(pos++);
                if (e == 'u' && pos + 4 <= text.length()) {
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                } else {
                    int i = "bfnrt".indexOf(e);
                    sb.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);
                }
            } else {
                sb.append(c);
            }
        }
        throw error();
    }
}
