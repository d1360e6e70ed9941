/*
 * Loads JMS settings once into a shared instance and layers three sources. The base layer is a
 * default file read from the system class path. Above it sits a user file, named by the
 * jms.properties system property or else ".jms.properties" in the user's home directory. JVM
 * system properties are copied over the top. Lookups fall back through these layers by Properties
 * default chains, so a key set in a higher layer hides the same key below it.
 */
package com.dravefen.ILinkAPI.jms.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class JMSProperties {
    private static final String JMS_PROPERTY_NAME = "jms.properties";
    private static final String DEFAULT_USER_PROPERTY_FILETAIL = "/.jms.properties";
    private static final String DEFAULT_JMS_SYSTEM_PROPERTY_FILE = "com/sun/jms/util/jms.properties";
    
    public static final String CLIENT_TRANSPORT_PREFERENCE =
            "com.sun.jms.client.transport_preference";
    public static final String CLIENT_APP_NAME = "com.sun.jms.client.AppName";
    public static final String JRMP_TRANSPORT = "JRMP";
    public static final String IIOP_TRANSPORT = "IIOP";
    
    public static final String CLIENT_REAPER_INTERVAL =
            "com.sun.jms.service.client_reaper_interval";

    public static final String MAX_REDELIVERY_ATTEMPTS =
            "com.sun.jms.service.max_redelivery_attempts";
    
    // interval in minutes for message delivery waiter thread to wake up
    public static final String WAITER_TIMEOUT_INTERVAL =
        "com.sun.jms.service.waiter_timeout_interval";
    

    /**
     * Built on the first getInstance call and reused by every later call.
     */
    private static JMSProperties instance = null;
    private Properties props;

    private JMSProperties() {
        String propertyFileName = System.getProperty("user.home") +
        DEFAULT_USER_PROPERTY_FILETAIL;

        
        // User-file values sit above the class-path defaults, which answer only the keys the user
        // file lacks.
        Properties tempProps = new Properties(defaultProperties());
        try {
            // When the jms.properties system property is set, its value replaces the
            // home-directory path, so -Djms.properties=/tmp/a.properties loads that file instead.
            propertyFileName = System.getProperty(JMS_PROPERTY_NAME, propertyFileName);
            InputStream is = new FileInputStream(propertyFileName);
            try {
                tempProps.load(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            // A missing or unreadable user property file is ignored.
        }

        // Wrapping tempProps leaves props empty at first, so the system properties copied into it
        // override both files.
        this.props = new Properties(tempProps);

        // System properties override values from the property files.
        AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    Properties sysProps = systemProperties();

                    Enumeration keys = sysProps.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        props.put(key,sysProps.getProperty(key));
                    }
                    return null;
                }
            });

    }

    public static JMSProperties getInstance() {
        if (instance == null) {
            instance = new JMSProperties();
        }

        return instance;
    }

    public String getProperty(String propertyName) {
        return props.getProperty(propertyName);
    }

    public String getProperty(String propertyName, String def) {
        return props.getProperty(propertyName, def);
    }

    private Properties defaultProperties() {
        // Default JMS provider property file
        Properties defaultProps = new Properties();
        try {
            InputStream is = ClassLoader.getSystemResourceAsStream(DEFAULT_JMS_SYSTEM_PROPERTY_FILE);
            defaultProps.load(is);
            is.close();
        } catch (Exception e) {
            // When the resource is absent, getSystemResourceAsStream returns null and load throws,
            // so the defaults stay empty and only this message is printed.
            System.err.println("Ignoring "+  DEFAULT_JMS_SYSTEM_PROPERTY_FILE + " due to exception " + e.toString());
        }

        return defaultProps;
    }

    private Properties systemProperties() {
        return (Properties) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperties();
            }
        });
    }

    /**
     * Get a specific subset of the JMS properties.
     * @return An Iterator containing the JMS property names as <code>String</code>.
     */
    public Iterator getPropertyNamesStartingWith(String prefix) {
        List lst = new LinkedList();

        // propertyNames also walks the default chain, so names from all three layers are matched.
        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String propertyName = (String) e.nextElement();
            if (propertyName.startsWith(prefix)) {
                lst.add(propertyName);
            }
        }

        // If no name matches the prefix, the iterator is empty.
        return lst.iterator();
    }

    public int getWaiterTimeoutInterval() {
        int timeoutInterval = 0;
        String timeoutProp = getProperty(WAITER_TIMEOUT_INTERVAL);
        if (timeoutProp != null) {
            try {
                // Converts minutes to milliseconds, so "5" gives 1000 * 60 * 5 = 300000. An absent
                // or non-numeric value leaves 0.
                timeoutInterval = 1000 * 60 * Integer.valueOf(timeoutProp).intValue();
            } catch (NumberFormatException e) {
                // an invalid value keeps the default of 0
            }
        }
        return timeoutInterval;
    }

}
