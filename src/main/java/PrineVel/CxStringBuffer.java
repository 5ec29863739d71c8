package PrineVel;

/**
 * A growing text buffer (java.lang.StringBuffer is final) whose appends chain.
 */
public class CxStringBuffer
{
	private StringBuffer buf;

	public CxStringBuffer() {
		buf = new StringBuffer();
	}

	public CxStringBuffer(String s) {
		buf = new StringBuffer(s);
	}

	public CxStringBuffer append(String s) {
		buf.append(s);
		return this;
	}

	public CxStringBuffer append(Object o) {
		buf.append(o);
		return this;
	}

	public CxStringBuffer append(char c) {
		buf.append(c);
		return this;
	}

	public CxStringBuffer append(int i) {
		buf.append(i);
		return this;
	}

	public int length() {
		return buf.length();
	}

	public String toString() {
		return buf.toString();
	}
}
