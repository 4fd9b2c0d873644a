/*
 * Keeps one client's licensing state and turns capability responses into features that callers can
 * take counts from. A response, given as bytes, a file path or a stream, is parsed into a single
 * record, checked against the current host id and the last update time, and then replaces the
 * UUID, vendor dictionary, correlation id and features, with features grouped by name and sorted
 * by version. acquire and availableAcquireCount read those groups; acquire records each license it
 * grants so that release, reset or the next response can free it. Requests are built from host ids
 * (local IP addresses are looked up lazily, once), host details and the last update time. Trial,
 * buffer, certificate, short-code, windback and virtual-machine operations are stubs that throw,
 * do nothing, or return null or a fixed value.
 */
package com.tellenix.capability;

import com.tellenix.licensing.client.ICapabilityRequestOptions;
import com.tellenix.licensing.client.ICapabilityResponseData;
import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.IFeature.AcquisitionStatus;
import com.tellenix.licensing.client.IInformationMessageOptions;
import com.tellenix.licensing.client.ILicense;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicenseTemplate;
import com.tellenix.licensing.client.IShortCodeEnvironment;
import com.tellenix.licensing.client.IShortCodeResponseData;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.ClientProfileType;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.MessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.SharedConstants.RequestOperation;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.RightsId;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LicenseManagerImpl implements ILicenseManager {

  /**
   * Caches the publisher name from the identity record, so that name is fixed for this manager
   * even if the identity record changes later.
   */
  public LicenseManagerImpl(LicensingImpl config) {
    this.config = config;
    this.publisherName = config.identityRecord.getPublisherName();
  }

  /**
   * Frees every issued license and drops the loaded features through reset, then clears config;
   * any later call that reads config, such as request generation or response parsing, would then
   * fail.
   */
  final void dispose() {
    reset();
    config = null;
  }

  /**
   * Returns a new map holding the same lists, so adding or removing map keys does not touch this
   * manager, but the lists inside are shared with it; the first call also triggers the local
   * address lookup.
   */
  @Override
  public synchronized Map<SharedConstants.HostIdType, List<String>> getHostIds()
      throws FlxException {
    return new HashMap<HostIdType, List<String>>(loadHostIds());
  }

  @Override
  public SharedConstants.ClientProfileType getClientProfileType() {
    return clientProfileType;
  }

  /**
   * Only null and SAAS are accepted; any other profile throws. Passing null turns saasProfile off,
   * so later requests are signed with the client signer and response envelope signatures are
   * checked.
   */
  @Override
  public void setClientProfileType(SharedConstants.ClientProfileType profileType)
      throws FlxException {
    if ((profileType != null) && (profileType != ClientProfileType.SAAS)) {
      throw new CountReservation.BadParameterException("LicenseManager.setClientProfileType",
          "profileType", profileType);
    } else {
      this.clientProfileType = profileType;
      saasProfile = (profileType == ClientProfileType.SAAS);
    }
  }

  /**
   * Stores the explicit pair, which then takes priority in buildSourceHostIds and currentHostId.
   * If either argument is null, the added types are forgotten and the default type goes back to
   * INTERNET, but values already stored in hostIdValues remain.
   */
  @Override
  public void setHostId(SharedConstants.HostIdType hostIdType, String hostIdValue)
      throws FlxException {
    this.hostIdValue = hostIdValue;
    this.hostIdType = hostIdType;
    if ((hostIdValue == null) || (hostIdType == null)) {
      hostIdTypes.clear();
      defaultHostIdType = HostIdType.INTERNET;
    } else {
      addHostId(hostIdType, hostIdValue);
    }
  }

  /**
   * The first type added while the set is empty becomes the default used by currentHostId. Because
   * the set keeps insertion order, requests list host ids in the order their types were first
   * added.
   */
  @Override
  public void addHostId(HostIdType type, String value) throws FlxException {
    putHostId(type, value);
    if (hostIdTypes.isEmpty()) {
      defaultHostIdType = type;
    }
    hostIdTypes.add(type);
  }

  /**
   * Adding a value that is already stored for that type leaves the list unchanged, so repeated
   * calls and the address lookup never create duplicates.
   */
  private void putHostId(HostIdType type, String value) throws FlxException {
    List<String> list = hostIdValues.get(type);
    if (list == null) {
      list = new LinkedList<String>();
      hostIdValues.put(type, list);
    }
    if (!list.contains(value)) {
      list.add(value);
    }
  }

  /**
   * Writes the same field as setHostName, so whichever of the two is called last decides the name
   * sent in requests.
   */
  @Override
  public void setDeviceName(String deviceName) throws FlxException {
    hostName = deviceName;
  }

  @Override
  public void setDeviceType(String deviceType) throws FlxException {
    hostType = deviceType;
  }

  @Override
  public void setHostName(String hostName) throws FlxException {
    this.hostName = hostName;
  }

  @Override
  public void setHostType(String hostType) throws FlxException {
    this.hostType = hostType;
  }

  @Override
  public ICapabilityResponseData processCapabilityResponse(byte[] responseBytes)
      throws FlxException {
    return processCapabilityResponse(toByteStream(responseBytes));
  }

  @Override
  public ICapabilityResponseData processCapabilityResponse(String pathToResponseFile)
      throws FlxException {
    return processCapabilityResponse(openFileStream(pathToResponseFile));
  }

  /**
   * A null stream, or one holding no record, returns null and leaves all state unchanged. Any
   * check that throws also leaves the stored features, times and issued licenses unchanged,
   * because state is only replaced after every check has passed.
   */
  @Override
  public ICapabilityResponseData processCapabilityResponse(InputStream responseStream)
      throws FlxException {
    if (responseStream == null) {
      return null;
    }

    CapabilityResponseRecord response = parseResponseRecord(responseStream);
    if (response == null) {
      return null;
    }

    // check that correct hostid is targeted
    HostId hostId = currentHostId();
    if ((hostId != null) && (hostId.getType() != HostIdType.ANY)) {
      HostIdType targetIdType = response.getTargetIdType();
      if ((targetIdType != hostId.getType()) && (targetIdType != HostIdType.ANY)) {
        throw new FlxException("flxClientErr.mismatchedTargetHostIdType");
      }
      String[] targetIds = response.getTargetIds();
      if ((targetIds == null) || (targetIds.length == 0)) {
        throw new FlxException("flxClientErr.missingTargetHostId");
      }
      boolean matches = false;
      for (String id : targetIds) {
        if (id.equals(hostId.getValue())) {
          matches = true;
          break;
        }
      }
      if (!matches) {
        throw new FlxException("flxClientErr.mismatchedTargetHostId");
      }
    }

    // check for time inversions
    if (response.getLastUpdateTime() < lastUpdateTime) {
      // Only a strictly older response is rejected; one carrying the same last update time as the
      // stored one is accepted again. After reset, lastUpdateTime is 0, so any response with a
      // non-negative time passes.
      throw new CountReservation.ResponseStaleException();
    } else {
      // if everything is okay, update the last update time and renew interval
      lastUpdateTime = response.getLastUpdateTime();
      renewInterval = response.getRenewInterval();
    }

    // if everything is okay, swap in new features, uuid, VD, etc.
    CapabilityResponseData result = new CapabilityResponseData(response, publisherName,
        hostId, false);
    // From here on the new response replaces the old one entirely: features are swapped, not
    // merged, so names missing from this response are no longer available to acquire.
    uuid = result.getUuid();
    vendorDictionary = result.getVendorDictionary();
    correlationId = result.getCorrelationId();
    features = result.getFeatures();
    // group features by name
    featuresByName.clear();
    for (IFeature feature : features) {
      String name = feature.getName();
      List<IFeature> list = featuresByName.get(name);
      if (list == null) {
        list = new ArrayList<IFeature>();
        featuresByName.put(name, list);
      }
      list.add(feature);
    }

    // put each list in sorted order
    Comparator<IFeature> comparator = new Comparator<IFeature>() {
      // Sorting by version makes acquire and availableAcquireCount visit the features of one name
      // from the lowest version up, so acquire draws counts from lower versions first.
      @Override
      public int compare(IFeature d1, IFeature d2) {
        return Feature.compareVersions(d1.getVersion(), d2.getVersion());
      }
    };
    for (List<IFeature> list : featuresByName.values()) {
      Collections.sort(list, comparator);
    }
    
    // reinitialize the list of issued licenses
    releaseIssuedLicenses();

    // return the response
    return result;
  }

  /**
   * Trusted storage here is just the most recent capability response already held in memory, so
   * there is nothing to load.
   */
  @Override
  public void addTrustedStorageLicenseSource() throws FlxException {
    // nothing to do
  }

  @Override
  public ICapabilityResponseData addTrustedStorageLicenseSource(InputStream in)
      throws FlxException {
    return processCapabilityResponse(in);
  }

  @Override
  public ICapabilityResponseData addTrustedStorageLicenseSource(String pathToResponseFile)
      throws FlxException {
    return processCapabilityResponse(pathToResponseFile);
  }

  @Override
  public ICapabilityResponseData addTrustedStorageLicenseSource(byte[] responseBytes)
      throws FlxException {
    return processCapabilityResponse(responseBytes);
  }

  // invoked by reset() and processCapabilityResponse()
  private void releaseIssuedLicenses() {
    for (LicenseAggregate lic : issuedLicenses) {
      lic.release();
    }
    issuedLicenses.clear();
  }

  // releases all issued licenses and drops the loaded features (a new list: the old one is the
  // caller's response data) and the last update time, so any response is accepted again
  final void reset() {
    releaseIssuedLicenses();
    features = new LinkedList<IFeature>();
    featuresByName.clear();
    lastUpdateTime = 0;
  }

  @Override
  public void processTrial(byte[] responseBytes) throws FlxException {
    processTrial(toByteStream(responseBytes));
  }

  @Override
  public void processTrial(String pathToVstRecordFile) throws FlxException {
    processTrial(openFileStream(pathToVstRecordFile));
  }

  /**
   * A null stream, which is also what null bytes or a null path become, returns silently; any real
   * input throws as unsupported. The buffer and certificate sources below follow the same rule.
   */
  @Override
  public void processTrial(InputStream in) throws FlxException {
    // unsupported method
    if (in != null) {
      throw new CountReservation.UnsupportedException();
    }
  }

  @Override
  public void addTrialLicenseSource() throws FlxException {
    // unsupported method
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public void addTrialLicenseSource(byte[] trialBytes) throws FlxException {
    processTrial(trialBytes);
  }

  @Override
  public void addTrialLicenseSource(String pathToTrialFile) throws FlxException {
    processTrial(pathToTrialFile);
  }

  @Override
  public void addTrialLicenseSource(InputStream in) throws FlxException {
    processTrial(in);
  }

  @Override
  public void addBufferLicenseSource(byte[] sluBytes) throws FlxException {
    addBufferLicenseSource(toByteStream(sluBytes));
  }

  @Override
  public void addBufferLicenseSource(String pathToSluFile) throws FlxException {
    addBufferLicenseSource(openFileStream(pathToSluFile));
  }

  @Override
  public void addBufferLicenseSource(InputStream in) throws FlxException {
    // unsupported method
    if (in != null) {
      throw new CountReservation.UnsupportedException();
    }
  }

  @Override
  public void addCertificateLicenseSource(String pathToLicenseFile) throws FlxException {
    addCertificateLicenseSource(openFileStream(pathToLicenseFile));
  }

  @Override
  public void addCertificateLicenseSource(InputStream in) throws FlxException {
    // unsupported method
    if (in != null) {
      throw new CountReservation.UnsupportedException();
    }
  }

  /**
   * The flag does not affect ordering: true returns every loaded feature whatever its status,
   * false returns only VALID ones. The returned list is new, so changing it leaves the stored
   * features untouched.
   */
  @Override
  public List<IFeature> getFeaturesFromTrustedStorage(boolean unalphabetized)
      throws FlxException {
    LinkedList<IFeature> result = new LinkedList<IFeature>();
    if (unalphabetized) {
      result.addAll(this.features);
    } else {
      for (IFeature feature : this.features) {
        if (feature.getAcquisitionStatus() == AcquisitionStatus.VALID) {
          result.add(feature);
        }
      }
    }
    return result;
  }

  /**
   * Returns null, not an empty list, so callers must check for null.
   */
  @Override
  public List<IFeature> getFeaturesFromTrials() throws FlxException {
    // trials aren't supported
    return null;
  }

  @Override
  public List<IFeature> getFeaturesFromBuffer(byte[] bufferBytes, boolean unalphabetized)
      throws FlxException {
    return getFeaturesFromBuffer(toByteStream(bufferBytes), unalphabetized);
  }

  @Override
  public List<IFeature> getFeaturesFromBuffer(String pathToBufferFile, boolean unalphabetized)
      throws FlxException {
    return getFeaturesFromBuffer(openFileStream(pathToBufferFile), unalphabetized);
  }

  /**
   * Like the loaders above, a null input gives an empty list and any real input throws as
   * unsupported.
   */
  @Override
  public List<IFeature> getFeaturesFromBuffer(InputStream in, boolean unalphabetized)
      throws FlxException {
    if (in == null) {
      return new LinkedList<IFeature>();
    } else {
      throw new CountReservation.UnsupportedException();
    }
  }

  @Override
  public List<IFeature> getFeaturesFromCertificate(String pathToLicenseFile,
      boolean unalphabetized) throws FlxException {
    return getFeaturesFromCertificate(openFileStream(pathToLicenseFile), unalphabetized);
  }

  @Override
  public List<IFeature> getFeaturesFromCertificate(InputStream in, boolean unalphabetized)
      throws FlxException {
    if (in == null) {
      return new LinkedList<IFeature>();
    } else {
      throw new CountReservation.UnsupportedException();
    }
  }

  @Override
  public List<IFeature> getFeaturesFromShortCode(boolean unalphabetized) throws FlxException {
    throw new CountReservation.UnsupportedException();
  }

  /**
   * Counts are gathered across every feature of the name whose version passes the compareVersions
   * check, taking from each the smaller of what is still needed and what it has left. For example,
   * two passing VALID features with 4 and 3 remaining and a request for 5 take 4 and then 1, and
   * the aggregate is recorded as issued. A feature that is not VALID is skipped, but the first
   * such one is remembered to choose the failure message.
   */
  @Override
  public ILicense acquire(String name, String version, long count) throws FlxException {
    LicenseAggregate result = new LicenseAggregate();

    // bail out if no features with given name are found
    List<IFeature> list = featuresByName.get(name);
    if (list == null) {
      throw new CountReservation.FeatureNotFoundException(name);
    }

    // loop over sufficiently versioned features of given name in
    // increasing order by version, adding what we find to the result
    LicensedFeature offFeature = null;
    boolean foundVersionMatch = false;
    long unmet = count;
    for (IFeature ifeature : list) {
      LicensedFeature feature = (LicensedFeature) ifeature;
      if (Feature.compareVersions(version, feature.getVersion()) <= 0) {
        foundVersionMatch = true;
        if (feature.getAcquisitionStatus() != AcquisitionStatus.VALID) {
          if (offFeature == null) {
            offFeature = feature;
          }
          continue;
        }
        // take the smaller of what is still needed and what this feature has left
        long max = unmet;
        // done is true when this feature alone can cover what is still needed; otherwise all of
        // its remaining count is taken and the loop moves on to the next version.
        boolean done = false;
        if (max <= feature.getRemaining()) {
          max = unmet;
          done = true;
        } else {
          max = feature.getRemaining();
        }
        unmet -= max;
        result.addFeature(feature, max);
        if (done) {
          issuedLicenses.add(result);
          return result;
        }
      }
    }

    // check what it was short on to determine failure message
    result.release();
    // The partially filled aggregate is released and never added to issuedLicenses. A specific
    // status exception is thrown only when nothing at all was taken and the first skipped feature
    // is EXPIRED, NOT_STARTED or HOST_ID_MISMATCH. Any partial fill, or the absence of a skipped
    // feature, gives InsufficientCountException with the amount that was found, for example given
    // = 5 - 1 = 4 when 1 was still unmet.
    if (foundVersionMatch) {
      if (((unmet != count) || (offFeature == null)) ||
            ((offFeature.getAcquisitionStatus() != AcquisitionStatus.EXPIRED)) &&
            ((offFeature.getAcquisitionStatus() != AcquisitionStatus.NOT_STARTED)) &&
            ((offFeature.getAcquisitionStatus() != AcquisitionStatus.HOST_ID_MISMATCH))) {
        long given = count - unmet;
        throw new CountReservation.InsufficientCountException(name, version, count, given);
      } else if (offFeature.getAcquisitionStatus() == AcquisitionStatus.EXPIRED) {
        throw new CountReservation.FeatureExpiredException(name, version);
      } else if (offFeature.getAcquisitionStatus() == AcquisitionStatus.NOT_STARTED) {
        throw new CountReservation.FeatureNotStartedException(name, version);
      } else if (offFeature.getAcquisitionStatus() == AcquisitionStatus.HOST_ID_MISMATCH) {
        throw new CountReservation.FeatureHostIdMismatchException(name, version);
      }
    } else {
      // Reached when the name exists but no feature of it passes the version check at all.
      throw new CountReservation.VersionNotFoundException(name, version);
    }

    // we should never get this far
    return null;
  }

  /**
   * Applies the same version and VALID filter as acquire, so when both see the same state, an
   * acquire for at most this count can succeed. For example, VALID features with 4 and 3 remaining
   * give 7.
   */
  @Override
  public long availableAcquireCount(String name, String version) throws FlxException {
    // iterate over features and add counts for all valid
    // features of given name whose versions sort low enough
    long result = 0;
    List<IFeature> list = featuresByName.get(name);
    if (list != null) {
      for (IFeature ifeature : list) {
        LicensedFeature feature = (LicensedFeature) ifeature;
        if ((feature.getAcquisitionStatus() == AcquisitionStatus.VALID) &&
            (Feature.compareVersions(version, feature.getVersion()) <= 0)) {
          result = result + feature.getRemaining();
        }
      }
    }
    return result;
  }

  /**
   * The argument must be a LicenseAggregate from this manager, or the cast fails. Release is
   * called before removal, so a license that is no longer tracked is still released.
   */
  @Override
  public void release(ILicense license) throws FlxException {
    LicenseAggregate lic = (LicenseAggregate) license;
    lic.release();
    issuedLicenses.remove(lic);
  }

  @Override
  public List<ILicense> getLicenses() {
    return new LinkedList<ILicense>(issuedLicenses);
  }

  /**
   * Matches by exact, case-sensitive name; an empty list means no issued license carries that
   * name.
   */
  @Override
  public List<ILicense> getLicenses(String name) {
    List<ILicense> result = new LinkedList<ILicense>();
    for (LicenseAggregate lic : issuedLicenses) {
      if (lic.getName().equals(name)) {
        result.add(lic);
      }
    }
    return result;
  }

  /**
   * The options start with this manager's default operation, REQUEST, which the caller may change
   * before generating a request.
   */
  @Override
  public ICapabilityRequestOptions createCapabilityRequestOptions() {
    CapabilityRequestOptions options = new CapabilityRequestOptions();
    options.setRequestOperation(requestOperation);
    return options;
  }

  /**
   * A null options argument is treated like a fresh default CapabilityRequestOptions. The request
   * carries lastUpdateTime, so after a response has been processed the next request reports that
   * time, and reset sends 0 again.
   */
  @Override
  public byte[] generateCapabilityRequest(
      ICapabilityRequestOptions requestOptions) throws FlxException {

    CapabilityRequestOptions options;
    if (requestOptions == null) {
      options = new CapabilityRequestOptions();
    } else {
      options = (CapabilityRequestOptions) requestOptions;
    }

    // an undo operation may not carry desired features
    if ((options.getRequestOperation() == RequestOperation.UNDO) &&
        (!options.getDesiredFeatures().isEmpty())) {
      // Throws before anything is built, so an invalid UNDO request produces no bytes.
      throw new CountReservation.BadParameterException("LicenseManager.generateCapabilityRequest",
          "requestOperation", RequestOperation.UNDO);
    }

    // create the request record
    CapabilityRequestRecord request = new CapabilityRequestRecord(
        (saasProfile ? null : config.clientSigner), config.identityRecord.getPublisherName(),
        lastUpdateTime);

    // set identity name
    request.setIdentityName(config.identityRecord.getName());

    // set host ids and host information
    List<HostId> hostIds = buildSourceHostIds();
    // The host ids come from the explicit pair, from every added host id type, or from local
    // INTERNET addresses, in that order of priority.
    request.setSourceHostIds(hostIds);
    if (hostName != null) {
      request.setHostName(hostName);
    }
    if (hostType != null) {
      request.setHostType(hostType);
    }

    // add force response flag if necessary
    request.setResponseForced(options.isResponseForced());

    // add borrow interval details if necessary
    if (options.isBorrowSet()) {
      // The borrow interval is narrowed to int; a long value outside int range would wrap around.
      request.setBorrowInterval((int) options.getBorrowInterval());
      request.setExpirationUnits(options.getBorrowUnits());
    }

    // set previous UUID value if necessary
    if (uuid != null) {
      request.setHostUUID(uuid);
    }

    // set acquisitionId
    String aid = options.getAcquisitionId();
    // The UUID sent back is the one stored from the last processed response; there is none before
    // the first response.
    if (aid != null) {
      request.setAcquisitionId(aid);
    }

    // set requestorId
    String rid = options.getRequestorId();
    if (rid != null) {
      request.setRequestorId(rid);
    }

    // set enterpriseId
    String enterpriseId = options.getEnterpriseId();
    if (enterpriseId != null) {
      request.setEnterpriseId(enterpriseId);
    }

    // set correlation id
    String corId = options.getCorrelationId();
    // When the caller gives no correlation id, a random UUID string is generated, so every request
    // carries one.
    if (corId == null) {
      corId = UUID.randomUUID().toString();
    }
    if (corId != null) {
      request.setCorrelationId(corId);
    }
    
    // set client profile type
    if (clientProfileType != null) {
      request.setClientProfileType(clientProfileType);
    }

    // set request operation
    request.setRequestOperation(options.getRequestOperation());

    // set time
    Date requestTime = options.getRequestTime();
    // Without a caller-supplied time the request carries no message time field.
    if (requestTime != null) {
      Timestamp time = new Timestamp(requestTime.getTime(),
          PropTimeUnits.MILLISECONDS);
      request.setMessageTime(time);
    }

    // set vendor dictionary
    request.setVendorDictionary(options.getVendorDictionary());
    // set include vendor dictionary if necessary
    if (options.isVendorDictionaryIncluded()) {
      request.setIncludeVendorDictionary(true);
    }

    // set Rights Ids
    RightsId[] rightsIds = options.getRightsIds();
    if (rightsIds != null) {
      request.setRightsIds(rightsIds);
    }

    // set existing features if necessary
    if (options.isExistingIncluded()) {
      // Only VALID features are reported as existing, because the storage query is called with
      // false; expired or mismatched features are left out.
      FeatureInfo[] existing;
      List<IFeature> unalphabetized = getFeaturesFromTrustedStorage(false);
      existing = new FeatureInfo[unalphabetized.size()];
      int i = 0;
      for (IFeature feature : unalphabetized) {
        existing[i++] = new FeatureInfo(feature.getName(), feature.getVersion(), feature
            .getCount());
      }
      request.setExistingFeatures(existing);
    }

    // set desired features
    List<FeatureInfo> temp = options.getDesiredFeatures();
    // The desired features are copied into an array only when there is at least one, so an empty
    // list leaves the field unset.
    if (temp.size() > 0) {
      FeatureInfo[] desired = new FeatureInfo[temp.size()];
      desired = temp.toArray(desired);
      request.setDesiredFeatures(desired);
    }
    
    // get the bytes and return
    return request.getBytes();
  }

  @Override
  public IInformationMessageOptions createInformationMessageOptions() {
    // method not supported
    return null;
  }

  @Override
  public byte[] generateInformationMessage(IInformationMessageOptions options) throws FlxException {
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public Long trialIsLoaded(byte[] response) throws FlxException {
    // not in use here
    return null;
  }

  /**
   * Any parse failure, a missing message type or an unknown type id all give UNKNOWN instead of an
   * exception. Null bytes lead to a null property map and so also give UNKNOWN.
   */
  @Override
  public SharedConstants.MessageType getMessageType(byte[] response) throws FlxException {
    try {
      PropertyMap props = parsePropertyMap(toByteStream(response));
      if (props == null) {
        return MessageType.UNKNOWN;
      }
      if (!props.haveValue(PropName.MESSAGE_TYPE)) {
        return MessageType.UNKNOWN;
      }
      int id = props.getIntValue(PropName.MESSAGE_TYPE);
      MessageType type = MessageType.findId(id);
      if (type == null) {
        return MessageType.UNKNOWN;
      }
      return type;
    } catch (FlxException e) {
      return MessageType.UNKNOWN;
    }
  }
  
  // ---------------------------------------------------------------
  // helper functions
  // ---------------------------------------------------------------

  private ICapabilityResponseData buildResponseData(InputStream in) throws FlxException {
    CapabilityResponseRecord record = parseResponseRecord(in);
    HostId hostId = currentHostId();

    // null response? null result
    if (record == null) {
      return null;
    }

    // build and return the response data
    return new CapabilityResponseData(record, publisherName,
        hostId, false);
  }

  @Override
  public ICapabilityResponseData getResponseDetails(byte[] response) throws FlxException {
    return buildResponseData(toByteStream(response));
  }

  @Override
  public ICapabilityResponseData getResponseDetails(String pathToResponseFile)
      throws FlxException {
    return buildResponseData(openFileStream(pathToResponseFile));
  }

  @Override
  public void enableWindbackDetection(int delaySeconds, int minimumRepeats)
      throws FlxException {
    // method not supported
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public void disableWindbackDetection() throws FlxException {
    // method not supported
  }

  @Override
  public boolean windbackDetected() throws FlxException {
    // method not supported
    return false;
  }

  /**
   * lastUpdateTime is treated as seconds since the epoch. Before any response, or after reset, it
   * is 0, so the result is the full current epoch time in seconds.
   */
  @Override
  public long getSecondsSinceLastServerUpdate() throws FlxException {
    return (System.currentTimeMillis() / 1000) - lastUpdateTime;
  }

  /**
   * Clamped at zero once the renewal time has passed. For example, a last update at 1000 with a
   * 600-second interval gives 300 at time 1300 and 0 at time 1700.
   */
  @Override
  public long getSecondsUntilNextServerUpdate() throws FlxException {
    long result = (lastUpdateTime + renewInterval) - (System.currentTimeMillis() / 1000);
    if (result < 0) {
      return 0;
    }
    return result;
  }

  @Override
  public byte[] getUuid() throws FlxException {
    return uuid;
  }

  @Override
  public String getCorrelationId() throws FlxException {
    return correlationId;
  }

  /**
   * Returns the stored map itself, not a copy, and the next processed response replaces it.
   */
  @Override
  public Map<String, Object> getVendorDictionary() throws FlxException {
    return vendorDictionary;
  }

  @Override
  public void enableVirtualMachineDetection(boolean flag) throws FlxException {
    // method not supported
  }

  @Override
  public MachineType getMachineType() throws FlxException {
    return MachineType.UNKNOWN;
  }

  @Override
  public Map<String, Object> getVirtualMachineInfo() throws FlxException {
    // not supported
    return null;
  }

  @Override
  public IShortCodeEnvironment createShortCodeEnvironment() {
    // not supported
    return null;
  }

  @Override
  public ILicenseTemplate createLicenseTemplate(byte[] prototypeCertificate)
      throws FlxException {
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public ILicenseTemplate createLicenseTemplate(InputStream in) throws FlxException {
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public ILicenseTemplate createLicenseTemplate(String pathToLicense) throws FlxException {
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public byte[] generateShortCodeRequest(IShortCodeEnvironment env, ILicenseTemplate template)
      throws FlxException {
    // not supported
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public void addShortCodeLicenseSource() throws FlxException {
    // not supported
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public byte[] generateShortCodeRequest(IShortCodeEnvironment env, int acquisitionDelay)
      throws FlxException {
    // not supported
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public IShortCodeResponseData processShortCodeResponse(IShortCodeEnvironment env)
      throws FlxException {
    // not supported
    throw new CountReservation.UnsupportedException();
  }

  @Override
  public IShortCodeResponseData processShortCodeResponse(IShortCodeEnvironment env,
      ILicenseTemplate template) throws FlxException {
    // not supported
    throw new CountReservation.UnsupportedException();
  }

  
  /**
   * A null path gives a null stream, which the callers treat as "no input"; a missing file becomes
   * an FlxException that carries the path.
   */
  private static InputStream openFileStream(String path) throws FlxException {
    if (path == null) {
      return null;
    } else {
      try {
        return new FileInputStream(path);
      } catch (FileNotFoundException fe) {
        throw new FlxException(fe, "flxClientErr.fileNotFound", new Object[] {path});
      }
    }
  }

  private static InputStream toByteStream(byte[] buffer) throws FlxException {
    if (buffer == null) {
      return null;
    } else {
      return new ByteArrayInputStream(buffer);
    }
  }

  /**
   * An ERROR message is turned into an exception whose text is either each status item on its own
   * indented line or the single error string. The envelope signature is checked only outside the
   * SaaS profile.
   */
  private CapabilityResponseRecord parseResponseRecord(InputStream in) throws FlxException {

    // parse out property map
    Record.PropertyMap props = parsePropertyMap(in);
    if (props == null) {
      return null;
    }

    // if it's an error, handle it and throw
    if (props.isMessageType(SharedConstants.PropMessageType.ERROR)) {
      StringBuffer buffer = new StringBuffer();
      ErrorRecord errorRecord = new ErrorRecord(props);
      StatusList statusList = errorRecord.getStatusList();
      if ((statusList != null) && (statusList.size() > 0)) {
        for (StatusList.Item p : statusList.getAll()) {
          buffer.append("\n    " + p);
        }
      } else {
        buffer.append(errorRecord.getError());
      }
      throw new FlxException("flxClientErr.errorResponse", new Object[] {buffer.toString()});
    }

    // bail out if it isn't a capability response
    if (!props.isMessageType(SharedConstants.PropMessageType.CAPABILITY_RESPONSE)) {
      throw new FlxException("flxClientErr.expectedCapResponse");
    }

    // build record
    CapabilityResponseRecord response = new CapabilityResponseRecord(props,
        config.backOfficeSigner, config.clientServerSigner);

    // if the envelope signature is not valid, then bail out
    if (!saasProfile && !response.isEnvelopeSignatureValid()) {
      throw new FlxException("flxClientErr.invalidSignature");
    }

    // we made it this far, so return the response
    return response;
  }

  /**
   * Reads every record from the stream. No record means "no input" and gives null; two or more are
   * rejected, so callers always work with exactly one property map.
   */
  private static Record.PropertyMap parsePropertyMap(InputStream in)
      throws FlxException {

    // bail out now if we have null input
    if (in == null) {
      return null;
    }

    // create record and parse it
    Record rec = new Record();
    // parseAll is handed the whole stream, and no code here closes it, so file streams opened by
    // openFileStream are not closed in this class.
    rec.parseAll(in);

    // no record gives null, more than one is an error
    if (rec.getRecordCount() == 0) {
      return null;
    } else if (rec.getRecordCount() != 1) {
      throw new FlxException("flxClientErr.expectedOneRecord");
    }

    return rec.getProperties(0);
  }

  // computes the source host ids based on whatever is set
  // in the license manager -- if nothing is specified,
  // then default to Internet host ids
  private List<HostId> buildSourceHostIds() throws FlxException {
    List<HostId> hostIds = new LinkedList<HostId>();

    // did they explicitly set a host id
    if ((hostIdType != null) && (hostIdValue != null)) {
      // The explicit pair wins alone; it is the only host id sent even when other types have been
      // added.
      hostIds.add(HostId.newInstance(hostIdType, hostIdValue));

      // advertise only Internet IDs if no host id types were added
    } else if (hostIdTypes.isEmpty()) {
      // With no types added, only local INTERNET addresses are sent, which may be an empty list if
      // the address lookup found nothing.
      addHostIdsOfType(hostIds, HostIdType.INTERNET);

      // advertise all host ids if host id types are defined
    } else {
      // Types whose value list is empty or absent contribute nothing, so a type added only through
      // the address lookup still shows up here.
      for (HostIdType type : hostIdTypes) {
        addHostIdsOfType(hostIds, type);
      }
    }

    return hostIds;
  }

  private void addHostIdsOfType(List<HostId> hostIds, HostIdType type)
      throws FlxException {
    List<String> values = loadHostIds().get(type);
    if ((values != null) && (!values.isEmpty())) {
      for (String value : values) {
        hostIds.add(HostId.newInstance(type, value));
      }
    }
  }

  // computes the current host id of the LicenseManager based on
  // what is set in the license manager -- if nothing is specified,
  // then use the first host id of the default type
  private HostId currentHostId() throws FlxException {
    HostId hostId = null;
    if ((hostIdType != null) && (hostIdValue != null)) {
      hostId = HostId.newInstance(hostIdType, hostIdValue);
    } else {
      List<String> values = loadHostIds().get(defaultHostIdType);
      if ((values != null) && (!values.isEmpty())) {
        hostId = HostId.newInstance(defaultHostIdType, values.get(0));
      }
    }
    return hostId;
  }

  /**
   * The flag is set before the lookup, so a failed or partial lookup is not retried. Looked-up
   * addresses are merged with values added earlier through addHostId, without duplicates, and the
   * live map is returned.
   */
  private synchronized Map<SharedConstants.HostIdType, List<String>> loadHostIds()
      throws FlxException {
    if (!hostIdsLoaded) {
      hostIdsLoaded = true;

      // add all Internet host IP addresses
      InetAddress[] addresses = null;
      try {
        // Resolves the local host name to all of its addresses; if it cannot be resolved, no
        // INTERNET ids are added at all.
        addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
      } catch (UnknownHostException exp) {
        // no Internet hosts to report
      }
      if ((addresses != null) && (addresses.length > 0)) {
        for (InetAddress address : addresses) {
          putHostId(HostIdType.INTERNET, address.getHostAddress());
        }
      }
    }

    return hostIdValues;
  }

  // set on construction
  private LicensingImpl config;
  /**
   * Set once from the identity record and passed into each parsed CapabilityResponseData.
   */
  private String publisherName;

  // hold host ids in a mapping from HostIdType to List<String>
  private Map<SharedConstants.HostIdType, List<String>> hostIdValues = 
      new HashMap<SharedConstants.HostIdType, List<String>>();
  /**
   * True once the local address lookup has run, whatever its outcome.
   */
  private boolean hostIdsLoaded;

  // default is SaaS
  private ClientProfileType clientProfileType = ClientProfileType.SAAS;

  // default request operation
  private RequestOperation requestOperation = RequestOperation.REQUEST;

  // holds the host id types that have been added
  private Set<HostIdType> hostIdTypes = new LinkedHashSet<HostIdType>();
  /**
   * Used by currentHostId when no explicit pair is set; set to the first type added, and set back
   * to INTERNET when setHostId gets a null argument.
   */
  private HostIdType defaultHostIdType = HostIdType.INTERNET;

  // default profile is SaaS
  // (i.e. the client signer is not used and signatures are not checked)
  private boolean saasProfile = true;

  // optional host id setting
  private String hostIdValue;
  /**
   * Both this field and hostIdValue must be non-null for the explicit host id to be used anywhere.
   */
  private HostIdType hostIdType;
  private String hostName;
  private String hostType;

  // contains capability response data extracted from response
  private List<IFeature> features = new LinkedList<IFeature>();
  /**
   * Rebuilt on every processed response and cleared by reset; each list is sorted by version so
   * acquire visits lower versions first.
   */
  private Map<String, List<IFeature>> featuresByName = 
      new HashMap<String, List<IFeature>>();
  private Map<String, Object> vendorDictionary = new HashMap<String, Object>();

  // contains information from response
  private long lastUpdateTime = 0;
  /**
   * Seconds to add to lastUpdateTime to get the next renewal time; taken from the last accepted
   * response.
   */
  private int renewInterval;
  /**
   * Null until a response supplies one; when set, it is sent back as the host UUID in later
   * requests.
   */
  private byte[] uuid;
  
  // contains correlationId from response
  private String correlationId;

  // contains currently checked out licenses
  private Set<LicenseAggregate> issuedLicenses = new HashSet<LicenseAggregate>();
}
