package com.teltevio.clientcore.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the character set of a text file's bytes.
 */
public class TextEncodingDetector {

	/**
	 * A byte order mark decides; otherwise valid UTF-8 with non-ASCII bytes is UTF-8, other
	 * non-ASCII text is taken as windows-1252, and pure ASCII gets the default.
	 */
	public static String detectEncoding2(byte[] data, String defaultCharsetName) {
		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
			return StandardCharsets.UTF_8.name();
		}
		if (data.length >= 2 && (((data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) || ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE))) {
			return StandardCharsets.UTF_16.name();
		}
		boolean ascii = true;
		for (byte b : data) {
			if (b < 0) {
				ascii = false;
				break;
			}
		}
		if (ascii) {
			return defaultCharsetName;
		}
		try {
			StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data));
			return StandardCharsets.UTF_8.name();
		} catch (CharacterCodingException e) {
			return "windows-1252";
		}
	}
}
