package com.dravefen.ILinkAPI.jms.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * JMS Provider resource bundle wrapper class.
 * handles the details of handling missing resource bundles and resource properties.
 */
public class JmsResourceBundle {   

    /**
     * single JmsResourceBundleManager used to cache ResourceBundles
     */
    private static JmsResourceBundleManager bundleManager =
        JmsResourceBundleManager.getInstance();
    
    /**
     * Saves the name of encapsulated resource bundle
     */
    private String resourceName = null;
    
    /**
     * Saves the encapsulated resource bundle
     */
    private ResourceBundle resource = null;

    /**
     * Creates an new ResourceBundle for the given resourceName.
     * this is an internal constructor not meant for external use.  it is package-private
     * so that the JmsResourceBundleManager class can access it.
     * 
     * @param resourceName - the name of the ResourceBundle to be encapsulated by this object.
     */    
    JmsResourceBundle (String resourceName) {
        // The name is stored before lookup so getString can name a bundle that is missing.
        try {
            this.resourceName = resourceName;
            this.resource = ResourceBundle.getBundle(resourceName);
        }
        catch (MissingResourceException mre) {
          // A missing bundle leaves resource null; callers get an error text instead of an
          // exception.
          ;
        }
    }
    
    /**
     * Returns the JmsResourceBundle for the given resourceName from the
     * bundle manager's cache.
     * 
     * @param resourceName - the name of the ResourceBundle to be encapsulated.
     */    
    public static JmsResourceBundle getBundle(String resourceName) {
        // The constructor is package-private, so outside code obtains instances only through this
        // method.
        return bundleManager.getBundle(resourceName);
    }

    /**
     * Retrieves the String value of the key provided as the argument from this ResourceBundle
     * If a value cannot be found for the given key, the defaultValue is returned.
     * If the resource bundle itself is missing, a message saying so is returned.
     * 
     * @param key - the key for which to retrieve the String value.
     * @param defaultValue - the defaultValue for the given key.
     * @return key - the string value categorized by the key, or the defaultValue provided if no
     * such key exists in the resource bundle.
     */    
    public String getString(String key, String defaultValue) {
        String returnValue = null;
        // When the bundle is missing, this text is returned even if a defaultValue was given. The
        // default covers only a missing key.
        if (resource == null) {
            returnValue = "unable to locate resource bundle: " + this.resourceName;
        }
        else {
            try {
                // A null key throws NullPointerException, and a non-String value throws
                // ClassCastException; neither is caught here.
                returnValue = resource.getString(key);
            }
            catch (MissingResourceException mre) {
                returnValue = defaultValue;
            }
        }
        return returnValue;
    }

    /**
     * Retrieves the String value of the key provided as the argument from this ResourceBundle.
     * If a value cannot be found for the given key, a message indicating that the key is missing
     * will be returned.
     * 
     * @param key - the key for which to retrieve the String value.
     * @return key - the string value categorized by the key, or a constructed value indicating that
     * the key can not be found.
     */    
    public String getString(String key) {
        // The fallback text is never null, and neither is a found value, so this overload never
        // returns null.
        return getString(key, "unable to find localized string for key: " + key);
    }

}
