/*
 * Stand-in backend (test/dev only, not part of the app): a tiny JSON reader and writer for the stand-in server,
 * so that it needs nothing but the JDK. Objects are LinkedHashMap, arrays ArrayList, numbers Long or Double.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i < p.s.length())
			throw p.err();
		return v;
	}

	private RuntimeException err() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		ws();
		if (i >= s.length())
			throw err();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				String k = str();
				ws();
				if (s.charAt(i++) != ':')
					throw err();
				m.put(k, value());
				ws();
				c = s.charAt(i++);
				if (c == '}')
					return m;
				if (c != ',')
					throw err();
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				c = s.charAt(i++);
				if (c == ']')
					return l;
				if (c != ',')
					throw err();
			}
		}
		if (c == '"')
			return str();
		for (String w : new String[] { "true", "false", "null" })
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
			}
		int st = i;
		// Standard JSON forbids a leading plus sign and leading zeros, but this scan accepts any
		// run of these characters: "+5" fails the integer pattern and becomes the Double 5.0, and
		// "05" becomes the Long 5. Integers outside the long range throw NumberFormatException
		// instead of being read.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(st, i);
		if (n.isEmpty())
			throw err();
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String str() {
		if (s.charAt(i++) != '"')
			throw err();
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				// Standard JSON rejects any escape other than these and \", \\ and \/, but here an
				// unknown escape such as \q is kept as the plain character q.
				default: b.append(c);
				}
			} else
				b.append(c);
		}
	}

	/** Writes a value; strings starting with "/img/" or "/file/" get {@code base} (http://host:port) in front. */
	static String write(Object v, String base) {
		StringBuilder b = new StringBuilder();
		write(b, v, base);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v, String base) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				write(b, e.getKey(), null);
				b.append(':');
				write(b, e.getValue(), base);
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object o : (Collection<Object>) v) {
				if (!first)
					b.append(',');
				first = false;
				write(b, o, base);
			}
			b.append(']');
		} else if (v instanceof Double && (((Double) v).isNaN() || ((Double) v).isInfinite())) {
			b.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			String t = v.toString();
			if (base != null && (t.startsWith("/img/") || t.startsWith("/file/")))
				t = base + t;
			b.append('"');
			for (int k = 0; k < t.length(); k++) {
				char c = t.charAt(k);
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c == '\n')
					b.append("\\n");
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
