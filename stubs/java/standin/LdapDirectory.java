// Stand-in for the Zimbra LDAP directory (not to be had here): UnboundID's in-memory directory
// server on a port of this machine, loaded from an LDIF, with a cn=config bind entry.
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * Usage: LdapDirectory [port [ldif-file [config-password]]], by default 10389,
 * stubs/ldap/zimbra.ldif and "secret".
 */
public class LdapDirectory {

    public static InMemoryDirectoryServer start(int port, String ldif, String password) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=com");
        config.addAdditionalBindCredentials("cn=config", password);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
                InetAddress.getLoopbackAddress(), port, null));
        // Zimbra's object classes are not in the standard schema.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, ldif);
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
        InMemoryDirectoryServer server = start(port, args.length > 1 ? args[1] : "stubs/ldap/zimbra.ldif",
                args.length > 2 ? args[2] : "secret");
        System.out.println("LDAP directory on ldap://127.0.0.1:" + server.getListenPort());
    }
}
