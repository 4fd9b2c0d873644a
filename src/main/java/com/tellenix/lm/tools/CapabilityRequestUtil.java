/*
 * Builds one binary capability request from command-line options or setter calls, then either
 * writes it to a file or POSTs it to an HTTP(S) URL and reports on the reply. main calls
 * processArgs, which fills the instance fields through the public setters and checks how they
 * combine, then processRequest. That method merges in any timestamp and UUID kept in a storage or
 * response file, copies the fields into a CapabilityRequestRecord and serializes it. When a URL is
 * given, the reply is parsed, saved or printed, its signature is checked against signers built
 * from the identity file, and the storage file is rewritten from it. Option errors travel as the
 * private UsageException, which main turns into usage text and exit status 1.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.FeatureInfo;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.LoggingInputStream;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.RightsId;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A command-line utility for creating capability requests.
 * <p>
 * The request is either written to a request file, or POSTed to a server URL,
 * in which case the response is parsed, its signature verified, and it is either
 * written to a response file or printed.  Run with -help for the full list of
 * options.
 * </p>
 */
public class CapabilityRequestUtil
{

   /**
    * Exit status 1 comes from a false result of processRequest or from a UsageException thrown by
    * either call. Other exceptions, such as I/O or FlxException failures, propagate out of main
    * unchanged.
    */
   public static void main(String[] args)
       throws Exception
   {
      CapabilityRequestUtil cu = new CapabilityRequestUtil();
      try
      {
         // processArgs must run first: it sets the publisher, host IDs and output target that
         // processRequest reads.
         cu.processArgs(args);
         if (!cu.processRequest())
         {
            System.exit(1);
         }
      }
      catch (UsageException e)
      {
         usage(e);
         System.exit(1);
      }
   }


   public CapabilityRequestUtil()
   {
   }


   /**
    * Reads the whole publisher identity record and takes both the identity name and the publisher
    * name from it. A -publisher given before -id is therefore overwritten, while one given after
    * -id wins. The same record yields three signers: the client signer that signs the outgoing
    * request, and the back-office and client-server signers that processRequest uses only to check
    * response signatures.
    */
   public void setIdentityFile(File idFile)
       throws FlxException
   {
      // A missing file is reported as a usage error here, outside the try below, so it reaches the
      // caller as UsageException rather than being wrapped in FlxException.
      if (!idFile.exists())
      {
         usage("Identity file does not exist: " + idFile.getPath());
      }

      try
      {
         PublisherIdentityRecord id = new PublisherIdentityRecord();
         try (FileInputStream is = new FileInputStream(idFile))
         {
            id.parseAll(is);
         }

         identity = id.getName();
         publisher = id.getPublisherName();

         clientSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT);
         backOfficeSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.BACK_OFFICE);
         serverSigner = SignerFactory.getInstance(id, SignerFactory.SignatureType.CLIENT_SERVER);
      }
      catch (Exception e)
      {
         // Parse failures and signer-creation failures alike are wrapped under one message key,
         // with the original exception kept as the cause.
         throw new FlxException(e, "flxErr.signer.create");
      }
   }


   public void setPublisher(String publisher)
   {
      this.publisher = publisher;
   }


   public void setStorageFile(File storageFile)
   {
      this.storageFile = storageFile;
   }


   public void setResponseFile(File responseFile)
   {
      this.responseFile = responseFile;
   }


   /**
    * Replaces the -1 default; processRequest may still overwrite it from a storage or response
    * file.
    */
   public void setLastUpdateTime(long lastUpdateTime)
   {
      this.lastUpdateTime = lastUpdateTime;
   }


   public void setHostName(String hostName)
   {
      this.hostName = hostName;
   }


   public void setHostType(String hostType)
   {
      this.hostType = hostType;
   }


   /**
    * These bytes are replaced in processRequest when the storage file holds a uuid entry.
    */
   public void setHostUUID(byte[] hostUUID)
   {
      this.hostUUID = hostUUID;
   }


   /**
    * Takes effect only when no host UUID is known at request time; a known UUID is sent instead of
    * the flag.
    */
   public void setNeedUUID(boolean needUUID)
   {
      this.needUUID = needUUID;
   }


   /**
    * A null type means plain string, which is what -host produces before any -idtype. processArgs
    * relies on this when it retypes those early entries on the first -idtype.
    */
   public void addHostId(SharedConstants.HostIdType idType, String value)
   {
      hostIds.add(HostId.newInstance(idType == null ? SharedConstants.HostIdType.STRING : idType,
          value));
   }


   public void clearHostIds()
   {
      hostIds.clear();
   }


   /**
    * Returns the live list, not a copy, so processArgs can replace entries in place.
    */
   private List<HostId> getHostIds()
   {
      return hostIds;
   }


   public void setMachineType(SharedConstants.MachineType machType)
   {
      this.machType = machType;
   }

   /**
    * Values that parse as an int are stored as integers, all others as strings; see addAttribute.
    */
   public void addVendorAttribute(String key, String value)
   {
      addAttribute(dict, key, value);
   }


   public void clearVendorAttributes()
   {
      dict.clear();
   }

   public void addVmAttribute(String key, String value)
   {
      addAttribute(vmInfo, key, value);
   }

   public void clearVmAttributes()
   {
      vmInfo.clear();
   }


   /**
    * Stored in the VM info dictionary under a fixed key, so clearVmAttributes removes the name as
    * well, and a later -vmattr with that key replaces it.
    */
   public void setVmName(String vmName)
   {
      vmInfo.setStringValue("VirtualMachineName", vmName);
   }


   /**
    * Applied after the default Content-Type header when POSTing, so a header named Content-Type
    * here replaces the default.
    */
   public void addHeader(String key, String value)
   {
      headerProps.put(key, value);
   }


   public void clearHeaders()
   {
      headerProps.clear();
   }


   private boolean isServer()
   {
      return server;
   }


   public void setServer(boolean server)
   {
      this.server = server;
   }


   private boolean isClient()
   {
      return client;
   }


   public void setClient(boolean client)
   {
      this.client = client;
   }


   public void setForceResponse(boolean forceResponse)
   {
      this.forceResponse = forceResponse;
   }


   /**
    * No check on copies here; from the command line it is always a non-negative run of digits.
    */
   public void addRightsId(String rightsId, int copies)
   {
      rightsIdList.add(new RightsId(rightsId, copies));
   }


   public void clearRightsIds()
   {
      rightsIdList.clear();
   }


   public void addFeature(String name, String version, long count)
   {
      featureList.add(new FeatureInfo(name, version, count));
   }


   public void clearFeatures()
   {
      featureList.clear();
   }


   /**
    * Only values above zero reach the request. With 0, the granularity is ignored as well.
    */
   public void setBorrowInterval(int borrowInterval)
   {
      this.borrowInterval = borrowInterval;
   }


   public void setGranularity(SharedConstants.ExpirationUnits granularity)
   {
      this.granularity = granularity;
   }


   private boolean isIncludeDictionary()
   {
      return includeDictionary;
   }


   public void setIncludeDictionary(boolean includeDictionary)
   {
      this.includeDictionary = includeDictionary;
   }


   public void addIncludeDictionaryKey(String key)
   {
      includeDictionaryKeys.add(key);
   }


   public void clearIncludeDictionaryKeys()
   {
      includeDictionaryKeys.clear();
   }


   private ArrayList<String> getIncludeDictionaryKeys()
   {
      return includeDictionaryKeys;
   }


   public void setProfileType(SharedConstants.ClientProfileType profileType)
   {
      this.profileType = profileType;
   }


   public void setRequestorId(String requestorId)
   {
      this.requestorId = requestorId;
   }


   public void setAcquisitionId(String acquisitionId)
   {
      this.acquisitionId = acquisitionId;
   }


   public void setEnterpriseId(String enterpriseId)
   {
      this.enterpriseId = enterpriseId;
   }


   public void setCorrelationId(String correlationId)
   {
      this.correlationId = correlationId;
   }


   public void setRequestOperation(SharedConstants.RequestOperation requestOp)
   {
      this.requestOp = requestOp;
   }


   /**
    * Parsed with millisecond units. A ParseException raised during option parsing is turned into a
    * usage error by processArgs' catch-all.
    */
   public void setRequestTime(String dateTime)
      throws ParseException
   {
      requestTime = new Timestamp(dateTime, SharedConstants.PropTimeUnits.MILLISECONDS);
   }


   /**
    * True keeps the current format but clears its excluded set, so every property is printed.
    * False swaps in a new compact format, discarding any earlier change. The format matters only
    * when the response is printed rather than saved.
    */
   public void setFull(boolean enable)
   {
      if (enable)
      {
         format.setExcluded(null);
      }
      else
      {
         format = new Record.PrintFormat(Record.PrintMode.COMPACT);
      }
   }


   public void setUrl(URL url)
   {
      this.url = url;
   }


   public void setOutputFile(File outputFile)
   {
      this.outputFile = outputFile;
   }


   /**
    * Performs command-line argument extraction.
    *
    * @param args program command-line arguments.
    */
   public void processArgs(String[] args)
   {
      // Holds the last argument read and lives outside the loop, so the catch-all below can name
      // the argument that failed.
      String option = null;
      // Positional arguments are only collected here; their count is checked after the loop.
      ArrayList<File> files = new ArrayList<File>();
      ArrayList<URL> urls = new ArrayList<URL>();
      // The type applied to each later -host value. It stays null until the first -idtype, and
      // addHostId treats null as string.
      SharedConstants.HostIdType idType = null;

      try
      {
         // Options that take values step i past them with args[++i]. The i+1 or i+2 guard in each
         // test means an option missing its values falls through to the unknown-option branch
         // instead of reading past the end.
         for (int i = 0; i < args.length; i++)
         {
            option = args[i];
            if (option.equalsIgnoreCase("-help"))
            {
               // usage always throws, so -help stops parsing at once and asks for the full option
               // descriptions.
               usage("Generates a capability request message.", true);
            }
            else if (option.equals("-id") && i+1 < args.length)
            {
               setIdentityFile(new File(args[++i]));
            }
            else if (option.equalsIgnoreCase("-publisher") && i+1 < args.length)
            {
               setPublisher(args[++i]);
            }
            else if ((option.equalsIgnoreCase("-host") || option.equalsIgnoreCase("-device")) &&
                i+1 < args.length)
            {
               String value = args[++i].trim();
               addHostId(idType, value);
            }
            else if (option.equalsIgnoreCase("-name") && i+1 < args.length)
            {
               setHostName(args[++i]);
            }
            else if (option.equalsIgnoreCase("-type") && i+1 < args.length)
            {
               setHostType(args[++i]);
            }
            else if (option.equalsIgnoreCase("-uuid") && i+1 < args.length)
            {
               setHostUUID(StringUtil.fromUUID(args[++i]));
            }
            else if (option.equalsIgnoreCase("-needuuid"))
            {
               setNeedUUID(true);
            }
            else if (option.equalsIgnoreCase("-server"))
            {
               setServer(true);
            }
            else if (option.equalsIgnoreCase("-client"))
            {
               setClient(true);
            }
            else if (option.equalsIgnoreCase("-idtype") && i+1 < args.length)
            {
               // Only the first -idtype retypes host IDs given before it. For example, -host A
               // -idtype T -host B -idtype U -host C gives A and B type T, and C type U.
               boolean firstSet = (idType == null);
               try
               {
                  idType = HostId.parseIdType(args[++i]);
               }
               catch (Exception e)
               {
                  usage(e.getLocalizedMessage());
               }
               // Earlier entries already have string type, so an initial string -idtype leaves
               // them alone. Otherwise each entry is rebuilt with newInstance for the new type and
               // put back at the same index.
               if (firstSet && idType != SharedConstants.HostIdType.STRING)
               {
                  List<HostId> hostIds = getHostIds();
                  HostId hostId;
                  for (int hi=0; hi<hostIds.size(); hi++)
                  {
                     hostId = hostIds.get(hi);
                     hostIds.set(hi, HostId.newInstance(idType, hostId.getValue()));
                  }
               }
            }
            else if (option.equalsIgnoreCase("-timestamp") && i+1 < args.length)
            {
               setLastUpdateTime(Timestamp.parse(args[++i]));
            }
            else if (option.equalsIgnoreCase("-requesttime") && i+1 < args.length)
            {
               setRequestTime(args[++i]);
            }
            else if (option.equalsIgnoreCase("-storage") && i+1 < args.length)
            {
               setStorageFile(new File(args[++i]));
            }
            else if (option.equalsIgnoreCase("-response") && i+1 < args.length)
            {
               setResponseFile(new File(args[++i]));
            }
            else if (option.equalsIgnoreCase("-rightsid") && i+1 < args.length)
            {
               // The copies count is optional and is taken only when the next argument is all
               // digits. "-rightsid R 3 out.bin" gives 3 copies, while "-rightsid R out.bin" gives
               // 1 and leaves out.bin as a positional argument. A positional name made only of
               // digits would be consumed as copies instead.
               String id = args[++i];
               int copies = 1;
               if (i+1 < args.length && args[i+1].matches("\\d+"))
               {
                  copies = Integer.parseInt(args[++i]);
               }
               addRightsId(id, copies);
            }
            else if (option.equalsIgnoreCase("-feature") && i+2 < args.length)
            {
               // -feature name version [count]
               String name = args[++i].trim();
               // The name is trimmed first, so a name of only whitespace is rejected too.
               if (name.length() == 0)
               {
                  usage("Non-empty feature name required for -feature option.");
               }
               String version = args[++i];
               long count = 1;
               // Unlike copies, the count may be negative: "-feature f 1.0 -2" takes -2 as the
               // count before it could be read as an option.
               if (i+1 < args.length && args[i+1].matches("-?\\d+"))
               {
                  count = Long.parseLong(args[++i]);
               }

               addFeature(name, version, count);
            }
            else if (option.equalsIgnoreCase("-borrowInterval") && i+1 < args.length)
            {
               setBorrowInterval(Integer.parseInt(args[++i]));
            }
            else if (option.equalsIgnoreCase("-granularity") && i+1 < args.length)
            {
               try
               {
                  // Enum lookup by upper-cased name, so any letter case is accepted. An unknown
                  // name throws IllegalArgumentException, which is turned into a usage error.
                  setGranularity(SharedConstants.ExpirationUnits.valueOf(args[++i].toUpperCase()));
               }
               catch (Exception e)
               {
                  usage("Not a valid granularity.");
               }
            }
            else if (option.equalsIgnoreCase("-requestor") && i+1 < args.length)
            {
               setRequestorId(args[++i]);
            }
            else if (option.equalsIgnoreCase("-acquisition") && i+1 < args.length)
            {
               setAcquisitionId(args[++i]);
            }
            else if (option.equalsIgnoreCase("-enterprise") && i+1 < args.length)
            {
               setEnterpriseId(args[++i]);
            }
            else if (option.equalsIgnoreCase("-correlation") && i+1 < args.length)
            {
               setCorrelationId(args[++i]);
            }
            else if (option.equalsIgnoreCase("-operation"))
            {
               try
               {
                  setRequestOperation(SharedConstants.RequestOperation.valueOf(args[++i].toUpperCase()));
               }
               catch (Exception e)
               {
                  usage("Not a valid request operation.");
               }
            }
            else if (option.equalsIgnoreCase("-attr") && i+2 < args.length)
            {
               addVendorAttribute(args[++i], args[++i]);
            }
            else if (option.equalsIgnoreCase("-custom") && i+2 < args.length)
            {
               // Same as -attr, with a fixed prefix added to the key.
               addVendorAttribute("FLX_DEVICE_ATTR_" + args[++i], args[++i]);
            }
            else if (option.equalsIgnoreCase("-header") && i+2 < args.length)
            {
               addHeader(args[++i], args[++i]);
            }
            else if (option.equalsIgnoreCase("-includeDictionary"))
            {
               setIncludeDictionary(true);
            }
            else if (option.equalsIgnoreCase("-includeDictionaryKey") && i+1 < args.length)
            {
               addIncludeDictionaryKey(args[++i]);
            }
            else if (option.equalsIgnoreCase("-force"))
            {
               setForceResponse(true);
            }
            else if (args[i].equalsIgnoreCase("-full"))
            {
               setFull(true);
            }
            else if (option.equalsIgnoreCase("-machine") && i+1 < args.length)
            {
               try
               {
                  setMachineType(SharedConstants.MachineType.valueOf(args[++i].toUpperCase()));
               }
               catch (Exception e)
               {
                  usage("Not a valid machine type.");
               }
            }
            else if (option.equalsIgnoreCase("-vmname") && i+1 < args.length)
            {
               setVmName(args[++i]);
            }
            else if (option.equalsIgnoreCase("-vmattr") && i+2 < args.length)
            {
               addVmAttribute(args[++i], args[++i]);
            }
            else if (option.equalsIgnoreCase("-profile") && i+1 < args.length)
            {
               try
               {
                  setProfileType(SharedConstants.ClientProfileType.valueOf(args[++i].toUpperCase()));
               }
               catch (Exception e)
               {
                  usage(e.getLocalizedMessage());
               }
            }
            else if (option.startsWith("-"))
            {
                usage("Unknown option: " + option);
            }
            else if (option.startsWith("http:") || option.startsWith("https:"))
            {
               urls.add(new URL(option));
            }
            else
            {
               files.add(new File(option));
            }
         }
      }
      catch (UsageException t)
      {
         throw t;
      }
      catch (Throwable t)
      {
         usage("Problem procssing " + option + " command line option:\n    " +
            ExceptionUtil.toString(t));
      }

      // These checks run after the loop on the final state, so option order does not affect them.
      if (getHostIds().isEmpty())
      {
         usage("You must supply a host ID with -host option.");
      }

      if (publisher == null)
      {
         usage("You must supply a valid publisher identity with the -id option or the publisher\n" +
            "name with the -publisher option.");
      }

      if (isClient() && isServer())
      {
         usage("You must specify only one of -client or -server options (or neither).");
      }

      if (isIncludeDictionary() && getIncludeDictionaryKeys().size() > 0)
      {
         usage("Cannot specify both -includeDictionary and -includeDictionaryKey.");
      }

      // Allowed shapes are one request file, one URL, or one URL plus one response file. Two
      // files, two URLs or no positional argument are rejected.
      if (files.size() > 1 || urls.size() > 1 || files.size() + urls.size() == 0)
      {
         usage("Wrong number of files/URLs supplied.");
      }

      if (urls.size() == 1)
      {
         setUrl(urls.get(0));
      }

      // With a URL this file receives the response; without one it receives the request.
      if (files.size() == 1)
      {
         setOutputFile (files.get(0));
      }
   }


   /**
    * Builds the capability request and either writes it to the output file or sends it to
    * the server URL, in which case the response is saved or printed and verified.
    *
    * @return false if some general failure occurrs preventing the generation of a complete or valid
    *              capability request and/or response.  True indicates the specific response
    *              (entitlement specific errors or no additional entitlements) was successfully
    *              received and verified, or that a capability request was successfully generated.
    */
   public boolean processRequest()
      throws IOException, FlxException
   {
      // Storage and response files only seed lastUpdateTime, plus the UUID for storage. When both
      // are given, the response file is read second and its time wins.
      if (storageFile != null)
      {
         // Load the lastUpdateTime and uuid saved in the optional storage file.
         Properties store = new Properties();
         if (storageFile.exists())
         {
            try (FileInputStream is = new FileInputStream(storageFile))
            {
               store.load(is);
            }
         }

         // A missing file or key gives 0. Naming a storage file therefore always replaces a
         // -timestamp value or the -1 default.
         lastUpdateTime = Long.parseLong(store.getProperty("lastUpdateTime", "0"));
         // A stored uuid overrides any -uuid value.
         String uuidStr = store.getProperty("uuid");
         if (uuidStr != null)
         {
            hostUUID = StringUtil.fromUUID(uuidStr);
         }
      }

      if (responseFile != null)
      {
         // Use the lastUpdateTime from the response file.
         try
         {
            Record record = new Record();
            try (FileInputStream is = new FileInputStream(responseFile))
            {
               record.parseAll(is);
            }
            // Only the properties of the first record are examined.
            Record.PropertyMap props = record.getProperties(0);

            // This usage error is thrown inside the try, so the catch below rewraps it. The
            // message then reads "Problem processing capability response file: Not a capability
            // response file: ...".
            if (!props.isMessageType(SharedConstants.PropMessageType.CAPABILITY_RESPONSE))
            {
               usage("Not a capability response file: " + responseFile);
            }

            CapabilityResponseRecord resp = new CapabilityResponseRecord(props);
            lastUpdateTime = resp.getLastUpdateTime();
         }
         catch (Exception e)
         {
            usage("Problem processing capability response file: " + e.getLocalizedMessage());
         }
      }

      // clientSigner is null when no identity file was loaded, that is, when only -publisher was
      // given.
      CapabilityRequestRecord req = new CapabilityRequestRecord(
         clientSigner, publisher, lastUpdateTime);

      req.setSourceHostIds(hostIds);
      req.setMachineType(machType);
      if (vmInfo.size() > 0)
      {
         req.setVmInfo(vmInfo);
      }

      if (hostName != null && hostName.length() > 0)
      {
         req.setHostName(hostName);
      }

      if (hostType != null && hostType.length() > 0)
      {
         req.setHostType(hostType);
         // An explicit -client blocks this default. A server flag already set by -server stays
         // true either way.
         if (!client && (hostType.equals("FLX_SERVER") || hostType.startsWith("FNE Server/")))
         {
            // Default to server to true for host types recognized as servers.
            server = true;
         }
      }

      // An explicit or stored UUID takes precedence over -needuuid.
      if (hostUUID != null)
      {
         req.setHostUUID(hostUUID);
      }
      else if (needUUID)
      {
         req.setNeedUUID();
      }

      req.setServer(server);

      if (identity != null && identity.length() > 0)
      {
         req.setIdentityName(identity);
      }

      if (forceResponse)
      {
         req.setResponseForced(true);
      }

      if (rightsIdList.size() > 0)
      {
         req.setRightsIds(rightsIdList);
      }

      if (featureList.size() > 0)
      {
          req.setDesiredFeatures(featureList.toArray(new FeatureInfo[featureList.size()]));
      }

      // Granularity is sent only together with a positive interval.
      if (borrowInterval > 0)
      {
         req.setBorrowInterval(borrowInterval);
         req.setExpirationUnits(granularity);
      }

      if (dict.size() > 0)
      {
         req.setVendorDictionary(dict);
      }

      // processArgs forbids setting both. If a direct caller sets both, the whole-dictionary flag
      // wins and the keys are not sent.
      if (includeDictionary)
      {
         req.setIncludeVendorDictionary(includeDictionary);
      }
      else if (includeDictionaryKeys.size() > 0)
      {
         req.setVendorDictionaryKeys(
             includeDictionaryKeys.toArray(new String[includeDictionaryKeys.size()]));
      }

      if (requestorId != null)
      {
         req.setRequestorId(requestorId);
      }

      if (acquisitionId != null)
      {
         req.setAcquisitionId(acquisitionId);
      }

      if (enterpriseId != null)
      {
         req.setEnterpriseId(enterpriseId);
      }

      if (profileType != null)
      {
         req.setClientProfileType(profileType);
      }

      if (correlationId != null)
      {
         req.setCorrelationId(correlationId);
      }

      // Always sent; it is REQUEST unless -operation changed it.
      req.setRequestOperation(requestOp);

      if (requestTime != null)
      {
         req.setMessageTime(requestTime);
      }

      // When there is no URL, processArgs guarantees outputFile was set. Direct callers must set
      // it themselves.
      if (url == null)
      {
         // Just write the request to a file, assuming there is an output file to write to.
         try (FileOutputStream os = new FileOutputStream(outputFile))
         {
            req.serialize(os);
         }
      }
      else
      {
         // POST the request to the url and parse the response.

         HttpURLConnection conn = null;
         try
         {
            conn = (HttpURLConnection)url.openConnection();
            // Enabling output lets the serialized request be sent as the body; HttpURLConnection
            // then issues a POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            for (Map.Entry<String,String> entry : headerProps.entrySet())
            {
               conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Closing the stream ends the body. The exchange with the server completes when
            // getResponseCode is called below.
            OutputStream os = conn.getOutputStream();
            req.serialize(os);
            os.close();
         }
         catch (Exception e)
         {
            System.err.println("Problem sending request to server:\n    " +
               e.getLocalizedMessage());
            return false;
         }

         // Stays empty if receiving fails, yet it is still saved or printed below before the
         // failure is reported.
         Record response = new Record();
         boolean failed = false;
         LoggingInputStream ls = null;

         try
         {
            // A 404 is reported without reading a body. Codes below 400 read the normal stream,
            // and 400 and above read the error stream; both are parsed as a record.
            int code = conn.getResponseCode();
            if (code == 404)
            {
               System.err.println("URL not found on server: " + url);
               failed = true;
            }
            else
            {
               // Wrapped so the bytes read so far can be shown if parsing fails.
               ls = new LoggingInputStream(code < 400 ? conn.getInputStream() : conn.getErrorStream(),
                        10000);
               response.parseAll(ls);
            }
         }
         catch (Exception e)
         {
            failed = true;
            // ls is null when the failure came before the stream was opened, for example from
            // getResponseCode itself.
            byte[] data = ls == null ? null : ls.getLoggedData();

            // Read the remaining data if it looks like we are dealing with a text response.
            if (data != null && data.length >= 2 && data[0] > 31 && data[1] > 31)
            {
               while (ls.read() > 0)
                     ;
               System.err.println("Got unexpected text response:\n" + new String(ls.getLoggedData()));
            }
            else
               System.err.println("Problem getting response:\n    " + e.getLocalizedMessage());
         }

         // Runs on failure too, so the output file may end up holding an empty or partly parsed
         // record.
         if (outputFile != null)
         {
            try (FileOutputStream os = new FileOutputStream(outputFile))
            {
               response.serialize(os);
            }
         }
         else
         {
            response.print(System.out, format);
         }

         // The method returns false only after the response has been written out, so it is
         // available for inspection.
         if (failed)
         {
            return false;
         }

         // Verify any response and update lastUpdateTime if required.
         Record.PropertyMap props = null;
         // An empty reply counts as success, with nothing to verify or store.
         if (response.getRecordCount() == 0)
         {
            System.out.println("Null response received.");
            return true;
         }

         props = response.getProperties(0);

         // An unsigned reply is only noted and still counts as success. Otherwise the back-office
         // signer is tried first, then the client-server signer with the server signature source.
         // Each check is skipped when its signer is null, so a signed reply received without an
         // identity file always ends as invalid.
         if (!response.haveSignature())
         {
            System.out.println("Response is not signed.");
         }
         else if (backOfficeSigner != null && response.isSignatureValid(backOfficeSigner))
         {
            System.out.println("Response has valid back-office signature.");
         }
         else if (serverSigner != null && response.isSignatureValid(serverSigner,
             SharedConstants.PropSigSource.SERVER))
         {
            System.out.println("Response has valid client-server signature.");
         }
         else
         {
            System.err.println("Response has invalid signature.");
            return false;
         }

         // The storage file is rewritten only after the signature step passed or found no
         // signature, and only for a capability response. It is replaced entirely, so only
         // lastUpdateTime and, when the reply carries one, uuid remain in it.
         if (storageFile != null && props != null &&
             props.isMessageType(SharedConstants.PropMessageType.CAPABILITY_RESPONSE))
         {
            // Save the lastUpdateTime and uuid from the response in the storage file.
            CapabilityResponseRecord resp = new CapabilityResponseRecord(props);
            Properties store = new Properties();
            store.setProperty("lastUpdateTime", Long.toString(resp.getLastUpdateTime()));
            if (resp.getHostUUID() != null)
            {
               store.setProperty("uuid", StringUtil.toHex(resp.getHostUUID()));
            }
            try (FileOutputStream fos = new FileOutputStream(storageFile))
            {
               store.store(fos, "untrusted storage");
            }
         }
      }
      return true;
   }


   /**
    * Tries an int first and falls back to a string. "42" is stored as int 42, while "4.2", "abc"
    * and "3000000000", which exceeds int range, are stored as strings.
    */
   private static void addAttribute(Dictionary dict, String key, String value)
   {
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
    * Never returns normally, so code after a usage call in the same branch does not run;
    * processArgs and processRequest rely on this to stop.
    */
   private static void usage(String message)
   {
      usage(message, false);
   }


   /**
    * full is true only for -help and selects the detailed option descriptions.
    */
   private static void usage(String message, boolean full)
   {
      throw new UsageException(message, full);
   }


   /**
    * Prints the exception message, a blank line and the synopsis, then either every option
    * description or a one-line hint, depending on how the exception was created.
    */
   private static void usage(UsageException e)
   {
      System.err.println(e.getMessage());
      System.err.println();
      System.err.println("Usage:");
      System.err.println();
      System.err.println("    caprequestutil -help | [-idtype id-type] -host host-id");
      System.err.println("                   [-id id-file | -publisher name]");
      System.err.println("                   [-name host-name] [-type host-type] [-server | -client]");
      System.err.println("                   [-attr key value] [-custom key value] [-header name value]");
      System.err.println("                   [-uuid host-uuid | -needuuid] [-machine machine-type]");
      System.err.println("                   [-vmname name] [-vmattr key value] [-force]");
      System.err.println("                   [-timestamp seconds | -storage file | -response file]");
      System.err.println("                   [-full] [-rightsid rights-id [copies] ...]");
      System.err.println("                   [-includeDictionary] [-feature name version [count] ...]");
      System.err.println("                   [-includeDictionaryKey key ...]");
      System.err.println("                   [-borrowInterval int [-granularity gran] ]");
      System.err.println("                   [-requestor requestor-id] [-acquisition acquisition-id]");
      System.err.println("                   [-enterprise enterprise-id] [-correlation correlation-id]");
      System.err.println("                   [-profile profile-type] [-operation op-type]");
      System.err.println("                   [-requestTime request-time]");
      System.err.println("                   request-file | server-url [response-file]");
      System.err.println();
      // Set only when the exception came from -help.
      if (e.isFull())
      {
         System.err.println("where:");
         System.err.println();
         System.err.println("    -help               Prints this help information and exits.");
         System.err.println();
         System.err.println("    -id id-file         File containing publisher client identity.");
         System.err.println();
         System.err.println("    -publisher name     The publisher name (if no identity supplied).");
         System.err.println();
         System.err.println("    -idtype id-type     The host ID type, defaults to string if never specified.");
         System.err.println("                        This option may be specified multiple times.  The type");
         System.err.println("                        applies to subsequent -host options and for the first ");
         System.err.println("                        -idtype instance, it also applies to any prior -host");
         System.err.println("                        options. Supported ID types are:");
         System.err.println();
         System.err.println( HostId.getSupportedIdTypeNames("                           ", 80).toLowerCase() );
         System.err.println();
         System.err.println("                        The type name specified can be shortened as");
         System.err.println("                        long as it remains unambiguous.");
         System.err.println();
         System.err.println("    -host host-id       The host (or transaction) ID.  May be specified");
         System.err.println("                        multiple times.");
         System.err.println();
         System.err.println("    -name host-name     The host name (or alias).");
         System.err.println();
         System.err.println("    -type host-type     The host type.");
         System.err.println();
         System.err.println("    -uuid host-uuid     The host UUID.");
         System.err.println();
         System.err.println("    -needuuid           Set need UUID flag in request, indicating the server");
         System.err.println("                        should supply a host UUID in the response.");
         System.err.println();
         System.err.println("    -client             Mark the request as coming from a client.");
         System.err.println("                        Defaults to true unless -type specified as FLX_SERVER");
         System.err.println("                        or as a value starting with 'FNE Server/'");
         System.err.println();
         System.err.println("    -server             Mark the request as coming from a server.");
         System.err.println("                        Defaults to false unless -type specified as FLX_SERVER");
         System.err.println("                        or as a value starting with 'FNE Server/'");
         System.err.println();
         System.err.println("    -timestamp seconds  The time-stamp to use in the message.  If not");
         System.err.println("                        specified then the system time (in seconds since");
         System.err.println("                        midnight January 1, 1970 UTC) will be used.");
         System.err.println();
         System.err.println("    -storage file       A .properties file containing the time-stamp to");
         System.err.println("                        use in the message (1 will be used if the file");
         System.err.println("                        does not contain a timestamp or does not exist).");
         System.err.println("                        The contents of the file will be updated with a new");
         System.err.println("                        timestamp if a valid response is received.");
         System.err.println();
         System.err.println("    -response file      An existing capability response file containing the");
         System.err.println("                        time-stamp to be used in the message.  This is useful");
         System.err.println("                        when testing offline use cases");
         System.err.println();
         System.err.println("    -force              Set the force response flag.");
         System.err.println();
         System.err.println("    -full               If specified show all properties, when printing the");
         System.err.println("                        result, otherwise exclude uninteresting properties.");
         System.err.println();
         System.err.println("    -rightsid rights-id [copies]");
         System.err.println("                        A rights id to add to the request.  This");
         System.err.println("                        option may be specified multiple times.");
         System.err.println("                        An optional number of copies may be given and");
         System.err.println("                        defaults to 1 if omitted.");
         System.err.println();
         System.err.println("    -feature name version [count]");
         System.err.println("                        A desired feature to add to the request.  This");
         System.err.println("                        option may be specified multiple times.");
         System.err.println("                        An optional feature count may be given and");
         System.err.println("                        defaults to 1 if omitted.");
         System.err.println();
         System.err.println("    -borrowInterval int The borrow interval override.");
         System.err.println();
         System.err.println("    -granularity gran   The borrow interval granularity: day, hour, minute.");
         System.err.println("                        or second.  Default is day.");
         System.err.println();
         System.err.println("    -attr key value     A key-value pair to add to the vendor dictionary.");
         System.err.println("                        This option may be specified multiple times.");
         System.err.println();
         System.err.println("    -custom key value   A custom host attribute value pair to add to the");
         System.err.println("                        vendor dictionary.  Key will be prefixed with");
         System.err.println("                        required 'FLX_DEVICE_ATTR_' for custom host attributes.");
         System.err.println("                        This option may be specified multiple times.");
         System.err.println();
         System.err.println("    -header name value  An HTTP header property to set on the request.");
         System.err.println("                        This option may be specified multiple times.");
         System.err.println();
         System.err.println("    -includeDictionary");
         System.err.println("                        Indicates that the client is interested in");
         System.err.println("                        receiving the entire vendor dictionary in");
         System.err.println("                        capability responses from a license server.");
         System.err.println();
         System.err.println("    -includeDictionaryKey key");
         System.err.println("                        Sets one vendor dictionary key that the client");
         System.err.println("                        is interested in receiving in capability");
         System.err.println("                        responses from a license server.");
         System.err.println("                        This option may be specified multiple times.");
         System.err.println();
         System.err.println("    -machine mach-type  The machine type: unknown, physical or virtual.");
         System.err.println("                        Defaults to unknown if not specified.");
         System.err.println();
         System.err.println("    -vmname name        The VM name; only relevant if machine type is");
         System.err.println("                        virtual.");
         System.err.println();
         System.err.println("    -vmattr key value   A key-value pair to add to the VM info dictionary.");
         System.err.println("                        This option may be specified multiple times.");
         System.err.println();
         System.err.println("    -requestor requestor-id");
         System.err.println("                        The requestor ID to use for this request.");
         System.err.println("                        If not specified, none will be included.");
         System.err.println();
         System.err.println("    -acquisition acquisition-id");
         System.err.println("                        The acquisition ID to use for this request.");
         System.err.println("                        If not specified, none will be included.");
         System.err.println();
         System.err.println("    -enterprise enterprise-id");
         System.err.println("                        The enterprise ID to use for this request.");
         System.err.println("                        If not specified, none will be included.");
         System.err.println();
         System.err.println("    -correlation correlation-id");
         System.err.println("                        The correlation ID to use for this request.");
         System.err.println("                        If not specified, none will be included unless");
         System.err.println("                        the application type is trusted_saas in which");
         System.err.println("                        case a version 4 UUID will be used.");
         System.err.println();
         System.err.println("    -profile profile-type");
         System.err.println("                        The client profile type to use for this request:");
         System.err.println("                        unknown, saas or gls.");
         System.err.println();
         System.err.println("    -operation op-type  The type of request operation: request, report");
         System.err.println("                        or undo.  Defaults to request if not specified.");
         System.err.println();
         System.err.println("    -requestTime request-time");
         System.err.println("                        The request time to use.  If not specified, defaults");
         System.err.println("                        to the time the request is created.");
         System.err.println();
         System.err.println("    request-file        Output binary request file.");
         System.err.println();
         System.err.println("    server-url          URL of back-office or license server. The request");
         System.err.println("                        will be POSTed to this URL and the response received");
         System.err.println("                        will be parsed and the signature verified.");
         System.err.println();
         System.err.println("    response-file       Output binary response file.  If no output file is");
         System.err.println("                        specified the response will be printed.");
         System.err.println();
         System.err.println("    Timestamp options can alternatively be specified as 'm/d/y' or");
         System.err.println("    'm/d/y h:m (AM|PM)'.  In some locales the date will be interpreted");
         System.err.println("    as d/m/y.  The month is specified as a number, not a month name.");
      }
      else
      {
         System.err.println("   Use -help option to get full option descriptions.");
      }
   }


   /**
    * Unchecked, so setters and helpers can abort parsing without throws clauses. main catches it
    * around both processing steps.
    */
   private static class UsageException extends RuntimeException
   {
      public UsageException(String message, boolean full)
      {
         super(message);
         this.full = full;
      }

      public boolean isFull()
      {
         return full;
      }

      private boolean full;
   }


   /**
    * -1 until -timestamp, a storage file or a response file sets it; the value is passed unchanged
    * to the request constructor.
    */
   private long lastUpdateTime = -1;
   private String hostName;
   private String hostType;
   private byte[] hostUUID;
   private boolean needUUID;
   /**
    * Keeps insertion order; processArgs replaces entries by index when the first -idtype arrives.
    */
   private List<HostId> hostIds = new LinkedList<HostId>();
   private SharedConstants.MachineType machType = SharedConstants.MachineType.UNKNOWN;
   /**
    * Vendor attributes from -attr and -custom, sent only when non-empty.
    */
   private Dictionary dict = new Dictionary();
   /**
    * VM attributes and name, sent only when non-empty.
    */
   private Dictionary vmInfo = new Dictionary();
   /**
    * Extra HTTP request headers, used only when POSTing to a URL.
    */
   private Map<String,String> headerProps = new HashMap<String,String>();
   /**
    * All three signers stay null unless an identity file was loaded.
    */
   private Signer clientSigner;
   private Signer backOfficeSigner;
   private Signer serverSigner;
   private String publisher;
   private String identity;
   /**
    * May also be turned on in processRequest based on the host type.
    */
   private boolean server;
   private boolean client;
   private boolean forceResponse;
   private ArrayList<RightsId> rightsIdList = new ArrayList<RightsId>();
   private ArrayList<FeatureInfo> featureList = new ArrayList<FeatureInfo>();
   private int borrowInterval;
   /**
    * Sent only alongside a positive borrow interval.
    */
   private SharedConstants.ExpirationUnits granularity = SharedConstants.ExpirationUnits.DAY;
   private boolean includeDictionary;
   private ArrayList<String> includeDictionaryKeys = new ArrayList<String>();
   private SharedConstants.ClientProfileType profileType = null;
   private String requestorId = null;
   private String acquisitionId = null;
   private String enterpriseId = null;
   private String correlationId = null;
   private SharedConstants.RequestOperation requestOp = SharedConstants.RequestOperation.REQUEST;
   private Timestamp requestTime;
   /**
    * Compact by default; setFull changes it.
    */
   private Record.PrintFormat format = new Record.PrintFormat(Record.PrintMode.COMPACT);

   /**
    * When set, the request is POSTed here instead of being written to outputFile.
    */
   private URL url;
   private File storageFile;
   private File outputFile;
   private File responseFile;
}
