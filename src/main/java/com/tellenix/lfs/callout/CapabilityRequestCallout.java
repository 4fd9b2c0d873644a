/*
 * Contract for a callout that is invoked at a named stage with callout info and returns a response
 * or throws FlxException. The nested enum ties each stage to a REST path so an incoming path can
 * be mapped back to its stage.
 */
package com.tellenix.lfs.callout;

import com.tellenix.lm.FlxException;

import java.util.HashMap;
import java.util.Map;

public interface CapabilityRequestCallout {
    public enum WhenCalled {
        CHECK_ACCESS("/checkAccess"),
        FINALIZE_HOST("/finalizeHost"),
        FINALIZE_RESPONSE("/finalizeResponse");

        private String restMethodName;

        private static Map<String, WhenCalled> byName = new HashMap<String, WhenCalled>();

        static {
            for (WhenCalled item : WhenCalled.values()) {
                byName.put(item.restMethodName, item);
            }
        }

        WhenCalled(String restMethodName) {
            this.restMethodName = restMethodName;
        }

        public String getMethodName() {
            return restMethodName;
        }

        /**
         * Exact lookup in the map filled by the static block: "/checkAccess" gives CHECK_ACCESS,
         * while "checkAccess" without the slash, or any unlisted path, gives null.
         */
        public static WhenCalled findByMethodName(String restMethodName) {
            return byName.get(restMethodName);
        }
    }

    public CapabilityCalloutResponse invoke(WhenCalled when, CapabilityCalloutInfo info) throws FlxException;
}
