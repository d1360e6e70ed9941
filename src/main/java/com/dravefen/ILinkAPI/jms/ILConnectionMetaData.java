package com.dravefen.ILinkAPI.jms;

import java.util.Enumeration;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

/**
 * A ILConnectionMetaData provides information describing the Connection.
 */
public class ILConnectionMetaData implements ConnectionMetaData {
    ////////////////////////////////////////////////////////////////////////////////////////
    // Field Variables
    ////////////////////////////////////////////////////////////////////////////////////////
    private int     mJMSMajorVersion        = 5;
    private int     mJMSMinorVersion        = 2;
    /**
     * Field initializers run in declaration order, so the major and minor fields must stay above
     * this line. The string ends with "5.2".
     */
    private String  mJMSVersion             = "Midas Integration Link JMS API " + mJMSMajorVersion + "." + mJMSMinorVersion;
                            
    private String  mJMSProviderName         = "Midas Integration Link";
    private int     mProviderMajorVersion   = 5;
    private int     mProviderMinorVersion   = 2;
    /**
     * Gives "5.2".
     */
    private String  mProviderVersion        = "" + mProviderMajorVersion + "." + mProviderMinorVersion;

    /**
     * Get the JMS Version
     */
    public String getJMSVersion() throws JMSException{
        return mJMSVersion;
    }

    /**
     * Get the JMS major version number
     */
    public int getJMSMajorVersion() throws JMSException{
        return mJMSMajorVersion;
    }

    /**
     * Get the JMS minor version number
     */
    public int getJMSMinorVersion() throws JMSException{
        return mJMSMinorVersion;
    }

    /**
     * Get the JMS provider name
     */
    public String getJMSProviderName() throws JMSException{
        return mJMSProviderName;
    }

    /**
     * Get the  provider version
     */
    public String getProviderVersion() throws JMSException{
        return mProviderVersion;
    }

    /**
     * Get the provider major version number
     */
    public int getProviderMajorVersion() throws JMSException{
        return mProviderMajorVersion;
    }

    /**
     * Get the provider minor version number
     */
    public int getProviderMinorVersion() throws JMSException{
        return mProviderMinorVersion;
    }

    /**
     * Get an Enumeration collection of JMSX property names
     */
    public Enumeration getJMSXPropertyNames() throws JMSException{
        // Returns null rather than an empty Enumeration, so callers must check for null.
        return null;
    }

} // End of ILConnectionMetaData class
