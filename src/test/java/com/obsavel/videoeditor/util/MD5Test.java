package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MD5Test {
	@Test
	public void hexOfEachDigestByteWithSeparator() {
		// MD5("abc") = 900150983cd24fb0d6963f7d28e17f72; bytes below 0x10 keep their leading zero
		assertEquals("90:01:50:98:3c:d2:4f:b0:d6:96:3f:7d:28:e1:7f:72:",
				MD5.encrypt("abc".getBytes(StandardCharsets.US_ASCII), ":"));
	}
}
