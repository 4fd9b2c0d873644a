package com.tellenix.lfs.callout;

import com.tellenix.lm.FlxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Example: plays the license server's part once. Reads a callout request (CapabilityCalloutInfo
 * JSON) from a file, or standard input with "-", calls this example's callout for the hook
 * named by its REST path, and writes the response JSON; then writes an error and reads it back.
 * <pre>CalloutExample request.json /finalizeResponse</pre>
 */
public class CalloutExample implements CapabilityRequestCallout {

    /** Adds an add-on action for each of the first two activation ids asked for. */
    @Override
    public CapabilityCalloutResponse invoke(WhenCalled when, CapabilityCalloutInfo info) throws FlxException {
        CapabilityCalloutResponse response = new CapabilityCalloutResponse();
        if (when == WhenCalled.FINALIZE_RESPONSE && info.getActivationIds() != null) {
            for (String id : info.getActivationIds().subList(0, Math.min(2, info.getActivationIds().size()))) {
                response.addAddOnActions(id).setSkipConfirmation(true);
            }
        }
        return response;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || WhenCalled.findByMethodName(args[1]) == null) {
            System.err.println("Usage: CalloutExample request.json|- /checkAccess|/finalizeHost|/finalizeResponse");
            System.exit(1);
        }
        RestHelper rest = new RestHelper();
        InputStream in = args[0].equals("-") ? System.in : new FileInputStream(args[0]);
        CapabilityCalloutInfo info = rest.readValue(in, CapabilityCalloutInfo.class);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        rest.writeValue(response, new CalloutExample().invoke(WhenCalled.findByMethodName(args[1]), info));
        System.out.println(response);

        ByteArrayOutputStream error = new ByteArrayOutputStream();
        rest.writeException(error, new FlxException("flxErr.uuidBadLength", info.getHostId()));
        System.out.println(error);
        RestHelper.RestException read = rest.readException(new ByteArrayInputStream(error.toByteArray()));
        System.out.println(read.getKey() + ": " + read.getMessage());
    }
}
