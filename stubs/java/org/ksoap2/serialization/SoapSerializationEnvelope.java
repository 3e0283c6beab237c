// Stand-in for the ksoap2 library (not served by any registry here): a small SOAP 1.1 client of our own.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services take unqualified, untyped parameters; this client always writes them so. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The method's result, whose toString() is its text. */
	public Object getResponse() {
		return bodyIn;
	}
}
