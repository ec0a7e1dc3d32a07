package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;

import org.kxml.Attribute;
import org.kxml.Xml;
import org.kxml.io.ParseException;

/**
 * Pull parser over a Reader: start tags with their attributes, text and end tags, in document
 * order. The XML declaration, processing instructions, comments and the DOCTYPE are skipped;
 * an empty element (&lt;a/&gt;) gives its start tag and then its end tag; a CDATA section is
 * text. Entities: the five predefined ones and character references. Namespaces are not resolved.
 */
public class XmlParser extends AbstractXmlParser {
	private Reader reader;
	/** character read ahead, -2 if none */
	private int peekChar = -2;
	private int line = 1;
	private int column = 0;
	/** innermost open element */
	private StartTag current;
	/** the last start tag was an empty element: its end tag is read next */
	private boolean closeEmpty;


	public XmlParser(Reader reader) {
		super();
		this.reader = reader;
	}


	/**
	 * Reads the next event: a StartTag, a Tag of type Xml.END_TAG, a ParseEvent of type Xml.TEXT,
	 * and at the end a ParseEvent of type Xml.END_DOCUMENT.
	 */
	public ParseEvent read() throws IOException {
		// An empty element's end tag is given before any more input is read.
		if (closeEmpty) {
			closeEmpty = false;
			return endTag();
		}
		while (true) {
			int c = readChar();
			if (c == -1) {
				if (current != null) throw error("unexpected end of document in <" + current.name + ">");
				return new ParseEvent(Xml.END_DOCUMENT, null);
			}
			if (c != '<') return readText(c);

			c = readChar();
			if (c == '?') {
				readTo("?>");
			} else if (c == '!') {
				c = readChar();
				if (c == '-') {
					if (readChar() != '-') throw error("bad comment");
					readTo("-->");
				} else if (c == '[') {
					// After "<![" the characters up to the next '[' must spell "CDATA[".
					if (!"CDATA[".equals(readTo("["))) throw error("bad CDATA section");
					String text = readTo("]]>");
					// The returned text ends with "]]>", whose three characters are cut off.
					return new ParseEvent(Xml.TEXT, text.substring(0, text.length() - 3));
				} else {
					// a DOCTYPE: '>' inside its internal subset [...] does not end it
					int depth = 0;
					// The '>' that closes the DOCTYPE is accepted only at bracket depth 0.
					while ((c = readChar()) != '>' || depth > 0) {
						if (c == -1) throw error("'>' expected");
						if (c == '[') depth++;
						else if (c == ']') depth--;
					}
				}
			} else if (c == '/') {
				String name = readName(readChar());
				c = skipSpace(readChar());
				if (c != '>') throw error("'>' expected in </" + name);
				// An end tag must name the innermost open element.
				if (current == null || !current.name.equals(name)) throw error("unexpected </" + name + ">");
				return endTag();
			} else {
				return readStartTag(c);
			}
		}
	}


	private ParseEvent readStartTag(int c) throws IOException {
		// The parent link lets endTag restore the enclosing element.
		StartTag tag = new StartTag(Xml.START_TAG, current, null, readName(c));
		while (true) {
			c = skipSpace(readChar());
			if (c == '>') break;
			if (c == '/') {
				if (readChar() != '>') throw error("'>' expected after '/' in <" + tag.name);
				closeEmpty = true;
				break;
			}
			if (c == -1) throw error("unexpected end of document in <" + tag.name);

			String name = readName(c);
			if (skipSpace(readChar()) != '=') throw error("'=' expected after " + name);
			int quote = skipSpace(readChar());
			if (quote != '"' && quote != '\'') throw error("quoted value expected for " + name);
			StringBuffer value = new StringBuffer();
			while ((c = readChar()) != quote) {
				if (c == -1) throw error("unexpected end of document in value of " + name);
				if (c == '&') value.append(readEntity());
				else value.append((char)c);
			}
			tag.attributes.addElement(new Attribute(null, name, value.toString()));
		}
		// Set even for an empty element, whose synthetic end tag then restores the parent.
		current = tag;
		return tag;
	}


	/** End tag of the innermost open element, which it closes */
	private Tag endTag() {
		Tag tag = new Tag(Xml.END_TAG, current.parent, current.namespace, current.name);
		current = current.parent;
		return tag;
	}


	private ParseEvent readText(int c) throws IOException {
		StringBuffer sb = new StringBuffer();
		while (c != -1 && c != '<') {
			if (c == '&') sb.append(readEntity());
			else sb.append((char)c);
			c = readChar();
		}
		// The '<' is pushed back so that read() starts the next tag with it.
		if (c == '<') peekChar = c;
		return new ParseEvent(Xml.TEXT, sb.toString());
	}


	/** Reads an entity after its '&amp;' up to its ';' and gives the character it stands for (two above U+FFFF) */
	private String readEntity() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = readChar()) != ';') {
			// Names longer than nine characters, '<' or end of input before ';' are rejected.
			if (c == -1 || c == '<' || sb.length() > 8) throw error("bad entity &" + sb);
			sb.append((char)c);
		}
		String name = sb.toString();
		if (name.equals("lt")) return "<";
		if (name.equals("gt")) return ">";
		if (name.equals("amp")) return "&";
		if (name.equals("quot")) return "\"";
		if (name.equals("apos")) return "'";
		try {
			if (name.startsWith("#")) {
				int code = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				// Code points above U+FFFF become a surrogate pair; 0xD7C0 is 0xD800 minus 0x10000
				// >> 10, so U+1F600 gives D83D DE00.
				if (code > 0xFFFF) return new String(new char[] {(char)(0xD7C0 + (code >> 10)), (char)(0xDC00 + (code & 0x3FF))});
				return String.valueOf((char)code);
			}
		} catch (NumberFormatException e) {
			throw new ParseException("bad character reference &" + name + ";", e, line, column);
		}
		throw error("unknown entity &" + name + ";");
	}


	/** Reads a name starting with c; the character after it is read ahead */
	private String readName(int c) throws IOException {
		StringBuffer sb = new StringBuffer();
		while (c > ' ' && c != '=' && c != '>' && c != '/' && c != '<') {
			sb.append((char)c);
			c = readChar();
		}
		if (sb.length() == 0) throw error("name expected");
		// The character that ended the name is kept for the next readChar.
		peekChar = c;
		return sb.toString();
	}


	/** Reads up to and including end; gives what was read */
	private String readTo(String end) throws IOException {
		StringBuffer sb = new StringBuffer();
		int n = end.length();
		while (true) {
			int c = readChar();
			if (c == -1) throw error("'" + end + "' expected");
			sb.append((char)c);
			int l = sb.length();
			if (l >= n) {
				int i = 0;
				while (i < n && sb.charAt(l - n + i) == end.charAt(i)) i++;
				if (i == n) return sb.toString();
			}
		}
	}


	/** Skips white space from c on; gives the first other character */
	private int skipSpace(int c) throws IOException {
		while (c != -1 && c <= ' ') c = readChar();
		return c;
	}


	private int readChar() throws IOException {
		if (peekChar != -2) {
			int c = peekChar;
			// A pushed-back character was already counted in line and column when first read, so
			// they are not updated again.
			peekChar = -2;
			return c;
		}
		int c = reader.read();
		if (c == '\n') {
			line++;
			column = 0;
		} else {
			column++;
		}
		return c;
	}


	private ParseException error(String message) {
		return new ParseException(message, null, line, column);
	}
}
