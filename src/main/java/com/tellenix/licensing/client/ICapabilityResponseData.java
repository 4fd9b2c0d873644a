package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.util.List;
import java.util.Map;

/**
 * What a capability response held.
 */
public interface ICapabilityResponseData {

    Map<String, Object> getVendorDictionary() throws FlxException;

    SharedConstants.MachineType getVirtualMachineType() throws FlxException;

    Map<String, Object> getVirtualMachineInfo() throws FlxException;

    List<IResponseStatus> getResponseStatus() throws FlxException;

    long getRenewalInterval() throws FlxException;

    String getServerName() throws FlxException;

    String getServerURI() throws FlxException;

    String getBackupServerURI() throws FlxException;

    byte[] getUuid() throws FlxException;

    Map<SharedConstants.HostIdType, List<String>> getHostIds() throws FlxException;

    List<IFeature> getFeatures() throws FlxException;

    String getCorrelationId();
}
