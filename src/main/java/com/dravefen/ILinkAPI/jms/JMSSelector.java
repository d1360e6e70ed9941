package com.dravefen.ILinkAPI.jms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Evaluates a JMS 1.1 message selector against a message. setPattern tokenizes the text and parses
 * it by recursive descent into a tree of nodes; match evaluates that tree.
 *
 * Values are Boolean, String or Number (Double, or an integral type used as long), and null is
 * the unknown value of a missing property. AND, OR and NOT follow three-valued logic, and a message
 * matches only when the result is TRUE.
 */
public class JMSSelector {

	/** Reserved words other than TRUE and FALSE, which the tokenizer turns into literals. */
	private static final Set<String> KEYWORDS =
		Set.of("AND", "OR", "NOT", "BETWEEN", "IN", "LIKE", "ESCAPE", "IS", "NULL");

	/** One node of the parsed tree. */
	private interface Node {
		Object eval(Message message) throws JMSException;
	}

	/** A property or header name. LIKE, IN and IS NULL accept only this node on their left. */
	private static final class Identifier implements Node {
		private final String name;

		Identifier(String name) {
			this.name = name;
		}

		public Object eval(Message message) throws JMSException {
			switch (name) {
				case "JMSDeliveryMode":
					return message.getJMSDeliveryMode() == DeliveryMode.PERSISTENT
						? "PERSISTENT" : "NON_PERSISTENT";
				case "JMSPriority": return Long.valueOf(message.getJMSPriority());
				case "JMSMessageID": return message.getJMSMessageID();
				case "JMSTimestamp": return Long.valueOf(message.getJMSTimestamp());
				case "JMSCorrelationID": return message.getJMSCorrelationID();
				case "JMSType": return message.getJMSType();
				default:
					return message.propertyExists(name) ? normalize(message.getObjectProperty(name)) : null;
			}
		}
	}

	/** Token kinds: 'L' literal (value set), 'I' identifier, 'K' keyword, 'O' operator, 'E' end. */
	private static final class Token {
		final char kind;
		final String text;
		final Object value;

		Token(char kind, String text, Object value) {
			this.kind = kind;
			this.text = text;
			this.value = value;
		}
	}

	// Parsed tree; null for an empty pattern, which matches every message.
	private Node root = null;

	// Parser state, used only while setPattern runs.
	private String pattern;
	private List<Token> tokens;
	private int position;

	/**
	 * The message is only a context for the caller and is not kept; match takes the message to test.
	 */
	public JMSSelector(String pattern, Message message) throws ParseException {
		setPattern(pattern);
	}

	/**
	 * Parses the selector. On a syntax error the previous pattern stays in effect.
	 */
	public void setPattern(String pattern) throws ParseException {
		this.pattern = pattern == null ? "" : pattern;
		tokens = tokenize(this.pattern);
		position = 0;
		if (peek().kind == 'E') {
			root = null;
			return;
		}
		Node parsed = parseOr();
		if (peek().kind != 'E')
			throw error("end of selector expected");
		root = parsed;
	}

	/**
	 * True when the selector evaluates to TRUE for the message; FALSE and unknown do not match.
	 */
	public boolean match(Message message) throws JMSException {
		return root == null || Boolean.TRUE.equals(root.eval(message));
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Tokenizer

	private static List<Token> tokenize(String s) throws ParseException {
		List<Token> list = new ArrayList<>();
		int i = 0, n = s.length();
		while (true) {
			while (i < n && Character.isWhitespace(s.charAt(i))) i++;
			if (i >= n) break;
			char c = s.charAt(i);
			int start = i;
			if (c == '\'') {
				// A quote inside a string literal is written as two quotes.
				StringBuilder text = new StringBuilder();
				for (i++; ; i++) {
					if (i >= n)
						throw new ParseException("Unterminated string literal at " + start + " in selector: " + s);
					if (s.charAt(i) == '\'') {
						if (i + 1 < n && s.charAt(i + 1) == '\'') i++;
						else break;
					}
					text.append(s.charAt(i));
				}
				i++;
				list.add(new Token('L', s.substring(start, i), text.toString()));
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				// Digits alone are an exact (long) literal; a point or exponent makes it a double.
				boolean exact = true;
				i = skipDigits(s, i);
				if (i < n && s.charAt(i) == '.') {
					exact = false;
					i = skipDigits(s, i + 1);
				}
				if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
					exact = false;
					if (++i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
					int digits = i;
					if ((i = skipDigits(s, i)) == digits)
						throw new ParseException("Bad exponent at " + start + " in selector: " + s);
				}
				String text = s.substring(start, i);
				if (i < n && Character.isJavaIdentifierPart(s.charAt(i)))
					throw new ParseException("Bad number '" + text + s.charAt(i) + "' in selector: " + s);
				try {
					list.add(new Token('L', text, exact ? (Object) Long.valueOf(text) : Double.valueOf(text)));
				} catch (NumberFormatException e) {
					throw new ParseException("Number out of range '" + text + "' in selector: " + s);
				}
			} else if (Character.isJavaIdentifierStart(c)) {
				while (i < n && Character.isJavaIdentifierPart(s.charAt(i))) i++;
				String text = s.substring(start, i), upper = text.toUpperCase(Locale.ROOT);
				if (upper.equals("TRUE") || upper.equals("FALSE"))
					list.add(new Token('L', text, Boolean.valueOf(upper)));
				else if (KEYWORDS.contains(upper))
					list.add(new Token('K', upper, null));
				else
					list.add(new Token('I', text, null));
			} else {
				String two = s.substring(i, Math.min(i + 2, n));
				String op = two.equals("<>") || two.equals("<=") || two.equals(">=") ? two
					: "=<>+-*/(),".indexOf(c) >= 0 ? String.valueOf(c) : null;
				if (op == null)
					throw new ParseException("Unexpected character '" + c + "' at " + i + " in selector: " + s);
				i += op.length();
				list.add(new Token('O', op, null));
			}
		}
		list.add(new Token('E', "end of selector", null));
		return list;
	}

	private static int skipDigits(String s, int i) {
		while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
		return i;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Parser: or > and > not > predicate (comparison, BETWEEN, IN, LIKE, IS) > sum > term > unary

	private Token peek() {
		return tokens.get(position);
	}

	/** Consumes the next token when it is the given keyword or operator. */
	private boolean accept(String text) {
		Token t = peek();
		if ((t.kind == 'K' || t.kind == 'O') && t.text.equals(text)) {
			position++;
			return true;
		}
		return false;
	}

	/** Consumes and returns the next token when it is one of the given operators, else null. */
	private String acceptAny(String... texts) {
		for (String text : texts)
			if (accept(text)) return text;
		return null;
	}

	private void expect(String text) throws ParseException {
		if (!accept(text))
			throw error("'" + text + "' expected");
	}

	private String expectString() throws ParseException {
		Token t = peek();
		if (t.kind != 'L' || !(t.value instanceof String))
			throw error("string literal expected");
		position++;
		return (String) t.value;
	}

	private ParseException error(String what) {
		return new ParseException(what + " but found " + peek().text + " in selector: " + pattern);
	}

	private Node parseOr() throws ParseException {
		Node left = parseAnd();
		while (accept("OR")) {
			Node a = left, b = parseAnd();
			left = m -> or(a.eval(m), b.eval(m));
		}
		return left;
	}

	private Node parseAnd() throws ParseException {
		Node left = parseNot();
		while (accept("AND")) {
			Node a = left, b = parseNot();
			left = m -> and(a.eval(m), b.eval(m));
		}
		return left;
	}

	private Node parseNot() throws ParseException {
		if (accept("NOT")) {
			Node a = parseNot();
			return m -> not(a.eval(m));
		}
		return parsePredicate();
	}

	private Node parsePredicate() throws ParseException {
		Node left = parseSum();
		String op = acceptAny("=", "<>", "<", "<=", ">", ">=");
		if (op != null) {
			Node right = parseSum();
			return m -> compare(op, left.eval(m), right.eval(m));
		}
		if (accept("IS")) {
			requireIdentifier(left, "IS");
			boolean negated = accept("NOT");
			expect("NULL");
			return m -> (left.eval(m) == null) != negated;
		}
		boolean negated = accept("NOT");
		Node result;
		if (accept("BETWEEN")) {
			Node low = parseSum();
			expect("AND");
			Node high = parseSum();
			result = m -> {
				Object v = left.eval(m);
				return and(compare("<=", low.eval(m), v), compare("<=", v, high.eval(m)));
			};
		} else if (accept("IN")) {
			requireIdentifier(left, "IN");
			Set<String> values = new HashSet<>();
			expect("(");
			do values.add(expectString()); while (accept(","));
			expect(")");
			result = m -> {
				Object v = left.eval(m);
				return v instanceof String ? Boolean.valueOf(values.contains(v)) : null;
			};
		} else if (accept("LIKE")) {
			requireIdentifier(left, "LIKE");
			String like = expectString();
			Pattern regex = likeToRegex(like, accept("ESCAPE") ? expectString() : null);
			result = m -> {
				Object v = left.eval(m);
				return v instanceof String ? Boolean.valueOf(regex.matcher((String) v).matches()) : null;
			};
		} else if (negated) {
			throw error("BETWEEN, IN or LIKE expected after NOT");
		} else {
			return left;
		}
		return negated ? m -> not(result.eval(m)) : result;
	}

	private void requireIdentifier(Node left, String keyword) throws ParseException {
		if (!(left instanceof Identifier))
			throw new ParseException(keyword + " needs an identifier on its left in selector: " + pattern);
	}

	private Node parseSum() throws ParseException {
		Node left = parseTerm();
		String op;
		while ((op = acceptAny("+", "-")) != null) {
			Node a = left, b = parseTerm();
			char c = op.charAt(0);
			left = m -> arithmetic(c, a.eval(m), b.eval(m));
		}
		return left;
	}

	private Node parseTerm() throws ParseException {
		Node left = parseUnary();
		String op;
		while ((op = acceptAny("*", "/")) != null) {
			Node a = left, b = parseUnary();
			char c = op.charAt(0);
			left = m -> arithmetic(c, a.eval(m), b.eval(m));
		}
		return left;
	}

	private Node parseUnary() throws ParseException {
		if (accept("-")) {
			Node a = parseUnary();
			return m -> arithmetic('*', Long.valueOf(-1), a.eval(m));
		}
		if (accept("+")) {
			Node a = parseUnary();
			return m -> arithmetic('*', Long.valueOf(1), a.eval(m));
		}
		return parsePrimary();
	}

	private Node parsePrimary() throws ParseException {
		Token t = peek();
		if (t.kind == 'L') {
			position++;
			Object v = t.value;
			return m -> v;
		}
		if (t.kind == 'I') {
			position++;
			return new Identifier(t.text);
		}
		if (accept("(")) {
			Node inner = parseOr();
			expect(")");
			return inner;
		}
		throw error("value, identifier or '(' expected");
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Evaluation helpers; every one returns null (unknown) for operands of the wrong type.

	/** Widens a float property to Double; other numbers already take the long path below. */
	private static Object normalize(Object v) {
		if (v instanceof Float)
			return Double.valueOf(((Number) v).doubleValue());
		return v;
	}

	private static Boolean and(Object a, Object b) {
		if (Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b)) return Boolean.FALSE;
		return Boolean.TRUE.equals(a) && Boolean.TRUE.equals(b) ? Boolean.TRUE : null;
	}

	private static Boolean or(Object a, Object b) {
		if (Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b)) return Boolean.TRUE;
		return Boolean.FALSE.equals(a) && Boolean.FALSE.equals(b) ? Boolean.FALSE : null;
	}

	private static Boolean not(Object a) {
		return a instanceof Boolean ? Boolean.valueOf(!(Boolean) a) : null;
	}

	/** Numbers compare with every operator; strings and booleans of the same type with = and <>. */
	private static Boolean compare(String op, Object a, Object b) {
		int c;
		if (a instanceof Number && b instanceof Number) {
			if (a instanceof Double || b instanceof Double) {
				double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
				if (Double.isNaN(x) || Double.isNaN(y)) return null;
				c = x < y ? -1 : x > y ? 1 : 0;
			} else {
				c = Long.compare(((Number) a).longValue(), ((Number) b).longValue());
			}
		} else if (a != null && b != null && a.getClass() == b.getClass()
				&& (op.equals("=") || op.equals("<>"))) {
			c = a.equals(b) ? 0 : 1;
		} else {
			return null;
		}
		switch (op) {
			case "=": return c == 0;
			case "<>": return c != 0;
			case "<": return c < 0;
			case "<=": return c <= 0;
			case ">": return c > 0;
			default: return c >= 0;
		}
	}

	/** Long arithmetic unless either side is a Double; division by a long zero is unknown. */
	private static Object arithmetic(char op, Object a, Object b) {
		if (!(a instanceof Number) || !(b instanceof Number)) return null;
		if (a instanceof Double || b instanceof Double) {
			double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
			switch (op) {
				case '+': return x + y;
				case '-': return x - y;
				case '*': return x * y;
				default: return x / y;
			}
		}
		long x = ((Number) a).longValue(), y = ((Number) b).longValue();
		switch (op) {
			case '+': return x + y;
			case '-': return x - y;
			case '*': return x * y;
			default: return y == 0 ? null : (Object) (x / y);
		}
	}

	/** Turns a LIKE pattern into a regex: % is any run, _ any one character, escape quotes the next. */
	private static Pattern likeToRegex(String like, String escape) throws ParseException {
		if (escape != null && escape.length() != 1)
			throw new ParseException("ESCAPE needs exactly one character, not '" + escape + "'");
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < like.length(); i++) {
			char c = like.charAt(i);
			if (escape != null && c == escape.charAt(0)) {
				if (++i == like.length())
					throw new ParseException("LIKE pattern ends with its escape character: '" + like + "'");
				regex.append(Pattern.quote(String.valueOf(like.charAt(i))));
			} else if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
