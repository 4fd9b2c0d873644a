package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * License manager client entry point.
 */
public interface ILicenseManager {

    /**
     * Add trusted storage as source of feature information.
     */
    void addTrustedStorageLicenseSource() throws FlxException;

    /**
     * Add trusted storage as source of feature information and import a capability response.
     * 
     * @param capabilityResponse UTF-8 encoded capability response
     * @return information about imported content
     */
    ICapabilityResponseData addTrustedStorageLicenseSource(byte[] capabilityResponse)
            throws FlxException;

    /**
     * Process a capability response.
     * 
     * @param capabilityResponse UTF-8 encoded capability response
     * @return information about imported content
     */
    ICapabilityResponseData processCapabilityResponse(byte[] capabilityResponse)
            throws FlxException;

    /**
     * Add trusted storage as source of feature information and import a capability response.
     * 
     * @param capabilityResponse path of a file holding a capability response
     * @return information about imported content
     */
    ICapabilityResponseData addTrustedStorageLicenseSource(String capabilityResponse)
            throws FlxException;

    /**
     * Process a capability response.
     * 
     * @param capabilityResponse path of a file holding a capability response
     * @return information about imported content
     */
    ICapabilityResponseData processCapabilityResponse(String capabilityResponse)
            throws FlxException;

    /**
     * Add trusted storage as source of feature information and import a capability response.
     * 
     * @param capabilityResponse UTF-8 encoded capability response
     * @return information about imported content
     */
    ICapabilityResponseData addTrustedStorageLicenseSource(InputStream capabilityResponse)
            throws FlxException;

    /**
     * Process a capability response.
     * 
     * @param capabilityResponse UTF-8 encoded capability response
     * @return information about imported content
     */
    ICapabilityResponseData processCapabilityResponse(InputStream capabilityResponse)
            throws FlxException;

    /**
     * Add trial license as source of feature information.
     */
    void addTrialLicenseSource() throws FlxException;

    /**
     * Add trial license as source of feature information.
     * 
     * @param protectedTrialLicense UTF-8 encoded trial licenses
     */
    void addTrialLicenseSource(byte[] protectedTrialLicense) throws FlxException;

    /**
     * Process trial licenses.
     * 
     * @param protectedTrialLicense UTF-8 encoded trial licenses
     */
    void processTrial(byte[] protectedTrialLicense) throws FlxException;

    /**
     * Add trial license as source of feature information.
     * 
     * @param protectedTrialLicense UTF-8 encoded trial licenses
     */
    void addTrialLicenseSource(String protectedTrialLicense) throws FlxException;

    /**
     * Process trial licenses.
     * 
     * @param protectedTrialLicense UTF-8 encoded trial licenses
     */
    void processTrial(String protectedTrialLicense) throws FlxException;

    /**
     * Add trial license as source of feature information.
     * 
     * @param protectedTrialLicense UTF-8 encoded trial licenses
     */
    void addTrialLicenseSource(InputStream protectedTrialLicense) throws FlxException;

    /**
     * Process trial licenses.
     * 
     * @param protectedTrialLicense UTF-8 encoded trial licenses
     */
    void processTrial(InputStream protectedTrialLicense) throws FlxException;

    /**
     * Add buffer as a source of license information.
     * 
     * @param fulfillment UTF-8 encoded fulfillment
     */
    void addBufferLicenseSource(byte[] fulfillment) throws FlxException;

    /**
     * Add buffer as a source of license information.
     * 
     * @param fulfillment UTF-8 encoded fulfillment
     */
    void addBufferLicenseSource(String fulfillment) throws FlxException;

    /**
     * Add buffer as a source of license information.
     * 
     * @param fulfillment UTF-8 encoded fulfillment
     */
    void addBufferLicenseSource(InputStream fulfillment) throws FlxException;

    /**
     * Add specified file as a source of license information.
     * 
     * @param fulfillmentFile UTF-8 file name
     */
    void addCertificateLicenseSource(String fulfillmentFile) throws FlxException;

    /**
     * Add certificate stream as a source of license information.
     * 
     * @param fulfillment UTF-8 encoded fulfillment
     */
    void addCertificateLicenseSource(InputStream fulfillment) throws FlxException;

    /**
     * Load feature information from trusted storage.
     * 
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromTrustedStorage(boolean syncRevocation) throws FlxException;

    /**
     * Load feature information from trial licenses.
     * 
     * @return list of features
     */
    List<IFeature> getFeaturesFromTrials() throws FlxException;

    /**
     * Load feature information from buffer.
     * 
     * @param fulfillmentBuffer UTF-8 encoded fulfillment
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromBuffer(byte[] fulfillmentBuffer, boolean syncRevocation)
            throws FlxException;

    /**
     * Load feature information from buffer.
     * 
     * @param fulfillmentBuffer UTF-8 encoded fulfillment
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromBuffer(String fulfillmentBuffer, boolean syncRevocation)
            throws FlxException;

    /**
     * Load feature information from buffer.
     * 
     * @param fulfillmentBuffer UTF-8 encoded fulfillment
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromBuffer(InputStream fulfillmentBuffer, boolean syncRevocation)
            throws FlxException;

    /**
     * Load feature information from certificate.
     * 
     * @param fulfillmentCertificateFile UTF-8 fulfillment file name
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromCertificate(String fulfillmentCertificateFile,
            boolean syncRevocation) throws FlxException;

    /**
     * Load feature information from certificate.
     * 
     * @param fulfillment stream of bytes with UTF-8 fulfillment
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromCertificate(InputStream fulfillment, boolean syncRevocation)
            throws FlxException;

    /**
     * Load feature information from short code.
     * 
     * @param syncRevocation false - use CACHED revocation data, true - synchronize
     * @return list of features
     */
    List<IFeature> getFeaturesFromShortCode(boolean syncRevocation) throws FlxException;

    /**
     * Acquire a feature.
     * 
     * @param featureName Feature name
     * @param featureVersion Feature version
     * @param quantity Number of tokens to acquire
     * @return acquired license
     */
    ILicense acquire(String featureName, String featureVersion, long quantity) throws FlxException;

    /**
     * Determine the number of tokens available to acquire.
     * 
     * @param featureName Feature name
     * @param featureVersion Feature version
     * @return number of tokens available
     */
    long availableAcquireCount(String featureName, String featureVersion) throws FlxException;

    /**
     * Release previously acquired license.
     */
    void release(ILicense license) throws FlxException;

    /**
     * Get list of acquired licenses.
     * 
     * @return list of licenses
     */
    List<ILicense> getLicenses();

    /**
     * Get acquired licenses for the particular feature name.
     * 
     * @param featureName Feature name to filter by
     * @return list of acquired licenses
     */
    List<ILicense> getLicenses(String featureName);

    /**
     * Set the device name.
     *
     * @param deviceName string to be used as new device name
     */
    void setDeviceName(String deviceName) throws FlxException;

    /**
     * Set the host name.
     *
     * @param hostName string to be used as new host name
     */
    void setHostName(String hostName) throws FlxException;

    /**
     * Set the device type.
     *
     * @param deviceType string to be used as new device type
     */
    void setDeviceType(String deviceType) throws FlxException;

    /**
     * Set the host type.
     *
     * @param hostType string to be used as new host type
     */
    void setHostType(String hostType) throws FlxException;

    /**
     * Create a capability request options object.
     * 
     * @return capability request options
     */
    ICapabilityRequestOptions createCapabilityRequestOptions();

    /**
     * Generate a capability request.
     *
     * @param requestOptions Capability request options constructed by createCapabilityRequestOptions().
     * @return Capability request as UTF-8 encoded byte array
     * @see #createCapabilityRequestOptions()
     */
    byte[] generateCapabilityRequest(ICapabilityRequestOptions requestOptions) throws FlxException;

    /**
     * Create an information message options object.
     * 
     * @return information message options object
     */
    IInformationMessageOptions createInformationMessageOptions();

    /**
     * Generate information message.
     * 
     * @param messageOptions Information message options returned by
     *        createInformationMessageOptions
     * @return Information message as UTF-8 encoded byte array.
     */
    byte[] generateInformationMessage(IInformationMessageOptions messageOptions)
            throws FlxException;

    /**
     * Check whether the given trial is loaded.
     * 
     * @param temptrDat contents of the trial file
     * @return trial information, or null
     */
    Long trialIsLoaded(byte[] temptrDat) throws FlxException;

    /**
     * Get information about contents of a capability response.
     * 
     * @param response path of a file holding a capability response
     * @return contents of the capability response
     */
    ICapabilityResponseData getResponseDetails(String response) throws FlxException;

    /**
     * Get information about contents of a capability response.
     * 
     * @param response UTF-8 encoded capability response
     * @return contents of the capability response
     */
    ICapabilityResponseData getResponseDetails(byte[] response) throws FlxException;

    /**
     * Enable time windback detection.
     *
     * @param windbackInterval Time windback detection interval
     * @param windbackGranularity Unit of time for windback detection interval
     *
     * @see #disableWindbackDetection()
     * @see #windbackDetected()
     */
    void enableWindbackDetection(int windbackInterval, int windbackGranularity)
            throws FlxException;

    /**
     * Disable time windback detection.
     *
     * @see #enableWindbackDetection(int, int)
     * @see #windbackDetected()
     */
    void disableWindbackDetection() throws FlxException;

    /**
     * Check if time windback has been detected.
     *
     * @return <code>true</code> if time windback was detected, otherwise <code>false</code>.
     *
     * @see #disableWindbackDetection()
     * @see #enableWindbackDetection(int, int)
     */
    boolean windbackDetected() throws FlxException;

    /**
     * Get the number of seconds since the last server update.
     *
     * @return the number of seconds since the last server update time.
     */
    long getSecondsSinceLastServerUpdate() throws FlxException;

    /**
     * Get the number of seconds until the next server update.
     *
     * @return the number of seconds until the next server update time.
     */
    long getSecondsUntilNextServerUpdate() throws FlxException;

    /**
     * Get the vendor dictionary.
     *
     * @return vendor dictionary
     */
    Map<String, Object> getVendorDictionary() throws FlxException;

    /**
     * Get the message type of the provided message.
     *
     * @param responseBuffer message as UTF-8 encoded byte array
     *
     * @return message type
     */
    SharedConstants.MessageType getMessageType(byte[] responseBuffer) throws FlxException;

    /**
     * Get uuid.
     *
     * @return uuid
     */
    byte[] getUuid() throws FlxException;

    /**
     * Get the correlation ID.
     */
    String getCorrelationId() throws FlxException;

    /**
     * Enable or disable virtual machine detection.
     *
     * @param active <code>true</code> enables detection, <code>false</code> disables it.
     */
    void enableVirtualMachineDetection(boolean active) throws FlxException;

    /**
     * Get host IDs.
     *
     * @return map of host ID types to host IDs.
     *
     * @see #setHostId(SharedConstants.HostIdType, String)
     * @see #addHostId(SharedConstants.HostIdType, String)
     */
    Map<SharedConstants.HostIdType, List<String>> getHostIds() throws FlxException;

    /**
     * Set local host ID.
     *
     * @param hostIdType host ID type
     * @param customValue host ID value
     *
     * @see #addHostId(SharedConstants.HostIdType, String)
     */
    void setHostId(SharedConstants.HostIdType hostIdType, String customValue) throws FlxException;

    /**
     * Add local host ID.
     *
     * @param hostIdType host ID type
     * @param customValue host ID value
     *
     * @see #setHostId(SharedConstants.HostIdType, String)
     */
    void addHostId(SharedConstants.HostIdType hostIdType, String customValue) throws FlxException;

    /**
     * Get detected machine type.
     *
     * @return machine type.
     */
    SharedConstants.MachineType getMachineType() throws FlxException;

    /**
     * Get virtual machine information.
     *
     * @return a map of virtual machine info as key-value pairs.
     *
     * @see #getMachineType()
     */
    Map<String, Object> getVirtualMachineInfo() throws FlxException;

    /**
     * Create an instance of a short code environment.
     *
     * @return short code environment
     */
    IShortCodeEnvironment createShortCodeEnvironment() throws FlxException;

    /**
     * Create an instance of a license template.
     *
     * @param ltpItemBuffer license template buffer.
     *
     * @return a license template.
     */
    ILicenseTemplate createLicenseTemplate(byte[] ltpItemBuffer) throws FlxException;

    /**
     * Create an instance of a license template.
     *
     * @param ltpItemBufferStream license template stream.
     *
     * @return a license template.
     */
    ILicenseTemplate createLicenseTemplate(InputStream ltpItemBufferStream) throws FlxException;

    /**
     * Create an instance of a license template.
     *
     * @param ltpItemFilePath license template file path.
     *
     * @return a license template.
     */
    ILicenseTemplate createLicenseTemplate(String ltpItemFilePath) throws FlxException;

    /**
     * Generate a short code request.
     *
     * @param environment environment owning the request.
     * @param activationsCount number of activations.
     *
     * @return short code request.
     */
    byte[] generateShortCodeRequest(IShortCodeEnvironment environment, int activationsCount)
            throws FlxException;

    /**
     * Generate a short code request from a license template.
     *
     * @param environment environment owning the request.
     * @param licenseTemplate template of the request.
     *
     * @return short code request.
     */
    byte[] generateShortCodeRequest(IShortCodeEnvironment environment,
            ILicenseTemplate licenseTemplate) throws FlxException;

    /**
     * Add short code as source of license information.
     */
    void addShortCodeLicenseSource() throws FlxException;

    /**
     * Process a short code response.
     *
     * @param environment environment owning the returned data
     */
    IShortCodeResponseData processShortCodeResponse(IShortCodeEnvironment environment)
            throws FlxException;

    /**
     * Process a short code response using a license template.
     *
     * @param environment environment owning the returned data
     * @param template license template
     */
    IShortCodeResponseData processShortCodeResponse(IShortCodeEnvironment environment,
            ILicenseTemplate template) throws FlxException;

    /**
     * Get the client profile type.
     *
     * @return client profile type
     */
    SharedConstants.ClientProfileType getClientProfileType();

    /**
     * Set the client profile type.
     *
     * @param profileType client profile type
     */
    void setClientProfileType(SharedConstants.ClientProfileType profileType) throws FlxException;

}
