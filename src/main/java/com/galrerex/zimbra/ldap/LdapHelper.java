package com.galrerex.zimbra.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The LDAP connection of the reporter: a simple bind over JNDI, then subtree searches that
 * return every attribute of the entries found, the base entry included.
 */
public class LdapHelper {

	private final String url;
	private final String bindDn;
	private final String password;
	private DirContext context;

	public LdapHelper(String url, String bindDn, String password) {
		this.url = url;
		this.bindDn = bindDn;
		this.password = password;
	}

	/**
	 * Binds; a wrong URL, name or password throws here.
	 */
	public void connect() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.ldap.version", "3");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, bindDn);
		env.put(Context.SECURITY_CREDENTIALS, password);
		context = new InitialDirContext(env);
	}

	public void close() throws NamingException {
		context.close();
	}

	public NamingEnumeration<SearchResult> search(String baseDn, String filter) throws NamingException {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return context.search(baseDn, filter, controls);
	}
}
