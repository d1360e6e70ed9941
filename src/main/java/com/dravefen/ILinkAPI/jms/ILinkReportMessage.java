/*
 * Decodes a 215-byte report body into a numeric code and two text arguments, each cut at its first
 * NUL; the fields sit back to back at offsets 0, 5 and 65.
 */
package com.dravefen.ILinkAPI.jms;

/**
 * A report of 215 bytes: the report code, then two arguments, as NUL-padded text fields.
 */
public class ILinkReportMessage extends ILinkInnerMessage {

	public static final int CODE_LENGTH = 5;
	public static final int ARGUMENT1_LENGTH = 60;
	public static final int ARGUMENT2_LENGTH = 150;

	private int reportCode;
	private String argument1;
	private String argument2;

	public ILinkReportMessage(byte[] report) {
		// parseInt throws NumberFormatException when the code field holds no decimal text before
		// its NUL.
		reportCode = Integer.parseInt(ILinkMessage.truncateCString(new String(report, 0, CODE_LENGTH)));
		argument1 = ILinkMessage.truncateCString(new String(report, CODE_LENGTH, ARGUMENT1_LENGTH));
		argument2 = ILinkMessage.truncateCString(new String(report, CODE_LENGTH + ARGUMENT1_LENGTH, ARGUMENT2_LENGTH));
	}

	public int getReportCode() {
		return reportCode;
	}

	public String getArgument1() {
		return argument1;
	}

	public String getArgument2() {
		return argument2;
	}
}
