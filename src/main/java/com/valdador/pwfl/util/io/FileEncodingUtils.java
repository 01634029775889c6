/*
 * Picks the character set of an XML stream by looking at its first bytes without consuming them.
 */
package com.valdador.pwfl.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wykrywanie kodowania plików.
 */
public class FileEncodingUtils {

	/**
	 * Captures the encoding name in either quote style; only name characters are allowed, so a
	 * malformed value does not match.
	 */
	private static final Pattern XML_ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

	/**
	 * Kodowanie dokumentu XML wg znacznika BOM albo deklaracji &lt;?xml ... encoding="..."?&gt; (domyślnie UTF-8).
	 * Strumień musi obsługiwać mark/reset; jego pozycja się nie zmienia.
	 */
	public static Charset detectXmlEncoding(InputStream in) throws IOException {
		byte[] head = new byte[1024];
		// Marking with the buffer size keeps reset valid after up to 1024 bytes, and the finally
		// block restores the position even if read throws.
		in.mark(head.length);
		int length = 0;
		try {
			int read;
			while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
				length += read;
			}
		} finally {
			in.reset();
		}
		if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return Charset.forName("UTF-16BE");
		}
		if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return Charset.forName("UTF-16LE");
		}
		if (length >= 2 && head[0] == 0 && head[1] == '<') {
			return Charset.forName("UTF-16BE");
		}
		if (length >= 2 && head[0] == '<' && head[1] == 0) {
			return Charset.forName("UTF-16LE");
		}
		// ISO-8859-1 maps each byte to one char, so the ASCII declaration reads correctly; an
		// unsupported name falls through to UTF-8.
		Matcher m = XML_ENCODING.matcher(new String(head, 0, length, "ISO-8859-1"));
		if (m.find() && Charset.isSupported(m.group(1))) {
			return Charset.forName(m.group(1));
		}
		return Charset.forName("UTF-8");
	}
}
