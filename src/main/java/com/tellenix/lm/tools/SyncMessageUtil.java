package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.ClientProfileType;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.SharedConstants.RequestOperation;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.MeteredFeature;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.Record.PrintMode;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class for generating sync messages, sending to a server, and parsing
 * responses.  Can be run from the command line.
 */
public class SyncMessageUtil
{
  /**
   * Main method.  Uses arguments to populate input fields, then
   * sends the messagea and optionally receives and parses a
   * response.
   * @param args Command line arguments.
   */
  public static void main(String[] args) throws Exception
  {
    SyncMessageUtil smu = new SyncMessageUtil();
    try {
      smu.processArgs(args);
      if (!smu.processMessage()) {
        System.exit(1);
      }
    }
    catch (UsageException e) {
      SyncMessageUtil.usage(e);
      System.exit(1);
    }
  }

  /**
   * Sets the identity name, publisher name and signers with information
   * from the identity file.
   * @param idFile The publisher identity file.
   * @throws FlxException If a problem occurs with the identity file.
   */
  public void setIdentityFile(File idFile)
    throws FlxException
  {
    if (!idFile.exists()) {
      usage("Identity file does not exist: " + idFile.getPath());
    }
    try {
      PublisherIdentityRecord id = new PublisherIdentityRecord();
      try (FileInputStream is = new FileInputStream(idFile)) {
        id.parseAll(is);
      }
      this.identity = id.getName();
      setPublisher(id.getPublisherName());
      backOfficeSigner = SignerFactory.getInstance(id, SignatureType.BACK_OFFICE);
      serverSigner = SignerFactory.getInstance(id, SignatureType.CLIENT_SERVER);
    }
    catch (Exception e)
    {
      throw new FlxException(e, "flxErr.signer.create");
    }
  }

  /**
   * Sets the name of the publisher for the sync message.
   * @param publisher The publisher name.
   */
  public void setPublisher(String publisher)
  {
    this.publisher = publisher;
  }

  /**
   * Sets the storage file to use for retrieving and storing sync
   * parameters between requests.  The file is expected to be in
   * a Java .properties format and can have keys "units", "lastSyncTime"
   * and "uuid" set.  If present, then these values will be used
   * for the sync message and the file will be rewritten when a
   * sync acknowledgment without an invalid signature is received.
   * "units" must contain one of the SharedConstants.PropTimeUnits literal values.
   * @param storageFile The storage file to use.
   */
  public void setStorageFile(File storageFile)
  {
    this.storageFile = storageFile;
  }

  /**
   * Sets the output binary request or message file.
   * @param messageFile The request message file to write.
   */
  public void setMessageFile(File messageFile)
  {
    this.messageFile = messageFile;
  }

  /**
   * Sets the binary output response file.  This will
   * be ignored if no response URL has been supplied.
   * @param responseFile The response file to write.
   */
  public void setResponseFile(File responseFile)
  {
    this.responseFile = responseFile;
  }

  /**
   * The URL to send the request to.  If not set, the message
   * is written to the message file, otherwise the
   * request will be sent and a response received.
   * @param url The URL of the back-office server to receive
   *   the request.
   */
  public void setUrl(URL url)
  {
    this.url = url;
  }

  /**
   * Adds a header name/value pair for the request connection.
   * If multiple headers need to be set, this  method may be
   * called multiple times. Headers are not supported unless
   * a URL is used.
   * @param name Header name.
   * @param value Header value.
   */
  public void addHeader(String name, String value)
  {
    headerProps.put(name, value);
  }

  /**
   * Sets the source server ID to use for the sync message.
   * This is required.
   * @param source The source server ID.
   */
  public void setSource(String source)
  {
    this.source = source;
  }

  /**
   * Sets the host ID type for the source server ID.
   * The default is SharedConstants.HostIdType.STRING.
   * @param sourceIdType The host Id type for the source host ID.
   */
  public void setSourceIdType(SharedConstants.HostIdType sourceIdType)
  {
    this.sourceIdType = sourceIdType;
  }

  /**
   * Sets the target server ID for the sync message.  If
   * not set, the default value is "BACK_OFFICE".
   * @param target The target server ID.
   */
  public void setTarget(String target)
  {
    this.target = target;
  }

  /**
   * Sets the host ID type for the target server ID.
   * The default is SyncMessageRecord.BACK_OFFICE_ID_TYPE.
   * @param targetIdType The host Id type for the target host ID.
   */
  public void setTargetIdType(SharedConstants.HostIdType targetIdType) {
    this.targetIdType = targetIdType;
  }

  /**
   * Sets the host UUID to use for the sync message,
   * as a big-endian byte array.
   * @param hostUUID The host UUID, as a big-endian byte array.
   */
  public void setHostUUID(byte[] hostUUID)
  {
    this.hostUUID = hostUUID;
  }

  /**
   * Sets the need-uuid flag for the sync message.  This should
   * be set if the server does not have a valid UUID (i.e. was just
   * created) asnd needs one from the back-office server.
   * @param needUUID If true, sets the need-uuid flag in the request.
   */
  public void setNeedUUID(boolean needUUID)
  {
    this.needUUID = needUUID;
  }

  /**
   * The borrow interval for clients to set in the sync message.
   * By default, it is 604800, one week, in seconds.
   * @param borrowInterval The borrow interval in seconds.
   */
  public void setBorrowInterval(int borrowInterval)
  {
    this.borrowInterval = borrowInterval;
  }

  /**
   * The renew interval for clients to set in the sync message.
   * By default, it is 86400, one day, in seconds.
   * @param renewInterval The renew interval in seconds.
   */
  public void setRenewInterval(int renewInterval)
  {
    this.renewInterval = renewInterval;
  }

  /**
   * Sets the unit type for timestamps.  By default, it is
   * PropTimeUnits.MICROSECONDS.  Must be set before the last sync
   * time is set. Also affects deleted start time, deleted end
   * time, and last update time for clients.
   * @param units The units, microseconds, milliseconds, seconds, or sequence.
   */
  public void setUnits(SharedConstants.PropTimeUnits units)
  {
    this.units = units;
  }

  /**
   * Sets the last sync timestamp for the request.
   * @param lastSyncTime The last sync timesatmp.
   */
  public void setLastSyncTime(Timestamp lastSyncTime)
  {
    this.lastSyncTime = lastSyncTime;
  }

  /**
   * Sets the deleted records start time for the request.  If not set,
   * then it is omitted from the request.
   * @param deletedStartTime The deleted start time.
   */
  public void setDeletedStartTime(Timestamp deletedStartTime)
  {
    this.deletedStartTime = deletedStartTime;
  }

  /**
   * Sets the deleted records end time for the request.  If not set,
   * then it is omitted from the request.
   * @param deletedEndTime The deleted end time.
   */
  public void setDeletedEndTime(Timestamp deletedEndTime)
  {
    this.deletedEndTime = deletedEndTime;
  }

  /**
   * Sets the count of returned client entity reords that were deleted.
   * If not specified or 0, the count is omitted from the request.
   * @param deletedCount The deleted count.
   */
  public void setDeletedCount(int deletedCount)
  {
    this.deletedCount = deletedCount;
  }

  /**
   * Adds a client's details and optionally any debit records for
   * the client.
   * @param cs The client specifications and optional debit records.
   */
  public void addClient(ClientSync cs)
  {
    clients.add(cs);
  }

  /**
   * Processes command line arguments.
   * @param args The input command line arguments.
   * @throws Exception If a problem occurs parsing command-line arguments.
   */
  public void processArgs(String args[])
    throws Exception
  {
    String option = null;   // Current argument being processed.
    ClientSync cs = null;  // Current client specifications.
    FeatureSync fs = null; // Current feature specifications.
    MeteredFeature mf = null; // Current metered feature (consumed) specifications.
    Timestamp lastResponseTime = new Timestamp(0L); // Last metered feature response time.
    Timestamp lastConsumedTime = new Timestamp(0L); // Last metered feature consumed time.
    String consumedVersion = "1.0"; // Last metered feature consumed version.
    Dictionary dict = null; // Current vendor dictionary, if any.
    Dictionary vmInfo = null; // Current VM info, if any.
    List<HostId> clientIds = new LinkedList<HostId>(); // Current client host IDs, if any.
    HostIdType clientIdType = null; // Current client host ID type, or null for default.
    HostIdType requestIdType = HostIdType.STRING; // Current request ID type.
    HostId hostId = null; // The current client host ID (returned from clientIds list elem). 
    ArrayList<File> files = new ArrayList<File>();
    ArrayList<URL> urls = new ArrayList<URL>();
    try {
      for (int i = 0; i < args.length; i++)
      {
        option = args[i];
        if (option.equalsIgnoreCase("-help")) {
          usage("Generates a sync message.", true);
        }
        else if (option.equals("-id") && i + 1 < args.length) {
          setIdentityFile(new File(args[++i]));
        }
        else if (option.equalsIgnoreCase("-publisher") && i + 1 < args.length) {
          setPublisher(args[++i]);
        }
        else if (option.equalsIgnoreCase("-target") && i + 1 < args.length) {
          setTarget(args[++i]);
        }
        else if (option.equalsIgnoreCase("-targetidtype") && i + 1 < args.length) {
          try { targetIdType = HostId.parseIdType(args[++i]); } catch (Exception e) { usage(e.getLocalizedMessage()); }
        }
        else if (option.equalsIgnoreCase("-source") && i + 1 < args.length) {
          setSource(args[++i]);
        }
        else if (option.equalsIgnoreCase("-sourceidtype") && i + 1 < args.length) {
          try { setSourceIdType(HostId.parseIdType(args[++i])); } catch (Exception e) { usage(e.getLocalizedMessage()); }
        }
        else if (option.equalsIgnoreCase("-uuid") && i + 1 < args.length) {
          setHostUUID(StringUtil.fromUUID(args[++i]));
        }
        else if (option.equalsIgnoreCase("-needuuid")) {
          setNeedUUID(true);
        }
        else if (option.equalsIgnoreCase("-header") && i + 2 < args.length) {
          addHeader(args[++i], args[++i]);
        }
        else if (option.equalsIgnoreCase("-units") && i + 1 < args.length) {
          try {
            setUnits(PropTimeUnits.valueOf(args[++i].toUpperCase()));
          }
          catch (Exception e) {
            usage("Not a valid timstamp unit type.");
          }
        }
        else if (option.equalsIgnoreCase("-synctime") && i + 1 < args.length) {
          // Parsed with the units in effect at this point, so -units must come earlier on the
          // command line; a later -units does not reconvert this value.
          setLastSyncTime(new Timestamp(args[++i], units));
        }
        else if (option.equalsIgnoreCase("-storage") && i + 1 < args.length) {
          setStorageFile(new File(args[++i]));
        }
        else if (option.equalsIgnoreCase("-borrow") && i + 1 < args.length) {
          setBorrowInterval(Integer.parseInt(args[++i]));
        }
        else if (option.equalsIgnoreCase("-renew") && i + 1 < args.length) {
          setRenewInterval(Integer.parseInt(args[++i]));
        }
        else if (option.equalsIgnoreCase("-deletedstart") && i + 1 < args.length) {
          setDeletedStartTime(new Timestamp(args[++i], units));
        }
        else if (option.equalsIgnoreCase("-deletedend") && i + 1 < args.length) {
          setDeletedEndTime(new Timestamp(args[++i], units));
        }
        else if (option.equalsIgnoreCase("-deletedcount") && i + 1 < args.length) {
          setDeletedCount(Integer.parseInt(args[++i]));
        }
        else if (option.equalsIgnoreCase("-client") && i + 1 < args.length) {
          // Flushes the previous client's pending vendor dictionary, VM info and host ID list
          // before a new client starts, then begins fresh ones. On the first -client the previous
          // client is null, so nothing is attached and only new containers are created.
          dict = addPendingDictionary(cs, dict);
          vmInfo = addPendingVmInfo(cs, vmInfo);
          clientIds = addPendingClientHostIds(cs, clientIds);
          // The client's own ID is not passed here. It becomes the first entry of the host ID list
          // instead, and is attached to the client when the next -client appears or when parsing
          // ends.
          cs = new ClientSync(null);
          clientIdType = null;
          HostIdType type = HostIdType.STRING;
          // The client ID always starts as a STRING host ID. A later first -clientidtype may
          // rebuild it with another type.
          clientIds.add(HostId.newInstance(type, args[++i].trim()));
          cs.setServerId(source);
          cs.setServerIdType(sourceIdType);
          cs.setServedStatus(PropServedStatus.NORMAL);
          // System.currentTimeMillis() times 1000 gives microseconds, the finest unit. For
          // example, 1,700,000,000,000 ms becomes 1,700,000,000,000,000 us, which is then
          // converted into the units currently selected.
          Timestamp now = new Timestamp(System.currentTimeMillis() * 1000L, PropTimeUnits.MICROSECONDS);
          cs.setLastUpdateTime(new Timestamp(now.getTime(units), units));
          addClient(cs);
        }
        else if (option.equalsIgnoreCase("-clienttype") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setClientType(args[++i]);
        }
        else if (option.equalsIgnoreCase("-clientidtype") && i + 1 < args.length) {
          needClient(cs, option);
          // Only the first -clientidtype after a -client retypes the IDs already collected,
          // including the -client ID itself. Later ones affect only subsequent -host options.
          // clientIdType is reset to null on each -client, so this rule applies per client.
          boolean firstSet = clientIdType == null;
          try { clientIdType = HostId.parseIdType(args[++i]); } catch (Exception e) { usage(e.getLocalizedMessage()); }
          if (firstSet) {
            // STRING is the type the IDs were already built with, so rebuilding them would change
            // nothing.
            if (clientIdType != HostIdType.STRING) {
              for (int ci = 0; ci < clientIds.size(); ci++) {
                hostId = clientIds.get(ci);
                clientIds.set(ci, HostId.newInstance(clientIdType, hostId.getValue()));
              }
            }
          }
        }
        else if (option.equalsIgnoreCase("-host") && i + 1 < args.length) {
          needClient(cs, option);
          clientIds.add(HostId.newInstance((clientIdType == null ? HostIdType.STRING : clientIdType), args[++i].trim()));
        }
        else if (option.equalsIgnoreCase("-clientname") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setClientName(args[++i]);
        }
        else if (option.equalsIgnoreCase("-clientuuid") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setUUID(StringUtil.fromUUID(args[++i]));
        }
        else if (option.equalsIgnoreCase("-requestid") && i + 1 < args.length) {
          needClient(cs, option);
          // Uses whatever -requestidtype was last seen, even on an earlier client, because
          // requestIdType is never reset per client. -requestidtype must therefore precede
          // -requestid for it to apply.
          cs.setRequestHostId(new HostId(requestIdType, args[++i]));
        }
        else if (option.equalsIgnoreCase("-requestidtype") && i + 1 < args.length) {
          requestIdType = HostId.parseIdType(args[++i]);
        }
        else if (option.equalsIgnoreCase("-invalid")) {
          needClient(cs, option);
          cs.setRequestHostIdValid(false);
        }
        else if (option.equalsIgnoreCase("-updatetime") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setLastUpdateTime(new Timestamp(args[++i], units));
        }
        else if (option.equalsIgnoreCase("-status") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setServedStatus(PropServedStatus.valueOf(args[++i].toUpperCase()));
        }
        else if (option.equalsIgnoreCase("-attr") && i + 2 < args.length) {
          needClient(cs, option);
          // dict here belongs to the current client. It was created by addPendingDictionary when
          // -client was processed, so it is non-null once needClient passes.
          addAttribute(dict, args[++i], args[++i]);
        }
        else if (option.equalsIgnoreCase("-custom") && i + 2 < args.length) {
          needClient(cs, option);
          // The key is given the required FLX_DEVICE_ATTR_ prefix that marks custom host
          // attributes; for example, "-custom color red" stores FLX_DEVICE_ATTR_color.
          addAttribute(dict, "FLX_DEVICE_ATTR_" + args[++i], args[++i]);
        }
        else if (option.equalsIgnoreCase("-machine") && i + 1 < args.length) {
          needClient(cs, option);
          try {
            cs.setMachineType(MachineType.valueOf(args[++i].toUpperCase()));
          }
          catch (Exception e) {
            usage("Not a valid machine type.");
          }
        }
        else if (option.equalsIgnoreCase("-vmname") && i + 1 < args.length) {
          needClient(cs, option);
          addAttribute(vmInfo, "VirtualMachineName", args[++i]);
        }
        else if (option.equalsIgnoreCase("-vmattr") && i + 2 < args.length) {
          needClient(cs, option);
          addAttribute(vmInfo, args[++i], args[++i]);
        }
        else if (option.equalsIgnoreCase("-operation")) {
          needClient(cs, option);
          try {
            cs.setRequestOperation(RequestOperation.valueOf(args[++i].toUpperCase()));
          }
          catch (Exception e) {
            usage("Not a valid request operation.");
          }
        }
        else if (option.equalsIgnoreCase("-requestor") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setRequestorId(args[++i]);
        }
        else if (option.equalsIgnoreCase("-acquisition") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setAcquisitionId(args[++i]);
        }
        else if (option.equalsIgnoreCase("-enterprise") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setEnterpriseId(args[++i]);
        }
        else if (option.equalsIgnoreCase("-correlation") && i + 1 < args.length) {
          needClient(cs, option);
          cs.setCorrelationId(args[++i]);
        }
        else if (option.equalsIgnoreCase("-profile") && i + 1 < args.length) {
          needClient(cs, option);
          try {
            cs.setClientProfileType(ClientProfileType.valueOf(args[++i].toUpperCase()));
          }
          catch (Exception e) {
            usage("Not a valid client profile type.");
          }
        }
        else if (option.equalsIgnoreCase("-feature") && i + 1 < args.length) {
          needClient(cs, option);
          // New features start at version 1.0, count 1 and a permanent expiration, with the
          // literal feature id "id". Following -version, -count, -featureid and -expiration
          // options modify this most recent feature through fs.
          fs = new FeatureSync(args[++i], "1.0", "id", 1L, new Timestamp(Timestamp.PERMANENT));
          cs.addConcurrentFeature(fs);
        }
        else if (option.equalsIgnoreCase("-overage") && i + 1 < args.length) {
          needClient(cs, option);
          fs = new FeatureSync(args[++i], "1.0", "id", 1L, new Timestamp(Timestamp.PERMANENT));
          cs.addOverageFeature(fs);
        }
        else if (option.equalsIgnoreCase("-version") && i + 1 < args.length) {
          // fs is never reset when a new -client starts. These options can therefore still modify
          // a feature of the previous client if no -feature or -overage has appeared since.
          needFeature(fs, option);
          fs.setVersion(args[++i]);
        }
        else if (option.equalsIgnoreCase("-count") && i + 1 < args.length) {
          needFeature(fs, option);
          long count = Long.parseLong(args[++i]);
          // A negative count is rejected, but zero is allowed.
          if (count < 0) {
            usage("The -count option value must be non-negative.");
          }
          fs.setCount(count);
        }
        else if (option.equalsIgnoreCase("-featureid") && i + 1 < args.length) {
          needFeature(fs, option);
          fs.setFeatureId(args[++i]);
        }
        else if (option.equalsIgnoreCase("-expiration") && i + 1 < args.length) {
          needFeature(fs, option);
          fs.setExpiration(new Timestamp(args[++i]));
        }
        else if (option.equalsIgnoreCase("-consumed") && i + 3 < args.length) {
          needClient(cs, option);
          // Consumes three values in order: name, count (parsed as long), and feature id. The
          // version, last response time and last consumed time are the most recent values given,
          // or "1.0" and time 0 by default.
          mf = new MeteredFeature(args[++i], consumedVersion, Long.parseLong(args[++i]));
          mf.setFeatureId(args[++i]);
          mf.setLastUpdateTime(lastResponseTime);
          mf.setLastConsumedTime(lastConsumedTime);
          cs.addMeteredFeature(mf);
        }
        else if (option.equalsIgnoreCase("-consumedVersion") && i + 1 < args.length) {
          // This value applies to the most recent metered feature and becomes the default for
          // later ones. The same pattern holds for -lastResponse and -lastConsumed below.
          consumedVersion = args[++i];
          if (mf != null) mf.setVersion(consumedVersion);
        }
        else if (option.equalsIgnoreCase("-lastResponse") && i + 1 < args.length) {
          lastResponseTime = new Timestamp(args[++i]);
          if (mf != null) mf.setLastUpdateTime(lastResponseTime);
        }
        else if (option.equalsIgnoreCase("-lastConsumed") && i + 1 < args.length) {
          lastConsumedTime = new Timestamp(args[++i]);
          if (mf != null) mf.setLastConsumedTime(lastConsumedTime);
        }
        else if (option.startsWith("-")) {
          usage("Unknown option: " + option);
        }
        else {
          // Non-option arguments are classified by scheme. http and https become the destination
          // URL; anything else is treated as a file path.
          if (option.startsWith("http:") || option.startsWith("https:")) {
            urls.add(new URL(option));
          } 
          else {
            files.add(new File(option));
          }
        }
      } // end of args loop
    }
    catch (Throwable t) {
      // Every failure inside the loop except the -help request, including usage errors from nested
      // checks and number parse errors, is rewrapped here as a usage error naming the option being
      // processed.
      if (t instanceof UsageException && ((UsageException) t).isFull()) {
        throw (UsageException) t;
      }
      usage("Problem procssing " + option + " command line option:\n    " + ExceptionUtil.toString(t));
    }
    if (source == null) {
      usage("You must supply a source server ID with -source option.");
    }
    if (publisher == null) {
      usage("You must supply a valid publisher identity with the -id option or the publisher\n" +
          "name with the -publisher option.");
    }
    // Process files / URLs.
    if (files.size() > 1 || urls.size() > 1 ||
        files.size() + urls.size() == 0) {
      usage("Wrong number of files/URLs supplied.");
    }
    if (urls.size() > 0) {
      setUrl(urls.get(0));
      if (files.size() > 0) {
        setResponseFile(files.get(0));
      }
    }
    else if (files.size() > 0) {
      setMessageFile(files.get(0));
    }
    // Process any final pending data.
    addPendingDictionary(cs, dict);
    addPendingVmInfo(cs, vmInfo);
    addPendingClientHostIds(cs, clientIds);
  }

  /**
   * Generates the request message.  If a URL is present,
   * the request is sent to the URL, then the response received
   * and parsed.
   * @return True if valid request was created, and, if a URL
   * was present, and a valid response was received.
   * @throws FlxException If a problem occurs generating or parsing
   * the request.
   * @throws IOException If an I/O problem occurs sending the request
   * or receiving the response.
   */
  public boolean processMessage()
    throws IOException, FlxException
  {
    // Storage-file values override -units, -synctime and -uuid from the command line. A missing
    // file or missing key gives a last sync time of 0, and the unit is left as currently set.
    if (storageFile != null) {
      Properties store = new Properties();
      if (storageFile.exists()) {
        try (FileInputStream in = new FileInputStream(storageFile)) {
          store.load(in);
        }
      }
      String unitStr = store.getProperty("units");
      if (unitStr != null) {
        // valueOf needs the exact enum constant name. The file stores resp.getUnits().toString(),
        // which fits only while that matches the name.
        units = PropTimeUnits.valueOf(unitStr);
      }
      long time = Long.parseLong(store.getProperty("lastSyncTime", "0"));
      lastSyncTime = new Timestamp(time, units);
      String uuidStr = store.getProperty("uuid");
      if (uuidStr != null) {
        hostUUID = StringUtil.fromUUID(uuidStr);
      }
    }
    // Create the SyncMessageRecord.
    boolean backOffice = source.equals("BACK_OFFICE");
    SyncMessageRecord msg = new SyncMessageRecord(
        (backOffice ? backOfficeSigner : serverSigner), publisher);
    msg.setTargetId(target);
    msg.setTargetIdType(targetIdType);
    msg.setSourceId(source);
    msg.setSourceIdType(sourceIdType);
    if (!backOffice) {
      msg.setSignatureSource(PropSigSource.SERVER);
      msg.setServer(true);
    }
    // With neither -synctime nor -storage the last sync time is 0, as the help says.
    msg.setLastSyncTime(lastSyncTime != null ? lastSyncTime : new Timestamp(0L, units));
    msg.setBorrowInterval(borrowInterval);
    msg.setRenewInterval(renewInterval);
    // Optional fields are set only when supplied, so unset ones are left out of the message
    // entirely. A deletedCount of 0 counts as unset.
    if (deletedStartTime != null) {
      msg.setDeletedStartTime(deletedStartTime);
    }
    if (deletedEndTime != null) {
      msg.setDeletedEndTime(deletedEndTime);
    } 
    if (deletedCount != 0) {
      msg.setDeletedCount(deletedCount);
    }
    for (ClientSync client : clients) {
      msg.addClient(client);
    }
    if (identity != null && identity.length() > 0) {
      msg.setIdentityName(identity);
    }
    // An explicit or stored UUID takes precedence, and the need-UUID flag is sent only when no
    // UUID is known.
    if (hostUUID != null) {
      msg.setHostUUID(hostUUID);
    }
    else if (needUUID) {
      msg.setNeedUUID();
    }
    if (url == null)
    {
      // This branch runs only when no URL was given, and processArgs then always sets messageFile.
      try (FileOutputStream os = new FileOutputStream(messageFile)) {
        msg.serialize(os);
      }
    }
    else
    {
      // Declared outside the try so the same connection can be used after the request has been
      // written, to read the response.
      URLConnection conn = null;
      try
      {
        conn = url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // The body is the binary serialized record. Custom headers are applied afterwards, so a
        // -header named Content-Type replaces this value.
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        for (Map.Entry<String,String> entry : headerProps.entrySet())
        {
          conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        OutputStream os = conn.getOutputStream();
        msg.serialize(os);
        os.close();
      }
      catch (Exception e)
      {
        System.err.println("Problem sending request to server:\n    " +
            e.getLocalizedMessage());
        return false;
      }
      // Process the response.
      Record response = new Record();
      boolean failed = false;
      try
      {
        try (InputStream is = conn.getInputStream()) {
          response.parseAll(is);
        }
      }
      catch (Exception e)
      {
        failed = true;
        System.err.println("Problem getting response:\n    " + e.getLocalizedMessage());
      }
      if (responseFile != null)
      {
        try (FileOutputStream os = new FileOutputStream(responseFile)) {
          response.serialize(os);
        }
      }
      else
      {
        response.print(System.out, PrintMode.COMPACT);
      }
      if (failed) {
        return false;
      }
      PropertyMap props = null;
      // An empty but well-formed response counts as success.
      if (response.getRecordCount() == 0)
      {
        System.out.println("Null response received.");
        return true;
      }
      props = response.getProperties(0);
      // An unsigned response is accepted with a message, and only a present but unverifiable
      // signature fails. It is checked against the back-office signer first, then the
      // client-server one; a missing signer is skipped.
      if (!response.haveSignature())
      {
        System.out.println("Response is not signed.");
      }
      else if (backOfficeSigner != null && response.isSignatureValid(backOfficeSigner))
      {
        System.out.println("Response has valid back-office signature.");
      }
      else if (serverSigner != null && response.isSignatureValid(serverSigner, SharedConstants.PropSigSource.SERVER))
      {
        System.out.println("Response has valid client-server signature.");
      }
      else
      {
        System.err.println("Response has invalid signature.");
        return false;
      }
      // The storage file is rewritten only for a sync acknowledgment that passed the check above.
      // Any other message type leaves stored state untouched.
      if (storageFile != null && props != null &&
          props.isMessageType(PropMessageType.SYNC_ACKNOWLEDGMENT))
      {
        SyncAcknowledgmentRecord resp = new SyncAcknowledgmentRecord(props);
        Properties store = new Properties();
        store.setProperty("units", resp.getUnits().toString());
        // getTime() is written together with the response's units, so the next run reloads the
        // time in the same units it was stored in.
        store.setProperty("lastSyncTime", Long.toString(resp.getLastSyncTime().getTime()));
        if (resp.getHostUUID() != null) {
          store.setProperty("uuid", StringUtil.toHex(resp.getHostUUID()));
        }
        try (FileOutputStream out = new FileOutputStream(storageFile)) {
          store.store(out, "untrusted storage");
        }
      }
    }
    return true;
  }

  /**
   * Checks that a client (ClientSync) exists and throws a UsageException
   * if it doesn't.  The name of the option is used for the exception message.
   * @param ds The current client; must not be null.
   * @param arg The option which required the client to be set.
   * @throws UsageException if the client does not exist.
   */
  private static void needClient(ClientSync ds, String arg)
  {
    if (ds == null)
    {
      SyncMessageUtil.usage("You must specify a -client option before specifying the " +
          arg + " option.");
    }
  }

  /**
   * Checks that a feature (FeatureSync) exists and throws a UsageException
   * if it doesn't.  The name of the option is used for the exception message.
   * @param fs The current feature; must not be null.
   * @param arg The option which required the feature to be set.
   * @throws UsageException if the feature does not exist.
   */
  private static void needFeature(FeatureSync fs, String arg)
  {
    if (fs == null)
    {
      SyncMessageUtil.usage("You must specify a -feature or -overage option before specifying the " +
          arg + " option.");
    }
  }

  /**
   * Adds an attribute key/value pair to the specified dictionary,
   * converting the value to an integer if possible.
   * @param dict The dictionary to use; must not be null.
   * @param key The attribute key.
   * @param value The attribute value, converted to integer if possible.
   */
  private static void addAttribute(Dictionary dict, String key, String value)
  {
    // Values that parse as int are stored as integers and anything else as strings. For example,
    // "42" is stored as the int 42, while "4.2" or "99999999999" fall back to strings.
    try
    {
      dict.setIntValue(key, Integer.parseInt(value));
    }
    catch (NumberFormatException e)
    {
      dict.setStringValue(key, value);
    }
  }

  /**
   * Adds a pending vendor dictionary to the current client, if
   * present.  It then constructs a new vendor dictionary.
   * @param client The current client; ignored if null.
   * @param dict The current vendor dictionary.
   * @return A new vendor dictionary to accept new values.
   */
  private static Dictionary addPendingDictionary(ClientSync client, Dictionary dict)
  {
    if (client != null)
    {
      client.setVendorDictionary(dict);
    }
    dict = new Dictionary();
    return dict;
  }

  /**
   * Adds a pending VM info to the current client, if
   * present.  It then constructs a new VM info dictionary.
   * @param client The current client; ignored if null.
   * @param dict The current VM info dictionary.
   * @return A new VM info dictionary to accept new values.
   */
  private static Dictionary addPendingVmInfo(ClientSync client, Dictionary dict)
  {
    if (client != null)
    {
      client.setVmInfo(dict);
    }
    dict = new Dictionary();
    return dict;
  }

  /**
   * Adds a pending client host IDs list to the current client, if
   * present.
   * @param client The current client; ignored if null.
   * @param clientIds The current client host IDs.
   * @return A new clientIds list to accept new values.
   */
  private static List<HostId> addPendingClientHostIds(ClientSync client, List<HostId> clientIds)
  {
    if (client != null)
    {
      client.setClientHostIds(clientIds);
    }
    clientIds = new LinkedList<HostId>();
    return clientIds;
  }

  /**
   * Used internally with usage(String).
   */
  private static class UsageException extends RuntimeException
  {
    private boolean full;

    public UsageException(String message, boolean full)
    {
      super(message);
      this.full = full;
    }

    public boolean isFull() {
      return full;
    }
  }

  /**
   * Used to throw a new UsageException with the specified message.
   * @param message The exception message.
   */
  private static void usage(String message) {
    usage(message, false);
  }

  /**
   * Used to throw a new UsageException with the specified message and verbose setting.
   * @param message The exception message.
   * @param full If true, then full descriptions are printed.
   */
  private static void usage(String message, boolean full)
  {
    throw new UsageException(message, full);
  }


  /**
   * Prints usage information.
   * @param e The UsageException, with possible error message.
   */
  private static void usage(UsageException e)
  {
    System.err.println(e.getMessage());
    System.err.println();
    System.err.println("Usage:");
    System.err.println();
    System.err.println("    syncmessageutil -help | -source server-id");
    System.err.println("                    [-id id-file | -publisher name] [-header name value]");
    System.err.println("                    [-uuid host-uuid | -needuuid] [-sourceidtype id-type]");
    System.err.println("                    [-target host-id] [ -targetidtype id-type]");
    System.err.println("                    [-borrow secs] [-renew secs] [-units unit-type]");
    System.err.println("                    [-synctime units | -storage file]");
    System.err.println("                    [-deletedstart units] [-deletedend units]");
    System.err.println("                    [-deletedcount count]");
    System.err.println("                    [-client client-id");
    System.err.println("                       [-clientidtype id-type] [-host client-id]");
    System.err.println("                       [-clientname alias]");
    System.err.println("                       [-clienttype type] [-clientuuid uuid]");
    System.err.println("                       [-requestidtype type] [-requestid client-id]");
    System.err.println("                       [-invalid] [-status sts] [-updatetime units]");
    System.err.println("                       [-attr key value] [-custom key value]");
    System.err.println("                       [-machine machine-type] [-vmname name] ");
    System.err.println("                       [-vmattr key value]");
    System.err.println("                       [-nolicense] [-requestor requestor-id]");
    System.err.println("                       [-acquisition acquisition-id]");
    System.err.println("                       [-enterprise enterprise-id]");
    System.err.println("                       [-correlation correlation-id]");
    System.err.println("                       [-profile client-profile-type]");
    System.err.println("                       [ [-feature | -overage] name");
    System.err.println("                         [-version vers] [-count number]");
    System.err.println("                         [-featureid id] [-expiration microsecs] ] ]");
    System.err.println("                       [-consumed feature-name count feature-id]");
    System.err.println("                       [-consumedVersion feature-version]");
    System.err.println("                       [-lastResponse response-time]");
    System.err.println("                       [-lastConsumed consumed-time]");
    System.err.println("                    message-file | server-url [response-file]");
    System.err.println();
    if (e.isFull()) {
      System.err.println("where:");
      System.err.println();
      System.err.println("    -help                 Prints this help information and exits.");
      System.err.println();
      System.err.println("    -id id-file           File containing back-office publisher identity.");
      System.err.println();
      System.err.println("    -publisher name       The publisher name (if no identity supplied).");
      System.err.println();
      System.err.println("    -header name value    An HTTP header property to set on the request.");
      System.err.println("                          This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -uuid host-uuid       The host UUID.");
      System.err.println();
      System.err.println("    -needuuid             Set need UUID flag in sync message, indicating the");
      System.err.println("                          back-office server should supply a host UUID in");
      System.err.println("                          the acknowledgment.");
      System.err.println();
      System.err.println("    -source server-id     The source server host ID.");
      System.err.println();
      System.err.println("    -sourceidtype id-type The host ID type, defaults to string if");
      System.err.println("                          not specified. Supported ID types are:");
      System.err.println();
      System.err.println(HostId.getSupportedIdTypeNames("                              ", 80).toLowerCase());
      System.err.println();
      System.err.println("                          The type name specified can be shortened as");
      System.err.println("                          long as it remains unambiugous.");
      System.err.println();
      System.err.println("    -target host-id       The target host ID.  Defaults to BACK_OFFICE");
      System.err.println();
      System.err.println("    -targetidtype id-type The target host ID type, defaults to string if");
      System.err.println("                          not specified. Supported ID types are:");
      System.err.println();
      System.err.println(HostId.getSupportedIdTypeNames("                              ", 80).toLowerCase());
      System.err.println();
      System.err.println("                          The type name specified can be shortened as");
      System.err.println("                          long as it remains unambiguous.");
      System.err.println();
      System.err.println("    -units unit-type      The units for the -synctime, -deletedstart,");
      System.err.println("                          -deletedend and -updatetime option.  Must be");
      System.err.println("                          before any of those options.  Possible units are");
      System.err.println("                          microseconds, milliseconds, seconds and sequence.");
      System.err.println("                          If not specifed, defaults to microseconds.");
      System.err.println();
      System.err.println("    -storage file         A .properties file containing the time-stamp to");
      System.err.println("                          use in the message (0 will be used if the file");
      System.err.println("                          does not contain a timestamp or does not exist).");
      System.err.println("                          The contents of the file will be updated with a new");
      System.err.println("                          timestamp if a valid response is received.");
      System.err.println("                          The units are also recorded in the storage file;");
      System.err.println("                          this option has the same odering constraints as the");
      System.err.println("                          -units options.");
      System.err.println();
      System.err.println("    -synctime units       The last sync time to use in the message.  If not");
      System.err.println("                          specified then defaults to 0.");
      System.err.println();
      System.err.println("    -borrow secs          The borrow interval to use in the message, in");
      System.err.println("                          seconds.  If not specified then defaults to 7 days.");
      System.err.println();
      System.err.println("    -renew secs           The renew interval to use in the message, in");
      System.err.println("                          seconds.  If not specified then defaults to 1 day.");
      System.err.println();
      System.err.println("    -deletedstart units   The deleted record start time to use in the message.");
      System.err.println();
      System.err.println("    -deletedend units     The deleted record end time to use in the message.");
      System.err.println();
      System.err.println("    -deletedcount count   The deleted record count to use in the message.");
      System.err.println();
      System.err.println("    -client client-id     The client host ID.  The following options apply to");
      System.err.println("                          this client, until another -client option specired.");
      System.err.println();
      System.err.println("    -clientidtype id-type The client host id type.  Defaults to string");
      System.err.println("                          This option may be specified multiple times.  The");
      System.err.println("                          type applies to subsequent -host options and for the");
      System.err.println("                          first -idtype instance, it also apples to the prior");
      System.err.println("                          -client options.");
      System.err.println();
      System.err.println("    -host host-id         Additional host ID for the preceding -client.");
      System.err.println("                          May be specified multiple times.");
      System.err.println();
      System.err.println("    -clientname alias     The client host name or alias.");
      System.err.println();
      System.err.println("    -clienttype type      The client host type.");
      System.err.println();
      System.err.println("    -clientuuid uuid      The client UUID.");
      System.err.println();
      System.err.println("    -requestidtype type   The last client host id type  seen from the client");
      System.err.println("                          in a request.  Defaults to string");
      System.err.println();
      System.err.println("    -requestid client-id  The last client host ID seen from the client in a");
      System.err.println("                          request. The value specified for -requestidtype");
      System.err.println("                          will be applied.");
      System.err.println();
      System.err.println("    -invalid              Mark the client as having a host ID that no longer");
      System.err.println("                          matches the expected value for the client UUID.");
      System.err.println();
      System.err.println("    -status sts           Set current client's served status: normal,");
      System.err.println("                          returned, expired or dropped.  Defaults to normal.");
      System.err.println();
      System.err.println("    -updatetime units     The last update time for the current client.  If not");
      System.err.println("                          specified then the current time (in units");
      System.err.println("                          since midnight January 1, 1970 UTC) will be used.");
      System.err.println();
      System.err.println("    -attr key value       A key value pair to add to the current client's");
      System.err.println("                          vendor dictionary.  This option may be specified");
      System.err.println("                          multiple times.");
      System.err.println();
      System.err.println("    -custom key value     A custom host attribute value pair to add to the");
      System.err.println("                          current client's vendor dictionary.  Key will be");
      System.err.println("                          prefixed with required 'FLX_DEVICE_ATTR_' for");
      System.err.println("                          for custom host attributes.");
      System.err.println("                          This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -machine mach-type    The machine type: unknown, physical or virtual.");
      System.err.println("                          Defaults to unknown if not specified.");
      System.err.println();
      System.err.println("    -vmname name          The VM name; only relevant if machine type is");
      System.err.println("                          virtual.");
      System.err.println();
      System.err.println("    -vmattr key value     A key value pair to add to the VM info dictionary.");
      System.err.println("                          This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -nolicense            No license was required by client.");
      System.err.println();
      System.err.println("    -requestor requestor-id");
      System.err.println("                          The requestor ID to use for the current client.");
      System.err.println("                          If not specified, none will be included.");
      System.err.println();
      System.err.println("    -acquisition acquisition-id");
      System.err.println("                          The acquisition ID to use for current client.");
      System.err.println("                          If not specified, none will be included.");
      System.err.println();
      System.err.println("    -enterprise enterprise-id");
      System.err.println("                          The enterprise ID to use for current client.");
      System.err.println("                          If not specified, none will be included.");
      System.err.println();
      System.err.println("    -correlation correlation-id");
      System.err.println("                          The correlation ID to use for current client.");
      System.err.println("                          If not specified, none will be included unless");
      System.err.println("                          the client profile type is saas in which");
      System.err.println("                          case a version 4 UUID will be used.");
      System.err.println();
      System.err.println("    -profile client-profile-type");
      System.err.println("                          The client profile type to use for current client:");
      System.err.println("                          unknown, saas, connected_device or connected_desktop.");
      System.err.println("                          Defaults to unknown if not specified.");
      System.err.println();
      System.err.println("    -feature name         A feature name to add to the current client. The");
      System.err.println("                          following options apply to this feature, until");
      System.err.println("                          another -feature option specified.");
      System.err.println();
      System.err.println("    -overage name         An overage feature to add to the current client.");
      System.err.println();
      System.err.println("    -version vers         The feature version number.  Defaults to 1.0");
      System.err.println();
      System.err.println("    -count number         The count for the feature.  Defaults to 1.");
      System.err.println();
      System.err.println("    -featureid id         The unique feature id.");
      System.err.println();
      System.err.println("    -expiration seconds   The expiration timesstamp for this feature (in");
      System.err.println("                          seconds since midnight January 1, 1970 UTC.");
      System.err.println("                          Defaults to permanent.");
      System.err.println();
      System.err.println("    -consumed feature-name count feature-id");
      System.err.println("                          A consumed debit record specification. May be modified");
      System.err.println("                          by subsequent -consumedVersion, -lastUpdate and");
      System.err.println("                          -lastConsumed options. Otherwise the last specified");
      System.err.println("                          values for those options will be used for the consumed");
      System.err.println("                          debit record.");
      System.err.println("                          This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -consumedVersion feature-version");
      System.err.println("                          The feature version to use with the last debit record.");
      System.err.println("                          Will be used for later debit records as well unless a");
      System.err.println("                          new value is specified.  If never specified, defaults");
      System.err.println("                          to '1.0'. This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -lastResponse response-time");
      System.err.println("                          The last response time for the last debit record.");
      System.err.println("                          Will be used for later debit records as well unless a");
      System.err.println("                          new value is specified.  If never specified, defaults");
      System.err.println("                          to '0'. This option may be specified multiple times.");
      System.err.println();
      System.err.println("    -lastConsumed consumed-time");
      System.err.println("                          The last consumed time for the last debit record.");
      System.err.println("                          Will be used for later debit records as well unless a");
      System.err.println("                          new value is specified.  If never specified, defaults");
      System.err.println("                          to '0'. This option may be specified multiple times.");
      System.err.println();
      System.err.println("    message-file          Output binary message file.");
      System.err.println();
      System.err.println("    server-url            URL of back-office server. The request will be");
      System.err.println("                          POSTed to this URL and the response received");
      System.err.println("                          will be parsed and the signature verified.");
      System.err.println();
      System.err.println("    response-file         Output binary response file.  If no output file is");
      System.err.println("                          specified the response will be printed.");
      System.err.println();
      System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
      System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
      System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
    }
    else {
      System.err.println("   Use -help option to get full option descriptions.");
    }
  }

  // Member variables.
  private Signer backOfficeSigner;  // Back-office signer (from publisher idenity), or null if no ID.
  private Signer serverSigner;      // Client-server signer (from publisher idenity), or null if no ID.
  private File storageFile; // Storage file to use for retrieving and updating timestamp.
  private File messageFile; // Output binary request file unless URL used.
  private File responseFile;  // Output binary response file, if any.
  private URL url;               // Back-office URL, if sending message to server.
  private Map<String,String> headerProps = new HashMap<String,String>();
  private String publisher;   // The requesting publisher's name.
  private String identity;   // The back-office identity name, if any.
  private String source;   // The request source host ID.
  private HostIdType sourceIdType = HostIdType.STRING; // The request source host ID type.
  private String target = "BACK_OFFICE";  // The request target host ID.
  private HostIdType targetIdType = SyncMessageRecord.BACK_OFFICE_ID_TYPE;  // The request target host ID type.
  private byte[] hostUUID;    // The host UUID, if any.
  private boolean needUUID = false;  // True if the host UUID is needed by server.
  private int borrowInterval = 24 * 60 * 60 * 7;  // Default borrow interval is 7 days.
  private int renewInterval = 24 * 60 * 60;  // Default renew interval is 1 days.
  private List<ClientSync> clients = new LinkedList<ClientSync>();
  private PropTimeUnits units = PropTimeUnits.MICROSECONDS;
  private Timestamp lastSyncTime;
  private Timestamp deletedStartTime;
  private Timestamp deletedEndTime;
  private int deletedCount = 0;
}
