package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example of an embedding application: gets licensing from a client identity file, sets a host
 * id, and writes a capability request asking for two features.
 * <pre>LicensingExample identity-file request-file</pre>
 */
public class LicensingExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: LicensingExample identity-file request-file");
            System.exit(1);
        }
        ILicensing licensing;
        try {
            licensing = LicensingFactory.getLicensing(Files.readAllBytes(Paths.get(args[0])));
        } catch (FlxException e) {
            System.err.println("Unable to start licensing: " + e.getMessage());
            System.exit(1);
            return;
        }
        ILicenseManager manager = licensing.getLicenseManager();
        manager.setHostId(SharedConstants.HostIdType.ETHERNET, "0A0B0C0D0E0F");
        ICapabilityRequestOptions options = manager.createCapabilityRequestOptions();
        options.addDesiredFeature("f1", "1.0", 2);
        options.addDesiredFeature("f2", "2.0", 1);
        Files.write(Paths.get(args[1]), manager.generateCapabilityRequest(options));
        licensing.close();
        System.out.println("Capability request written to " + args[1]);
    }
}
