/*
 * Wraps one Jackson ObjectMapper, configured in the constructor, that reads and writes callout
 * JSON bodies and error bodies. Abstract-type mappings let declared abstract types or interfaces
 * deserialize to given concrete classes; unknown JSON properties are ignored and null fields are
 * left out when writing. Errors travel as a RestException carrying key, message and arguments,
 * which readException reads back into that bean.
 */
package com.tellenix.lfs.callout;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestHelper {
    private ObjectMapper om;

    public RestHelper(RestMapping<?>... mappings) {
        om = new ObjectMapper();
        SimpleModule module = new SimpleModule("RestHelper", Version.unknownVersion());
        // An explicit null varargs array is accepted and registers no mappings.
        if (mappings != null) {
            for (RestMapping mapping : mappings) {
                module.addAbstractTypeMapping(mapping.superType, mapping.subType);
            }
        }
        om.registerModule(module);
        // With this off, bodies carrying fields the target class lacks still deserialize instead
        // of failing.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // NON_NULL means an error built from a plain throwable is written without an arguments
        // field, since arguments stays null.
        om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public <T> T readValue (InputStream is, Class<T> type) throws IOException {
        return om.readValue(is, type);
    }

    public void writeValue (OutputStream os, Object value) throws IOException {
        om.writeValue(os, value);
    }

    public RestException readException (InputStream is) throws IOException {
        return om.readValue(is, RestException.class);
    }

    public void writeException (OutputStream os, Throwable t) throws IOException {
        om.writeValue(os, new RestException(t));
    }


    public static class RestException {
        private String key;
        private String message;
        private Object[] arguments;

        /** For reading an error back from JSON. */
        public RestException() {}

        /**
         * A FlxException keeps its own key and arguments; any other throwable uses its class name
         * as the key and has no arguments. Both take their message from ExceptionUtil.toString.
         */
        public RestException(Throwable t) {
            if (t instanceof FlxException) {
                FlxException ex = (FlxException)t;
                this.key = ex.getKey();
                this.arguments = ex.getArguments();
            } else {
                this.key = t.getClass().getName();
            }
            this.message = ExceptionUtil.toString(t);
        }

        public String getKey() {
            return key;
        }
        public String getMessage() {
            return message;
        }
        public Object[] getArguments() {
            return arguments;
        }
    }

    /**
     * Pairs a declared type with the concrete class Jackson should build for it; the generic bound
     * requires subType to be assignable to superType.
     */
    public static class RestMapping<T> {
        Class<T> superType;
        Class<? extends T> subType;
        public RestMapping(Class<T> superType, Class<? extends T> subType) {
            this.superType = superType;
            this.subType = subType;
        }
    }

}
