package com.galrerex.zimbra;

import com.galrerex.zimbra.identity.IdentityClientProd;
import com.galrerex.zimbra.ldap.LdapHelper;
import com.tellenix.licensing.client.ICapabilityRequestOptions;
import com.tellenix.licensing.client.ICapabilityResponseData;
import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.IResponseStatus;
import com.tellenix.licensing.client.LicensingFactory;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.net.Comm;

import java.util.List;

import javax.naming.NamingException;

/**
 * CLI-based tool to test the settings in a Zimbra system.
 * Arguments: LDAP Server URL, LDAP Server admin password, Server ID, Device ID.
 * Prints "SUCCESS" or an error message.
 */
public class TestSettings
{
    /**
     * The program exits with status 1 at the first failed check. "SUCCESS" means the LDAP bind
     * worked and the capability exchange raised no error.
     */
    public static void main(String[] argv)
    {
        String ldapServer = "";
        String ldapPassword = "";
        String serverId = "";
        String deviceId = "";
        
        if (argv.length != 4)
        {
            System.err.println(" USAGE: com.galrerex.zimbra.TestSettings <LDAP_SERVER_URL> <LDAP_PASSWORD> <SERVER_ID> <DEVICE_ID>");
            return;
        }
        else
        {
            ldapServer = argv[0];
            // Only the password is trimmed; the other arguments are used exactly as given.
            ldapPassword = argv[1].trim();
            serverId = argv[2];
            deviceId = argv[3];
        }

        /* Check LDAP settings */
        try
        {
            // This always binds as cn=config, so the password must belong to that entry.
            ldapConnect(ldapServer, "cn=config", ldapPassword);
        }
        catch (NamingException e)
        {
            System.err.println("ERROR: Invalid LDAP settings:");
            System.exit(1);
        }

        /* Get the license */
        try
    	{
    		ILicensing licensing = LicensingFactory.getLicensing(IdentityClientProd.IDENTITY_DATA);// returns client licensing 
    		ILicenseManager lm = licensing.getLicenseManager();

    		// Create some host info to be sent to the license server, if needed.
    		
    		lm.setHostId(SharedConstants.HostIdType.STRING, deviceId);

    		// Create and set capability request options as needed.
            // In particular, you must set a request operation.
            
    		ICapabilityRequestOptions reqOption = lm.createCapabilityRequestOptions();
    		reqOption.setRequestOperation(SharedConstants.RequestOperation.REQUEST); //request entitlements from the server
    		reqOption.forceResponse(); //always create a response-set (even if there is an updateToken in the trusted storage)

    		// Create the data request.
            // Ask the license manager to 
            // generate a capability request.
    		byte[] requestData = null;
    		try{
    			requestData = lm.generateCapabilityRequest(reqOption);
    		}
    		catch (Exception e)	{
    			System.err.println("Problem generating request:\n    " + e.getLocalizedMessage());
    			System.exit(1);
    		}

    		// Send the request data to the capability
            // endpoint, and receive the response data.

    		// The server address is a setting; by default the compliance service.
    		String capabilityEndPoint = System.getProperty("compliance.url", "https://compliance.service.example")
    				+ "/instances/" + serverId + "/desiredFeatures";
            
    		byte[] responseData = null;
    		// A transport failure throws FlxException, which the outer catch reports as invalid
    		// settings.
    		responseData = talkToServer(requestData, capabilityEndPoint);

            // Process the capability response
    		// If the customer ID or serial is invalid or not recognized,
            // an exception will be thrown and it will display a message
            // to the user

    		if (responseData != null && responseData.length > 0)
            {
                // A null or empty response skips processing and still ends in "SUCCESS".
                try
                {
        		    lm.processCapabilityResponse(responseData);
                }
                catch(Exception e)
                {
                    System.err.println("ERROR: System settings are not valid. Please check the Customer ID provided to you from your Zimbra sales representative. \nIssue: " + e.getLocalizedMessage());
                    System.exit(1);
                }
            }
        }
        catch (FlxException e)
    	{
        	System.err.println("ERROR: System settings are not valid. Please check the Customer ID provided to you from your Zimbra sales representative. \nIssue: " + e.getLocalizedMessage());
            System.exit(1);
        }

        System.out.println("SUCCESS");        
    }
    
    /* Attempt to connect to LDAP */
    private static void ldapConnect(String url, String cn, String pwd) throws NamingException
    {
        // Connecting performs the simple bind, so a wrong URL or password throws here. The
        // connection is closed at once because only the bind is being tested.
        LdapHelper ldap = new LdapHelper(url, cn, pwd);
        ldap.connect();
        ldap.close();
    }
    
	/**
	 * Talk to server. This makes an actual connection to the server specified by
	 * the given URL.
	 */
	private static byte[] talkToServer(byte[] request, String uri) throws FlxException
	{
		byte[] response = null;

		// Use Comm to connect to server.
		
		Comm conn = Comm.getHttpInstance(uri);

		// Send the binary data.
		
		response = conn.sendBinaryMessage(request);
		return response;
	}
	
	
	/**
	 * Process response.
	 */
	@SuppressWarnings("unchecked")
	private void processResponse(ILicenseManager lm, byte[] responseData)
	throws FlxException {

		// Process the response, updating the trusted
		// storage. If there is an error in the response, it might be
		// an exception or stored information (e.g. error code) in the response data object.
		ICapabilityResponseData crd = lm.processCapabilityResponse(responseData);

		// Without a response data object there is nothing more to report.
		if (crd == null) return;

		// If the agent didn't like something being returned, provide a response status
		// in place of the full feature set.
		List<IResponseStatus> statusList = crd.getResponseStatus();
		if (statusList.size() > 0) {
			// Display the response status.
			System.out.println("Response contains status items:");
			for (IResponseStatus status : statusList) {
				// Public statuses are shown by their enum name; any other category is shown by its
				// numeric code.
				if (status.getCategory() == SharedConstants.PropStatusCategory.PUBLIC) {
					System.out.println("    " + StringUtil.fromEnum(status.getStatus()) + ": " + status.getDetails());
				} else {
					System.out.println("    System error " + status.getCode() + ": " + status.getDetails());
				}
			}
		}

		// Get the feature set.
		List<IFeature> features = lm.getFeaturesFromTrustedStorage(false);

		// An empty feature list in trusted storage is reported as a message, not thrown.
		if (features.size() == 0) {
			System.out.println("Response contains no valid features.");
		}
	}	

}
