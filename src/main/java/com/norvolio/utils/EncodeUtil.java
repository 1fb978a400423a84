/*
 * Converts between uppercase hex text and UTF-8 strings, and renders a Map (through org.json) or
 * an SFS object or array as brace-wrapped text. The two SFS renderers call each other for nested
 * objects and arrays, so a tree of any depth is written in one recursive pass.
 */
package com.norvolio.utils;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.protocol.serialization.DefaultObjectDumpFormatter;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EncodeUtil {
	private static String TAG = EncodeUtil.class.getName();

	/// <summary>
	/// 将Hex String 解码为UTF-8字符串
	/// </summary>
	/// <param name="hexString">待解码的Hex字符串</param>
	/// <returns>解码后的字符串，解码失败时返回原字符串</returns>
	public static String FromHexString(String hexString) {
		// Odd-length input drops its last character, since the byte count is rounded down. A pair
		// that fails to parse is logged and leaves that byte at 0.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			try {
				int b = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2),
						16);
				bytes[i] = (byte) (b & 0xFF);
			} catch (Exception e) {
				LogUtil.e(TAG, "There is error on parse", e);
			}
		}

		// The input comes back unchanged only if building the UTF-8 string throws; for example
		// "41" gives the byte 0x41 and returns "A".
		String value = hexString;

		try {
			value = new String(bytes, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/// <summary>
	/// 获得Byte数组的Hex String 格式（以16进制，大写字母，两个字符一组的方式输出）
	/// </summary>
	/// <param name="bytes">字节数组</param>
	/// <returns>Hex字符串</returns>
	public static String ToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF keeps negative bytes from sign-extending: byte -1 gives "ff" and
			// then "FF", and byte 10 gives "a", padded to "0A".
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string only when constructing or printing the JSONObject throws an Error.
	 */
	public static String ToJsonString(Map<String, Object> data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			return jsonObj.toString();
		}
		catch (Error serializeError) {
			LogUtil.e(TAG, "There is a error on convet to json", serializeError);
		}
		return "";
	}

	/**
	 * Each entry is written as "key": value. Nested objects and arrays recurse, byte arrays use
	 * the formatter's dump, and CLASS values show their class name; any other value uses its
	 * toString.
	 */
	public static String ToJsonString(ISFSObject data) {
		StringBuilder json = new StringBuilder();
		json.append('{');
		Iterator<String> keys = data.getKeys().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			SFSDataWrapper dataWrapper = data.get(key);

			json.append('\"');
			json.append(key);
			json.append('\"');
			json.append(':');
			json.append(' ');
			if (dataWrapper.getTypeId() == SFSDataType.SFS_OBJECT) {
				json.append(ToJsonString((SFSObject) dataWrapper.getObject()));
			} else if (dataWrapper.getTypeId() == SFSDataType.SFS_ARRAY) {
				json.append(ToJsonString((SFSArray) dataWrapper.getObject()));
			} else if (dataWrapper.getTypeId() == SFSDataType.BYTE_ARRAY) {
				byte[] buff = (byte[]) dataWrapper.getObject();
				json.append(DefaultObjectDumpFormatter.prettyPrintByteArray(buff));
			} else if (dataWrapper.getTypeId() == SFSDataType.CLASS) {
				json.append(dataWrapper.getObject().getClass().getName());
			} else {
				json.append(dataWrapper.getObject());
			}

			// A ';' is added only while more keys remain, so one entry gives {"k": v} with no
			// separator.
			if (keys.hasNext()) {
				json.append(';');
			}
		}
		json.append('}');

		return json.toString();
	}

	/**
	 * Elements are written without keys, each followed by ';'.
	 */
	public static String ToJsonString(ISFSArray data) {
		StringBuilder json = new StringBuilder();
		json.append('{');
		Iterator<SFSDataWrapper> wrappers = data.iterator();
		while (wrappers.hasNext()) {
			SFSDataWrapper dataWrapper = wrappers.next();
			Object obj;
			if (dataWrapper.getTypeId() == SFSDataType.SFS_OBJECT) {
				obj = ToJsonString((ISFSObject) dataWrapper.getObject());
			} else if (dataWrapper.getTypeId() == SFSDataType.SFS_ARRAY) {
				obj = ToJsonString((ISFSArray) dataWrapper.getObject());
			} else if (dataWrapper.getTypeId() == SFSDataType.BYTE_ARRAY) {
				byte[] buff = (byte[]) dataWrapper.getObject();
				obj = DefaultObjectDumpFormatter.prettyPrintByteArray(buff);
			} else if (dataWrapper.getTypeId() == SFSDataType.CLASS) {
				obj = dataWrapper.getObject().getClass().getName();
			} else {
				obj = dataWrapper.getObject();
			}

			json.append(obj);
			json.append(';');
		}
		// Removes the trailing ';', e.g. elements 1 and 2 give "{1;2;" and then "{1;2}". An empty
		// array skips this step and gives "{}".
		if (data.size() > 0) {
			json.delete(json.length() - 1, json.length());
		}
		json.append('}');

		return json.toString();
	}
}
