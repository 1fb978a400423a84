/*
 * Checks EncodeUtil's hex conversion both ways and its text form of maps, SFSObject and SFSArray
 * values.
 */
package com.norvolio.utils;

import static org.junit.Assert.assertEquals;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.protocol.serialization.DefaultObjectDumpFormatter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeUtilTest {

    @Test
    public void hexRoundTrip() {
        String text = "Hé\n\u2665";
        String hex = EncodeUtil.ToHexString(text.getBytes(StandardCharsets.UTF_8));
        // UTF-8 bytes in uppercase hex: H is 48, é is C3A9, the newline 0A, ♥ E299A5.
        assertEquals("48C3A90AE299A5", hex);
        assertEquals(text, EncodeUtil.FromHexString(hex));
        // Bytes are unsigned and two digits each: 15 gives "0F" and -1 gives "FF".
        assertEquals("0FFF", EncodeUtil.ToHexString(new byte[] {15, -1}));
    }

    @Test
    public void textOfMapAndSFSObject() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "a\"b");
        map.put("n", 3);
        // The map text is parsed back rather than compared, so key order does not matter and the
        // quote must be escaped.
        JSONObject json = new JSONObject(EncodeUtil.ToJsonString(map));
        assertEquals("a\"b", json.getString("name"));
        assertEquals(3, json.getInt("n"));

        SFSObject inner = new SFSObject();
        inner.putInt("k", 2);
        SFSArray array = new SFSArray();
        array.addInt(1);
        array.addSFSObject(inner);
        array.addUtfString("y");
        SFSObject obj = new SFSObject();
        obj.putUtfString("s", "x");
        obj.putSFSArray("a", array);
        obj.putByteArray("b", new byte[] {65, 66});
        // Keys are quoted and followed by ": ", values are unquoted, entries are separated by ';'
        // and nested values sit in braces. Byte arrays use the SmartFox pretty printer.
        assertEquals("{\"s\": x;\"a\": {1;{\"k\": 2};y};\"b\": "
                + DefaultObjectDumpFormatter.prettyPrintByteArray(new byte[] {65, 66}) + "}",
                EncodeUtil.ToJsonString(obj));
        // An empty SFSArray renders as "{}", the same braces a filled array uses.
        assertEquals("{}", EncodeUtil.ToJsonString(new SFSArray()));
    }
}
