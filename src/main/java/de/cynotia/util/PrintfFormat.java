package de.cynotia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats like C's sprintf. Supported are the conversions %s and %d (with an
 * optional '-' flag and width, e.g. %-10s) and %% for a percent sign. Each
 * conversion takes the next argument; missing arguments are left empty.
 */
public class PrintfFormat {

	private static final Pattern CONVERSION = Pattern.compile("%((?:-?\\d+)?)([sd%])");

	private final String fmt;

	public PrintfFormat(String fmt) {
		this.fmt = fmt;
	}

	public String sprintf(Object[] o) {
		Matcher m = CONVERSION.matcher(fmt);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (m.find()) {
			String s = "%";
			if (!m.group(2).equals("%"))
				s = String.format("%" + m.group(1) + "s", (i < o.length) ? o[i++] : "");
			m.appendReplacement(sb, Matcher.quoteReplacement(s));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public String sprintf(String s) {
		return sprintf(new Object[] { s });
	}

	public String sprintf(int i) {
		return sprintf(new Object[] { i });
	}
}
