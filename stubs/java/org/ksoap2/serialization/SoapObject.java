// Stand-in for the ksoap2 library (not served by any registry here): a small SOAP 1.1 client of our own.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP method call: its name, namespace and ordered parameters. */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, String.valueOf(value) });
		return this;
	}

	/** The method element as it is sent. */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
		for (String[] p : properties) {
			sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		return sb.append("</").append(name).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name + "{");
		for (String[] p : properties) {
			sb.append(p[0]).append('=').append(p[1]).append("; ");
		}
		return sb.append('}').toString();
	}
}
