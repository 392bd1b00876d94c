package com.teltevio.clientcore.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TextEncodingDetectorTest {

	@Test
	void bomUtf8AsciiAndEightBitTextAreTold() {
		String text = "Crème brûlée";
		assertEquals("UTF-8", TextEncodingDetector.detectEncoding2(text.getBytes(StandardCharsets.UTF_8), "US-ASCII"));
		assertEquals("windows-1252", TextEncodingDetector.detectEncoding2(text.getBytes(StandardCharsets.ISO_8859_1), "US-ASCII"));
		assertEquals("US-ASCII", TextEncodingDetector.detectEncoding2("Tarte".getBytes(StandardCharsets.US_ASCII), "US-ASCII"));
		assertEquals("UTF-16", TextEncodingDetector.detectEncoding2(text.getBytes(StandardCharsets.UTF_16), "US-ASCII"));
	}
}
