package eco.app.courtlib.v2.ebook.drm.yes24;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 소켓 스트림 입출력 도우미
 */
public class IOUtil4Demo {

	/**
	 * Reads an HTTP response header from the stream, up to and including the empty line, and
	 * leaves the stream at the first byte of the body. Keys of the map: "resp.header" (the header
	 * text), "content.length" (Integer, only when a Content-Length header is present) and
	 * "session.id" (the name=value pairs of the Set-Cookie headers, joined with "; ", only when
	 * there is one), which is sent back as the Cookie header.
	 */
	public static Map<String, Object> readHeader(InputStream is) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int last4 = 0;
		// Byte by byte, so nothing of the body is taken from the stream.
		while (last4 != 0x0D0A0D0A) {
			int b = is.read();
			if (b < 0) {
				throw new EOFException("illegal eof reached in header");
			}
			buf.write(b);
			last4 = (last4 << 8) | b;
		}
		String header = new String(buf.toByteArray(), "ISO-8859-1");

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("resp.header", header);

		StringBuilder cookies = new StringBuilder();
		String[] lines = header.split("\r\n");
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim();
			String value = lines[i].substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Length")) {
				map.put("content.length", Integer.valueOf(value));
			} else if (name.equalsIgnoreCase("Set-Cookie")) {
				int semi = value.indexOf(';');
				if (cookies.length() > 0) {
					cookies.append("; ");
				}
				cookies.append(semi < 0 ? value : value.substring(0, semi).trim());
			}
		}
		if (cookies.length() > 0) {
			map.put("session.id", cookies.toString());
		}
		return map;
	}
}
