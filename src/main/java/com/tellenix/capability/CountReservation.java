/*
 * Ties a withheld count to one LicensedFeature: the constructor takes the count from the feature's
 * remaining total, and release gives it back. The nested classes are FlxException subclasses, each
 * passing a message key and an argument array to FlxException and implementing a public exception
 * interface, so they can be caught as that interface type.
 */
package com.tellenix.capability;

import com.tellenix.licensing.client.exceptions.IBadParameterException;
import com.tellenix.licensing.client.exceptions.IFeatureExpiredException;
import com.tellenix.licensing.client.exceptions.IFeatureHostIdMismatchException;
import com.tellenix.licensing.client.exceptions.IFeatureNotFoundException;
import com.tellenix.licensing.client.exceptions.IFeatureNotStartedException;
import com.tellenix.licensing.client.exceptions.IInsufficientCountException;
import com.tellenix.licensing.client.exceptions.IPublicLicensingException;
import com.tellenix.licensing.client.exceptions.IResponseStaleException;
import com.tellenix.licensing.client.exceptions.IVersionNotFoundException;
import com.tellenix.lm.FlxException;

/**
 * A count reservation record for a license feature.
 */
public class CountReservation {

    /**
     * The feature whose remaining count this reservation has lowered; it is the one restored on
     * release.
     */
    private LicensedFeature feature;
    
    /**
     * The amount currently withheld from the feature; zero once released.
     */
    private long count;
    
    /**
     * Takes no arguments; only the message key is passed.
     */
    static final class ResponseStaleException 
    extends FlxException
    implements IResponseStaleException {
        public ResponseStaleException(){
            super("flxClientErr.staleResponse");
        }
    }
    
    static final class FeatureNotFoundException 
    extends FlxException
    implements IFeatureNotFoundException {
        public FeatureNotFoundException(String feature){
            super("flxClientErr.noSuchFeature",
                new Object[]{feature});
        }
    }
    
    static final class FeatureExpiredException 
    extends FlxException
    implements IFeatureExpiredException {
        public FeatureExpiredException(String feature, String version){
            super("flxClientErr.featureExpired",
                new Object[]{feature, version});
        }
    }

    static final class FeatureNotStartedException 
    extends FlxException
    implements IFeatureNotStartedException {
        public FeatureNotStartedException(String feature, String version){
            super("flxClientErr.featureNotStarted",
                new Object[]{feature, version});
        }
    }

    static final class FeatureHostIdMismatchException 
    extends FlxException
    implements IFeatureHostIdMismatchException {
        public FeatureHostIdMismatchException(String feature, String version){
            super("flxClientErr.featureHostIdMismatch",
                new Object[]{feature, version});
        }
    }
    
    static final class InsufficientCountException 
    extends FlxException
    implements IInsufficientCountException {
        public InsufficientCountException(
            String feature, 
            String version, 
            long requested,
            long available){
            // Arguments go to the message in the order feature, version, requested, available; the
            // two longs are autoboxed into the Object array.
            super("flxClientErr.notEnoughCount",
                new Object[]{feature, version, requested, available});
        }
    }
    
    static final class VersionNotFoundException 
    extends FlxException
    implements IVersionNotFoundException {
        public VersionNotFoundException(String feature, String version){
            super("flxClientErr.versionTooHigh",
                new Object[]{feature, version});
        }
    }

    static final class BadParameterException 
    extends FlxException
    implements IBadParameterException {
        public BadParameterException(
            String paramName, 
            String paramType, 
            Object value){
            // Records the parameter's name, its expected type and the rejected value, in that
            // order.
            super("flxClientErr.badParameter",
                new Object[]{paramName, paramType, value});
        }
    }

    static final class UnsupportedException
    extends FlxException
    implements IPublicLicensingException {
        /**
         * Takes no arguments, like the stale-response exception.
         */
        public UnsupportedException(){
            super("flxClientErr.unsupported");
        }
    }
    
    /**
     * Create a new reservation for a feature.
     * This creates a specific feature reservation against a parent aggregate.
     * @param licenseAggregate The parent aggregate.
     * @param feature The feature to reserve.
     * @param count The count to reserve.
     */
    public CountReservation(
            LicenseAggregate licenseAggregate, 
            LicensedFeature feature, 
            long count) {
        // The count is taken at construction time, so creating a reservation is itself the act of
        // reserving. For example, a feature with remaining 10 reserved for 3 drops to 7.
        this.feature = feature;
        this.count = count;
        feature.consume(count);
    }
    
    /**
     * This runs an explicit release operation against a reservation which
     * restores consumed capacity to the parent feature. If the reservation
     * is released more than once, the reservation remains empty. 
     */
    public void release() {
        // Restoring and then zeroing makes release idempotent. Continuing the example, release
        // returns remaining from 7 to 10 and sets count to 0, so a second release adds 0 and
        // leaves 10.
        this.feature.restore(this.count);
        this.count = 0;
    }

}
