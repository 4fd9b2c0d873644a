/*
 * Reports per-feature usage counts to a licensing server and keeps a local log so the last report
 * can be reversed. The constructor reads the device id, endpoint base URL and account id from the
 * properties. upload builds a REPORT capability request with five name/version/quantity entries
 * taken from the se, pe, be, bep and ews feature properties. It posts the request through
 * talkToServer to the account's desiredFeatures URL, hands any response to processResponse, and
 * rewrites the device's usage log with one line per recorded feature followed by a date line.
 * reset reads that log back and posts the same features with negated quantities. mockUpload only
 * prints and logs the figures.
 */
package com.galrerex.zimbra.util;

import com.galrerex.zimbra.identity.IdentityClientProd;
import com.galrerex.zimbra.vo.FeatureUsageVO;
import com.tellenix.licensing.client.ICapabilityRequestOptions;
import com.tellenix.licensing.client.ICapabilityResponseData;
import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.IResponseStatus;
import com.tellenix.licensing.client.LicensingFactory;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.net.Comm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CMSReportingUtil {
	private static Logger LOG=Logger.getLogger(CMSReportingUtil.class);
    /**
     * Name of the log line that carries the upload timestamp; reset compares against it ignoring
     * case.
     */
    public static final String DATE_USAGE = "date";

    private Properties props;
    private String deviceId;
    private String endpointUrl;
    private String account;
    /**
     * Static, so all instances share it, and each constructor overwrites it with the same identity
     * bytes.
     */
    private static byte[] identityData;
    /**
     * Accumulates across upload calls on one instance and is never cleared, so a second upload
     * writes ten feature lines to the log instead of five.
     */
    private ArrayList<FeatureUsageVO> features = new ArrayList<FeatureUsageVO>();

    public CMSReportingUtil(Properties props){
        this.props = props;
        // Properties.get ignores default properties, while reset builds the log name with
        // getProperty. Both must resolve to the same id for reset to find the file upload wrote.
        this.deviceId = (String)this.props.get("device.id");
        this.endpointUrl = this.props.getProperty("endpoint.url");
        this.account = this.props.getProperty("account.id");       
        identityData = IdentityClientProd.IDENTITY_DATA;
    }

    /**
     * Undoes the last upload by posting each logged feature quantity negated. It returns without
     * sending anything when the log is missing or its date line falls before the cutoff computed
     * below.
     */
    public void reset() {
        Date lastUsageDate = new Date();
        String[] values;
        FeatureUsageVO resetVO;
        
        ArrayList<FeatureUsageVO> resetfeatures = new ArrayList<FeatureUsageVO>();
       
        
        try {
            File outputFile = new File(props.getProperty("device.id")+"_usage.log");
            if (!outputFile.exists()) {
                return;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(outputFile));

            
                String line;
                while ((line = reader.readLine()) != null) {
                	
                    // A line with fewer than three pipe-separated fields throws
                    // ArrayIndexOutOfBoundsException, and neither catch block handles it.
                    values = line.split("\\|");
                    resetVO = new FeatureUsageVO(values[0], values[1], values[2]);
                    resetfeatures.add(resetVO);
                    if (!values[0].equalsIgnoreCase(DATE_USAGE)) {
                    	
                    	LOG.info("RESET: " + resetVO.toString());

                    } else {
                        // Kept only for the log message when the request is built.
                        lastUsageDate.setTime(Long.parseLong(values[2]));
                     
                        //If the usage was recorded before the start of the current month don't subtract anything.
                        Calendar cal = Calendar.getInstance();
                        // Only the day is reset, not the time of day. Run at 10:00 on the 15th,
                        // the cutoff is 10:00 on the 1st, so a log dated 09:00 on the 1st counts
                        // as earlier and nothing is sent.
                        cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
                        if (cal.getTimeInMillis() > Long.parseLong(values[2])) {
                            // upload writes the date line last, so every feature line has already
                            // been read when this return abandons the whole reset.
                            return;
                        } else {
                            Calendar calLast = Calendar.getInstance();
                            calLast.set(Calendar.MONTH, Calendar.MARCH);

                        }
                    }
                }
                reader.close();
            } catch (IOException e) {
            	// A read error is only logged, and the request below is still sent with whatever
            	// lines were gathered before it.
            	LOG.error("IOException", e);
            }

            ILicensing licensing = LicensingFactory.getLicensing(identityData);

            ILicenseManager lm = licensing.getLicenseManager();

            // set the host ID
            lm.setHostId(SharedConstants.HostIdType.STRING, deviceId);

            // create and configure CapabilityRequestOptions object
            ICapabilityRequestOptions reqOption = lm.createCapabilityRequestOptions();

            // set the operation to REPORT
            reqOption.setRequestOperation(SharedConstants.RequestOperation.REPORT);

            // set desired feature quantities
            System.out.println("\n+++++++++++++++++++++++++++++++");

            for (FeatureUsageVO usage : resetfeatures) {
                if (!usage.name.equalsIgnoreCase(DATE_USAGE)) {

                    // A logged usage of 120 is posted as -120, cancelling the earlier report of
                    // 120; a non-numeric value throws NumberFormatException.
                    Long resetusage = Long.parseLong(usage.usage) * -1;
                    System.out.println("Posting Reset: " + usage.name + ":" + usage.version + ": Reset: " + resetusage);
                    reqOption.addDesiredFeature( usage.name,
                            usage.version,
                            resetusage);

                    LOG.info("ADDING USAGE: " + usage.toString());

                } else {
                    SimpleDateFormat format = new SimpleDateFormat();
                    
                    LOG.info("LAST USAGE DATE: " + format.format(lastUsageDate));
                }
            }
            System.out.println("+++++++++++++++++++++++++++++++");

            // create request
            byte[] requestData = lm.generateCapabilityRequest(reqOption);

            // send the request to CMS
            String capabilityEndPoint = endpointUrl + "/instances/" + account + "/desiredFeatures";
            System.out.println("Sending Collected usage data to: " + account);
            System.out.println("Posting to End point url: " + capabilityEndPoint);
            LOG.info("Sending Collected usage data to: " + account);
            LOG.info("Posting to End point url: " + capabilityEndPoint);
            byte[] responseData = talkToServer(requestData, capabilityEndPoint);
           
            // process the response
            if((responseData != null) && (responseData.length > 0)) {
                try {
                    // Unlike upload, this handles the response directly instead of through
                    // processResponse, and any failure is logged only at trace level.
                    lm.processCapabilityResponse(responseData);
                } catch (Exception e) {
                    LOG.info("Response posted");
                    LOG.trace("Problem processing response:\n    " + e.getLocalizedMessage(), e);
                }
            }
        }

        catch(FlxException fex){
        	LOG.error("Exception: ", fex);
        }

    }

    /**
     * Parameters arrive in pe, se, be, bep, ews order, but they are printed, added and logged in
     * their own orders. Each entry is paired with its name through the matching property keys.
     */
    public void upload(long peFeatureUsage, long seFeatureUsage, long beFeatureUsage, long bepFeatureUsage, long ewsFeatureUsage){       
        try {

            ILicensing licensing = LicensingFactory.getLicensing(identityData);

            ILicenseManager lm = licensing.getLicenseManager();

            // set the host ID
            lm.setHostId(SharedConstants.HostIdType.STRING, deviceId);

            // create and configure CapabilityRequestOptions object
            ICapabilityRequestOptions reqOption = lm.createCapabilityRequestOptions();

            // set the operation to REPORT
            reqOption.setRequestOperation(SharedConstants.RequestOperation.REPORT);

            System.out.println("\n+++++++++++++++++++++++++++++++");
            
            System.out.println("Posting Usage: " + props.getProperty("se.feature.name") + ":" + props.getProperty("se.feature.version") + ": Usage: " + seFeatureUsage);
            System.out.println("Posting Usage: " + props.getProperty("pe.feature.name") + ":" + props.getProperty("pe.feature.version") + ": Usage: " + peFeatureUsage);
            System.out.println("Posting Usage: " + props.getProperty("be.feature.name") + ":" + props.getProperty("be.feature.version") + ": Usage: " + beFeatureUsage);
            System.out.println("Posting Usage: " + props.getProperty("bep.feature.name") + ":" + props.getProperty("bep.feature.version") + ": Usage: " + bepFeatureUsage);            
            System.out.println("Posting Usage: " + props.getProperty("ews.feature.name") + ":" + props.getProperty("ews.feature.version") + ": Usage: " + ewsFeatureUsage);
            System.out.println("+++++++++++++++++++++++++++++++\n");
           
            LOG.info("Posting Usage: " + props.getProperty("se.feature.name") + ":" + props.getProperty("se.feature.version") + ": Usage: " + seFeatureUsage);
            LOG.info("Posting Usage: " + props.getProperty("pe.feature.name") + ":" + props.getProperty("pe.feature.version") + ": Usage: " + peFeatureUsage);
            LOG.info("Posting Usage: " + props.getProperty("be.feature.name") + ":" + props.getProperty("be.feature.version") + ": Usage: " + beFeatureUsage);
            LOG.info("Posting Usage: " + props.getProperty("bep.feature.name") + ":" + props.getProperty("bep.feature.version") + ": Usage: " + bepFeatureUsage);            
            LOG.info("Posting Usage: " + props.getProperty("ews.feature.name") + ":" + props.getProperty("ews.feature.version") + ": Usage: " + ewsFeatureUsage);
            
            reqOption.addDesiredFeature( props.getProperty("se.feature.name"),
            							 props.getProperty("se.feature.version"),
            							 seFeatureUsage);
            
            reqOption.addDesiredFeature( props.getProperty("pe.feature.name"),
					 props.getProperty("pe.feature.version"),
					 peFeatureUsage);
            
            reqOption.addDesiredFeature( props.getProperty("be.feature.name"),
					 props.getProperty("be.feature.version"),
					 beFeatureUsage);
           
            reqOption.addDesiredFeature( props.getProperty("bep.feature.name"),
					 props.getProperty("bep.feature.version"),
					 bepFeatureUsage);            
            
            reqOption.addDesiredFeature( props.getProperty("ews.feature.name"),
					 props.getProperty("ews.feature.version"),
					 ewsFeatureUsage);            


            // create request
            byte[] requestData = lm.generateCapabilityRequest(reqOption);

            // send the request to CMS
            String capabilityEndPoint = endpointUrl + "/instances/" + account + "/desiredFeatures";
            System.out.println("Sending Collected usage data to: " + account);
            System.out.println("Posting to End point url: " + capabilityEndPoint);
            LOG.info("Sending Collected usage data to: " + account);
            LOG.info("Posting to End point url: " + capabilityEndPoint);
            // Returns null when the connection fails; the usage log below is written either way.
            byte[] responseData = talkToServer(requestData, capabilityEndPoint);

            // process the response
            if((responseData != null) && (responseData.length > 0)) {
                try {
                    processResponse(lm, responseData);
                } catch (Exception e) {
                	
                    // Only this one server message is shown to the user on standard error; every
                    // other failure is logged and otherwise ignored.
                    if(e.getMessage() != null && e.getMessage().contains("Server instance not found")) System.err.println("\nERROR: Current ZRT License ID is incorrect. Please enter the correct License ID or contact Zimbra support to obtain a correct ID:" + e.getMessage());

                    LOG.info("Response posted");
                    LOG.trace("Information from processing response:\n    " + e.getLocalizedMessage(), e);
                }
            }

            //Add to the list to use to reset.
            addUsageRecord(props.getProperty("se.feature.name"), props.getProperty("se.feature.version"), Long.toString(seFeatureUsage));
            addUsageRecord(props.getProperty("be.feature.name"), props.getProperty("be.feature.version"), Long.toString(beFeatureUsage));
            addUsageRecord(props.getProperty("bep.feature.name"), props.getProperty("bep.feature.version"), Long.toString(bepFeatureUsage));
            addUsageRecord(props.getProperty("pe.feature.name"), props.getProperty("pe.feature.version"), Long.toString(peFeatureUsage));
            addUsageRecord(props.getProperty("ews.feature.name"), props.getProperty("ews.feature.version"), Long.toString(ewsFeatureUsage));

            try {
                File outputFile = new File(deviceId+"_usage.log");
                // The FileWriter truncates any existing file, so the log always reflects this
                // instance's accumulated records only.
                outputFile.createNewFile();
                 BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
                for (FeatureUsageVO usage : features){
                    writer.write(usage.toLogString());
                    writer.newLine();
                }
                // The timestamp is epoch milliseconds, which reset parses back with
                // Long.parseLong. It must stay the last line for reset's early return to come
                // after all feature lines.
                FeatureUsageVO dateUsage = new FeatureUsageVO(DATE_USAGE, "NA", Long.toString(new Date().getTime()));
                writer.write(dateUsage.toLogString());
                writer.close();

            } catch (IOException e) {
            	LOG.error("IO Issue: ", e);
            }
        } catch (FlxException fex) {
        	LOG.error("Tellenix error: ", fex);
        }

    }
    
    
    /**
     * Prints and logs the same figures as upload but sends no request and writes no log, so a
     * later reset still uses whatever a real upload last wrote.
     */
    public void mockUpload(long peFeatureUsage, long seFeatureUsage, long beFeatureUsage, long bepFeatureUsage, long ewsFeatureUsage)
    {
    	try
    	{
    		
            System.out.println("\n+++++++++++++++++++++++++++++++");
            
            System.out.println("Posting Usage: " + props.getProperty("se.feature.name") + ":" + props.getProperty("se.feature.version") + ": Usage: " + seFeatureUsage);
            System.out.println("Posting Usage: " + props.getProperty("pe.feature.name") + ":" + props.getProperty("pe.feature.version") + ": Usage: " + peFeatureUsage);
            System.out.println("Posting Usage: " + props.getProperty("be.feature.name") + ":" + props.getProperty("be.feature.version") + ": Usage: " + beFeatureUsage);
            System.out.println("Posting Usage: " + props.getProperty("bep.feature.name") + ":" + props.getProperty("bep.feature.version") + ": Usage: " + bepFeatureUsage);            
            System.out.println("Posting Usage: " + props.getProperty("ews.feature.name") + ":" + props.getProperty("ews.feature.version") + ": Usage: " + ewsFeatureUsage);
            System.out.println("+++++++++++++++++++++++++++++++\n");
           
            LOG.info("Posting Usage: " + props.getProperty("se.feature.name") + ":" + props.getProperty("se.feature.version") + ": Usage: " + seFeatureUsage);
            LOG.info("Posting Usage: " + props.getProperty("pe.feature.name") + ":" + props.getProperty("pe.feature.version") + ": Usage: " + peFeatureUsage);
            LOG.info("Posting Usage: " + props.getProperty("be.feature.name") + ":" + props.getProperty("be.feature.version") + ": Usage: " + beFeatureUsage);
            LOG.info("Posting Usage: " + props.getProperty("bep.feature.name") + ":" + props.getProperty("bep.feature.version") + ": Usage: " + bepFeatureUsage);            
            LOG.info("Posting Usage: " + props.getProperty("ews.feature.name") + ":" + props.getProperty("ews.feature.version") + ": Usage: " + ewsFeatureUsage);
    		
            
            
            System.out.println("This is a MOCK run, NOT sending collected usage data.");
            LOG.info("This is a MOCK run, NOT sending collected usage data.");
    		
    		
    	}
    	catch(Exception e)
    	{
    		LOG.error("Exception error: ", e);
    	}
    	
    }


    /**
     * Appends to the instance list that upload writes out to the usage log.
     */
    private void addUsageRecord(String name, String version, String usage){
        FeatureUsageVO usageVO = new FeatureUsageVO(name, version, usage);
        features.add(usageVO);
    }

     /**
      * Connection or send failures are logged at debug level and reported to the caller only as a
      * null response.
      */
     private static byte[] talkToServer(byte request[], String uri)
     {
          byte response[] = null;
          try {
               Comm conn = Comm.getHttpInstance(uri);
               response = conn.sendBinaryMessage(request);
          } catch (FlxException ex) {
        	  LOG.debug("Exception from comm: ", ex);
          }
          return response;
     }

    /**
     * Prints any status items in the response. Public ones appear with their status text; others
     * appear as system errors with their code.
     */
    private void processResponse(ILicenseManager lm, byte[] responseData)
         throws FlxException
    {
         ICapabilityResponseData crd = lm.processCapabilityResponse(responseData);

         // A null result means there is nothing to print, so the method returns early.
         if(crd == null) return;

         List<IResponseStatus> statusList = crd.getResponseStatus();

         if(statusList.size() > 0) {
              System.out.println("Response contains status items:");
              for (IResponseStatus status : statusList) {
                   if(status.getCategory() == SharedConstants.PropStatusCategory.PUBLIC) {
                        System.out.println("    " + StringUtil.fromEnum(status.getStatus()) + ": " +
                                  status.getDetails());
                   } else {
                        System.out.println("    System error " + status.getCode() + ": " +
                                  status.getDetails());
                   }
              }
         }

         // The returned list is used only to report when it is empty.
         List<IFeature> features = lm.getFeaturesFromTrustedStorage(false);

         if(features.size() == 0) {
              System.out.println("Response contains no valid features.");
         }
    }
}
