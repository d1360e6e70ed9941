/*
 * Checks JMSSelector case by case against one ILMessage whose properties and headers are set in
 * setUp; matches builds a fresh selector for each pattern. The cases cover comparison, arithmetic,
 * three-valued logic, precedence, BETWEEN, IN, LIKE, IS NULL and header fields, plus patterns that
 * must throw ParseException.
 */
package com.dravefen.ILinkAPI.jms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.JMSException;

import org.junit.Before;
import org.junit.Test;

/**
 * Checks each JMS 1.1 selector rule once against an ILMessage. The property "missing" is never set,
 * so it stands for the unknown value.
 */
public class JMSSelectorTest {

	private ILMessage message;

	@Before
	public void setUp() throws JMSException {
		message = new ILMessage();
		message.initialize();
		message.setStringProperty("username", "testuser");
		message.setStringProperty("quote", "it's");
		message.setStringProperty("path", "a_b%c");
		message.setIntProperty("count", 5);
		message.setFloatProperty("rate", 2.5f);
		message.setBooleanProperty("flag", true);
		message.setJMSPriority(4);
		message.setJMSMessageID("ID:abc");
	}

	/** Selectors are set the way the callers do it: an empty pattern first, then setPattern. */
	private boolean matches(String pattern) throws ParseException, JMSException {
		JMSSelector selector = new JMSSelector("", message);
		selector.setPattern(pattern);
		return selector.match(message);
	}

	@Test
	public void comparison() throws Exception {
		assertTrue(matches(""));
		assertTrue(matches("username = 'testuser'"));
		assertFalse(matches("username <> 'testuser'"));
		// Two quotes inside a literal stand for one quote.
		assertTrue(matches("quote = 'it''s'"));
		assertTrue(matches("count > 4 AND count <= 5"));
		assertTrue(matches("rate >= 2.5 AND rate < 3"));
		// Long 5 and double 5.0 compare as doubles and are equal.
		assertTrue(matches("count = 5.0"));
		assertTrue(matches("flag = TRUE"));
		// Different types never compare equal or unequal.
		assertFalse(matches("count = '5'"));
		assertFalse(matches("count <> '5'"));
	}

	@Test
	public void arithmetic() throws Exception {
		// 5 * 2 + 1 = 11 in long arithmetic.
		assertTrue(matches("count * 2 + 1 = 11"));
		// The float property is widened to double, so 2.5 / 2 = 1.25.
		assertTrue(matches("rate / 2 = 1.25"));
		// Unary minus multiplies by -1, giving -5.
		assertTrue(matches("-count = -5"));
		// The exponent makes 1E-1 a double, so 5 * 0.1 gives 0.5.
		assertTrue(matches("count * 1E-1 = 0.5"));
	}

	@Test
	public void logicWithUnknown() throws Exception {
		assertFalse(matches("missing = 1"));
		// NOT of unknown is still unknown, so the message does not match.
		assertFalse(matches("NOT missing = 1"));
		// TRUE OR unknown is TRUE, while unknown AND TRUE stays unknown.
		assertTrue(matches("missing = 1 OR count = 5"));
		assertFalse(matches("missing = 1 AND count = 5"));
		// count = 6 is FALSE, so the AND is FALSE despite the unknown, and NOT makes it TRUE.
		assertTrue(matches("NOT (missing = 1 AND count = 6)"));
		// Keywords are matched without regard to case.
		assertTrue(matches("flag and not count = 6"));
	}

	@Test
	public void precedence() throws Exception {
		// AND binds tighter than OR, and parentheses override it.
		assertTrue(matches("count = 5 OR count = 6 AND flag = FALSE"));
		assertFalse(matches("(count = 5 OR count = 6) AND flag = FALSE"));
		// (5 + 1) * 2 = 12.
		assertTrue(matches("(count + 1) * 2 = 12"));
	}

	@Test
	public void between() throws Exception {
		assertTrue(matches("count BETWEEN 1 AND 5"));
		assertFalse(matches("count BETWEEN 6 AND 9"));
		assertTrue(matches("count NOT BETWEEN 6 AND 9"));
		// Both bounds compare as unknown, so NOT BETWEEN is unknown too.
		assertFalse(matches("missing NOT BETWEEN 6 AND 9"));
	}

	@Test
	public void in() throws Exception {
		assertTrue(matches("username IN ('admin', 'testuser')"));
		assertFalse(matches("username NOT IN ('admin', 'testuser')"));
		// Unknown under NOT IN, the same as with BETWEEN.
		assertFalse(matches("missing NOT IN ('admin')"));
	}

	@Test
	public void like() throws Exception {
		assertTrue(matches("username LIKE 'test%'"));
		assertTrue(matches("username LIKE 'test_ser'"));
		// _ matches exactly one character, so 'test_' needs five characters and testuser has
		// eight.
		assertFalse(matches("username LIKE 'test_'"));
		assertTrue(matches("username NOT LIKE '%admin%'"));
		// The escape makes _ and % literal, matching a_b%c.
		assertTrue(matches("path LIKE 'a!_b!%c' ESCAPE '!'"));
		// An escaped _ no longer matches the u in testuser.
		assertFalse(matches("username LIKE 'test!_ser' ESCAPE '!'"));
		assertFalse(matches("missing NOT LIKE '%'"));
	}

	@Test
	public void isNull() throws Exception {
		assertTrue(matches("missing IS NULL"));
		assertFalse(matches("missing IS NOT NULL"));
		assertTrue(matches("count is not null"));
	}

	@Test
	public void headerFields() throws Exception {
		assertTrue(matches("JMSMessageID='ID:abc'"));
		assertTrue(matches("JMSPriority > 3"));
		// Priority 4 is not above 4.
		assertFalse(matches("JMSPriority > 4"));
	}

	@Test
	public void badPatternsThrow() {
		// Each pattern fails differently: no right operand, a missing ')', '=' where a value
		// belongs, LIKE without a string, NOT before '=', a trailing ')', and an unterminated
		// string.
		String[] patterns = {"a = ", "(a = 1", "a === 1", "x LIKE 5", "a NOT = 1", "a = 1)", "a = 'open"};
		for (String pattern : patterns) {
			try {
				new JMSSelector("", message).setPattern(pattern);
				fail("no ParseException for: " + pattern);
			} catch (ParseException expected) {
			}
		}
	}
}
