package com.dravefen.ILinkAPI.jms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Class for managing trace messages for the ILAPI.  Appends timestamped trace 
 * messages.  Forms a string with all messages for user output later.
 * 
 * This class is not thread safe.
 */
public class ILTrace {
	private String msg = new String("\n-- ILAPI FUNCTION TRACE --\n");
    public String getTraceMessage() { return this.msg; };
    
    private String currentHeader = "";
    private String baseFunctionName = "";
    
    private DateFormat formatter;
    private Calendar calendar;
    private long now = 0;
    
    private void prepareHeader() {
    	now = System.currentTimeMillis();
    	calendar.setTimeInMillis(now);
    	currentHeader = new StringBuffer().append("["    )
    			                            .append(formatter.format(calendar.getTime()))
    			                            .append(" "    )
    			                            .append(baseFunctionName)
    			                            .append("] "   ).toString();
    }
    
    /**
     * Initialize the trace message.  Forms the base of most later messages.
     * @param baseFunctionName. Should be the function this class was declared in
     */
    public ILTrace(String baseFunctionName) {
    	formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    	calendar  = Calendar.getInstance();
    	this.baseFunctionName = baseFunctionName;
    }
    
    /**
     * Append a message to the trace.
     * @param functionName. If non-null, appended to the header
     * @param content. Followed by newline.
     */
    public void append(String functionName, String content) {
    	prepareHeader();
    	if (functionName != null) {
    		currentHeader = new StringBuffer().append(currentHeader)
    				                                        .append( functionName)
    				                                        .append( ": "       ).toString();
    	}
    	msg = new StringBuffer().append(msg)
    		       	               .append(currentHeader)
    		       	               .append(content)
    	                           .append( "\n"    ).toString();
    }
    
    /**
     * Mark the trace succeeded. 
     */
    public void succeed() {
    	msg = new StringBuffer().append(msg)
    	           .append(currentHeader)
    	           .append("Processed.\n").toString();
    }
    
    /**
     * Mark the trace as fail.
     */
    public void failure() {
    	msg = new StringBuffer().append(msg)
                                .append(currentHeader)
                                .append("Caught exception.\n").toString();
    }
}
