package com.tellenix.lm.resources;

import java.util.ResourceBundle;

/**
 * This will allow you to retrieve your strings from 
 * a number of resource files.
 */
public final class Resources
{    
    /** base string resource bundle */
    private static ResourceBundle baseBundle =
        ResourceBundle.getBundle("com.tellenix.lm.BaseResources");
    
    /** shared string resource bundle */
    private static ResourceBundle sharedBundle =
        ResourceBundle.getBundle("com.tellenix.lm.SharedResources");
    
    /** signer string resource bundle */
    private static ResourceBundle signerBundle =
        ResourceBundle.getBundle("com.tellenix.lm.signer.SignerResources");
    
    /** allow for custom strings */
    private static ResourceBundle customBundle =
        ResourceBundle.getBundle("com.tellenix.lm.CustomResources");

    private static ResourceStringSourceChain source;
    
    static
    {
        source = new ResourceStringSourceChain( baseBundle, "" );
        source.addFirst(customBundle); // custom searched first
        source.addLast(sharedBundle);
        source.addLast(signerBundle);
    }
    
    /**
     * Retreive the ResourceStringSourceChain with
     * all the needed bundles in order.
     * @return source
     */
    public static ResourceStringSourceChain getResourceStringSource()
    {
        return source;
    }
    
    /**
     * Use ResourceStringSourceChain to find key.
     * @param key
     * @return result
     */
    public static String getString( String key )
    {
        return source.getResourceString( key );
    }
    
    /**
     * Use ResourceStringSourceChain to find key or return null.
     * @param key
     * @return result
     */
    public static String getStringNull( String key )
    {
        return source.getResourceStringNull( key );
    }

    /**
     * Adds a bundle, by name, to the end of the search chain.
     */
    public static void addLast( String bundleName )
    {
        source.addLast( bundleName );
    }
}
