/*
 * Decides whether an HTTP response carries a binary record and turns binary responses that signal
 * failure into exceptions. The byte-array processBinaryResponse parses the body into a Record and
 * passes only its first property map to the map overload. That overload throws HttpException for
 * an error record, for a type other than the expected one, or for a capability record whose status
 * list is non-empty. Returning normally means the response was accepted.
 */
package com.tellenix.lm.tools.utils;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.tools.exceptions.HttpException;

import java.util.List;
import java.util.Optional;

import okhttp3.MediaType;

import retrofit2.Response;

public class RequestParser {

    /**
     * Checks if the response is binary or not
     */
    public static boolean isBinaryResponse(Response<Record.PropertyMap> response) {
        // Counts the response as binary if any Content-Type value is application/octet-stream,
        // ignoring case, and also when no Content-Type header is present at all; okhttp's
        // MediaType.get throws on a value it cannot parse.
        List<String> values = response.headers().values("Content-Type");

        for (String v : values) {
            MediaType mType = MediaType.get(v);
            if ("application".equalsIgnoreCase(mType.type())
                    && "octet-stream".equalsIgnoreCase(mType.subtype())) {
                return true;
            }
        }
        return values.isEmpty();
    }


    /**
     * Joins status items into one message, or returns empty when the list is null or has no items;
     * with two or more items each is preceded by a newline and four spaces, while a single item
     * appears bare.
     */
    public static Optional<String> statusListErrorMessage(final StatusList statusList) {
        if (statusList == null || statusList.size() <= 0) {
            return Optional.empty();
        }

        StringBuilder statusMessage = new StringBuilder();
        final boolean separate = statusList.size() > 1;
        for (StatusList.Item item : statusList.getAll()) {
            if (separate) {
                statusMessage.append("\n    ");
            }
            statusMessage.append(item.toString());
        }
        return Optional.of(statusMessage.toString());
    }

    private static Optional<String> capabilityErrorMessage(CapabilityResponseRecord cr) {
        final StatusList statusList = cr.getStatusList();
        return statusListErrorMessage(statusList);
    }

    private static Optional<String> capabilityErrorMessage(CapabilityRequestRecord cr) {
        final StatusList statusList = cr.getStatusList();
        return statusListErrorMessage(statusList);
    }

    public static void processBinaryResponse(Record.PropertyMap pmap, SharedConstants.PropMessageType expectedType) {
        // The error check runs before the expected-type check, so an error record raises even when
        // some other type was expected.
        if (pmap.isMessageType(SharedConstants.PropMessageType.ERROR)) {
            throw new HttpException(new ErrorRecord(pmap).toString());
        } else if (pmap.isMessageType(expectedType)) {

            // Only the two capability types are handled as expected types; any other matching type
            // still raises the Couldn't handle exception.
            if (pmap.isMessageType(SharedConstants.PropMessageType.SERVED_CAPABILITY_RESPONSE)) {
                final Optional<String> error = capabilityErrorMessage(new CapabilityResponseRecord(pmap));
                if (error.isPresent()) {
                    throw new HttpException(error.get());
                }
            } else if (pmap.isMessageType(SharedConstants.PropMessageType.CAPABILITY_REQUEST)) {
                final Optional<String> error = capabilityErrorMessage(new CapabilityRequestRecord(pmap));
                if (error.isPresent()) {
                    throw new HttpException(error.get());
                }
            } else {
                throw new HttpException("Couldn't handle: " + pmap);
            }

        } else {
            throw new HttpException("Unexpected response " + pmap);
        }
    }

    public static void processBinaryResponse(byte[] rBody, SharedConstants.PropMessageType expectedType) {
        // A null, empty, unparseable or record-less body each raises an HttpException with its own
        // message.
        if (rBody == null || rBody.length == 0) {
            throw new HttpException("Capability request failed: empty response.");
        }
        Record record = new Record();
        try {
            record.parseAll(rBody);
        } catch (Record.ParseException e) {
            throw new HttpException("Capability request failed: unable to parse content: " + e.getLocalizedMessage());
        }

        if (record.size() == 0) {
            throw new HttpException("Capability request failed: a capability response was expected, but nothing was found.");
        }

        Record.PropertyMap pmap = record.getProperties(0);
        processBinaryResponse(pmap, expectedType);
    }
}
