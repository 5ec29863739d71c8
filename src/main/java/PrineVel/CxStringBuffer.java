package PrineVel;

// A growing text buffer (java.lang.StringBuffer is final) whose appends chain.
public class CxStringBuffer
{
	private StringBuffer buf = new StringBuffer();

	public CxStringBuffer append(String s) {
		buf.append(s);
		return this;
	}

	public String toString() {
		return buf.toString();
	}
}
