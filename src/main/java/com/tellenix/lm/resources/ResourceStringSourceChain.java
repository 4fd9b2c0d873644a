package com.tellenix.lm.resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ResourceStringSource implementation that chains together StringSource 
 * implementations, allowing customizations to be added in (and to the end of the chain).
 * Currently, this chain has only three nodes: the first is the most
 * customized, next is the application-customized (which takes priority over the defaults) 
 * and the last is the default resource bundle(s).
 */
public class ResourceStringSourceChain implements ResourceStringSource
{
	/**
	 * StringSource implementation that grabs strings from a ResourceBundle
	 */
	static final class BundleStringSource implements StringSource
	{
		/**
		 * Create a bundle source from a ResourceBundle  
		 * @param bundle
		 */
		public BundleStringSource(ResourceBundle bundle)
		{
			bundleCache.put(Locale.US, bundle);
		}
		
		/**
		 * Create a delayed-load bundle source from a bundle base name
		 * @param baseName
		 */
		public BundleStringSource(String baseName)
		{
			this.baseName = baseName;
		}
		
		/**
		 * Load the resource bundle.  If baseName was specified, the locale is used to determine
		 * the actual bundle file to load.  If baseName was not specified, a bundle for the
		 * strict "US" locale is assumed.
		 * @param locale
		 * @return
		 */
		private ResourceBundle loadBundle(final Locale locale)
		{
			ResourceBundle bundle;
			if ( baseName == null )
			{
				bundle = bundleCache.get(Locale.US);
			}
			else
			{
				if (bundleCache.containsKey(locale))
					bundle = bundleCache.get(locale);
				else
				{
					try { 
						bundle = ResourceBundle.getBundle(baseName, locale);
					} catch ( Throwable e ) {
						// loadBundle failed.
						System.err.println( "Unable to load resource bundle for " + baseName + ": " + e.getLocalizedMessage() );
						bundle = null;
					}
					bundleCache.put(locale, bundle);
				}
			}
			return bundle;
		}
		
		/* (non-Javadoc)
		 * @see com.tellenix.lm.resources.ResourceStringSourceChain.StringSource#getString(java.lang.String, java.util.Locale)
		 */
		public final String getString( final String key, final Locale locale )
		{
			ResourceBundle bundle = loadBundle(locale);

			try { 
				return bundle == null ? null : bundle.getString(key);
			}
			catch ( MissingResourceException mre )
			{ 
				return null; 
			}
		}
		
		/**
		 * Resource bundle basename.  If you use this field to identify the bundle.
		 */
		private String baseName;
		
		private Map<Locale, ResourceBundle> bundleCache = new HashMap<Locale, ResourceBundle>();
	}
	
	/** 
	 * Interface to which all resource sources must conform.  The parameters are the same
	 * as a ResourceBundle's getString.
	 */
	public static interface StringSource
	{
		public String getString(String key, Locale locale);
	}
	
	/**
	 * Create a resource string source with default parameters.
	 * @param keyPrefix  Required. Will be prepended to every resource key provided.
	 */
	public ResourceStringSourceChain( final String keyPrefix )
	{
		sourceLists.add(overrideSources);
		sourceLists.add(customSources);
		sourceLists.add(defaultSources);
		this.keyPrefix = keyPrefix == null ? "" : keyPrefix;
	}

	/**
	 * Create a resource string source with a specific bundle.
	 * @param bundleName The base name of the bundle with the keys that differ from the default
	 * @param keyPrefix  Required. Will be prepended to every resource key provided.
	 */
	public ResourceStringSourceChain( final String bundleName	, final String keyPrefix )
	{
		this(keyPrefix);
		addFirst( bundleName );
	}

	/**
	 * Create a resource string source with a specific bundle.
	 * @param keyPrefix  Required. Will be prepended to every resource key provided.
	 * @param bundle The bundle with the keys that differ from the default
	 */
	public ResourceStringSourceChain( final ResourceBundle bundle, final String keyPrefix )
	{
		this(keyPrefix);
		addFirst(bundle);
	}

	public ResourceStringSourceChain addOverride( final String bundleName )
	{
		return addOverride( new BundleStringSource(bundleName) );
	}
	
	public ResourceStringSourceChain addOverride( final ResourceBundle bundle )
	{
		return addOverride( new BundleStringSource(bundle) );
	}
	
	public ResourceStringSourceChain addOverride( final StringSource source )
	{
		return addSource(source, overrideSources, true);
	}
	
	public ResourceStringSourceChain addCustom( final String bundleName )
	{
		return addSource( new BundleStringSource(bundleName), customSources, true );
	}
	
	public ResourceStringSourceChain addCustom( final ResourceBundle bundle )
	{
		return addSource( new BundleStringSource(bundle), customSources, true );
	}
	
	public ResourceStringSourceChain addCustom( final StringSource source )
	{
		return addSource( source, customSources, true );
	}
	
	public ResourceStringSourceChain addFirst( final String bundleName )
	{
		return addFirst( new BundleStringSource(bundleName) );
	}
	
	public ResourceStringSourceChain addFirst( final ResourceBundle bundle )
	{
		return addFirst( new BundleStringSource(bundle) );
	}
	
	public ResourceStringSourceChain addFirst( final StringSource source )
	{
		return addSource( source, defaultSources, true );
	}
	
	public ResourceStringSourceChain addLast( final String bundleName )
	{
		return addLast( new BundleStringSource(bundleName) );
	}
	
	public ResourceStringSourceChain addLast( final ResourceBundle bundle )
	{
		return addLast( new BundleStringSource(bundle) );
	}
	
	public ResourceStringSourceChain addLast( final StringSource source )
	{
		return addSource( source, defaultSources, false );
	}
	
	private ResourceStringSourceChain addSource( final StringSource source, final LinkedList<StringSource> sourceList, final boolean first )
	{
		if ( first )
			sourceList.addFirst(source);
		else
			sourceList.addLast(source);
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.tellenix.lm.resources.ResourceStringSource#getResourceString(java.lang.String)
	 */
	public String getResourceString( final String key )
	{
		return this.getResourceString(key, Locale.getDefault());
	}

	/**
	 * Returns the key itself when no source holds a string for it.
	 */
	public String getResourceString( final String key, final Locale locale )
	{
		if ( key == null )
			return "null";
		String result = getResourceStringNull(key, locale);
		return result == null ? key : result;
	}
	
	/* (non-Javadoc)
	 * @see com.tellenix.lm.resources.ResourceStringSource#getResourceStringNull(java.lang.String)
	 */
	public String getResourceStringNull( final String key )
	{
		return this.getResourceStringNull(key, Locale.getDefault());
	}

	/**
	 * Looks the prefixed key up in the override, custom and default sources, in that order.
	 */
	public String getResourceStringNull( final String key, final Locale locale )
	{
		if ( key == null )
			return null;
		
		String fullKey = this.keyPrefix + key;
		String result = null;
		for ( LinkedList<StringSource> sourceList : sourceLists )
		{
			for ( StringSource source : sourceList )
			{
				if ( (result = source.getString(fullKey, locale)) != null )
				{
					return result;
				}
			}
		}
		return null;
	}
	
	private LinkedList<StringSource> defaultSources = new LinkedList<StringSource>();
	private LinkedList<StringSource> customSources = new LinkedList<StringSource>();
	private LinkedList<StringSource> overrideSources = new LinkedList<StringSource>();
	private LinkedList<LinkedList<StringSource>> sourceLists = new LinkedList<LinkedList<StringSource>>();
	
	private String keyPrefix;
}
