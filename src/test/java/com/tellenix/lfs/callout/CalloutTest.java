package com.tellenix.lfs.callout;

import com.tellenix.lfs.callout.CapabilityRequestCallout.WhenCalled;
import com.tellenix.lm.FlxException;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class CalloutTest {

    @Test
    void requestResponseAndErrorRoundTripThroughRestHelper() throws Exception {
        RestHelper rest = new RestHelper();
        CapabilityCalloutInfo info = rest.readValue(new ByteArrayInputStream(
                "{\"hostId\":\"h1\",\"activationIds\":[\"A1\",\"A2\",\"A3\"],\"unknown\":true}".getBytes(StandardCharsets.UTF_8)),
                CapabilityCalloutInfo.class);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rest.writeValue(out, new CalloutExample().invoke(WhenCalled.FINALIZE_RESPONSE, info));
        CapabilityCalloutResponse response = rest.readValue(new ByteArrayInputStream(out.toByteArray()), CapabilityCalloutResponse.class);
        assertEquals(2, response.getAddOnActions().size());
        assertEquals("A2", response.getAddOnActions().get(1).getActivationId());
        assertFalse(out.toString(StandardCharsets.UTF_8).contains("null"), "nulls are left out");

        ByteArrayOutputStream error = new ByteArrayOutputStream();
        rest.writeException(error, new FlxException("flxErr.uuidBadLength", "h1"));
        RestHelper.RestException read = rest.readException(new ByteArrayInputStream(error.toByteArray()));
        assertEquals("flxErr.uuidBadLength", read.getKey());
        assertEquals("Bad UUID length: h1", read.getMessage());
    }

    @Test
    void hooksAreFoundByTheirRestPath() {
        assertEquals(WhenCalled.FINALIZE_HOST, WhenCalled.findByMethodName("/finalizeHost"));
        assertNull(WhenCalled.findByMethodName("finalizeHost"));
        assertNull(WhenCalled.findByMethodName(null));
    }
}
