// Stand-in for the ksoap2 library (not served by any registry here): a small SOAP 1.1 client of our own.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** the request's method element, a serialization.SoapObject */
	public Object bodyOut;
	/** the answer's body: the method's result text */
	public Object bodyIn;

	/** version: VER11, the only one this client speaks */
	public SoapEnvelope(int version) {
	}
}
