/*
 * Splits text into the inherited fields at one delimiter character and joins them back with that
 * delimiter in toString.
 */
package PrineVel;

/**
 * Message fields split by one delimiter character, (char)6 unless another is given.
 */
public class DelimBasedStringMessage extends StringMessage
{
	private char delim = (char) 6;

	public DelimBasedStringMessage() {
	}

	public DelimBasedStringMessage(String text) {
		split(text);
	}

	// leadingDelimiter: the text's first character is its delimiter, e.g. "|Order|Create|OrderId=1"
	public DelimBasedStringMessage(String text, boolean leadingDelimiter) {
		// Trailing CR/LF is removed before the first character is taken as the delimiter, so a
		// line ending is not kept in the last field.
		text = text.replaceAll("[\r\n]+$", "");
		if (leadingDelimiter && text.length() > 0) {
			delim = text.charAt(0);
			text = text.substring(1);
		}
		split(text);
	}

	public DelimBasedStringMessage(String text, char delimiter) {
		delim = delimiter;
		split(text);
	}

	public DelimBasedStringMessage(CxListBuffer list, char delimiter) {
		super(list);
		delim = delimiter;
	}

	/**
	 * Each delimiter ends one field and the rest is always added. With '|', "a||b|" gives "a", "",
	 * "b", "", and empty text gives one empty field, so toString rebuilds the input.
	 */
	private void split(String text) {
		int start = 0, i;
		while ((i = text.indexOf(delim, start)) >= 0) {
			fields.add(text.substring(start, i));
			start = i + 1;
		}
		fields.add(text.substring(start));
	}

	/**
	 * Only later toString calls use the new delimiter; fields already split stay as they are.
	 */
	public void setDelimiter(char c) {
		delim = c;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.size(); i++)
			sb.append(i == 0 ? "" : String.valueOf(delim)).append(fields.get(i));
		return sb.toString();
	}
}
