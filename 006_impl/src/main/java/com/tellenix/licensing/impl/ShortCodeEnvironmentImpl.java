/*
 * Collects the inputs of a short code exchange: publisher data and a request encoding for the
 * request side, a list of license templates loaded from bytes, Base64 files or a directory, and a
 * response that is decoded whole, assembled from fixed-size segments, or supplied as raw bytes.
 * Response decoding settings are optional; when none are set the BASE34 encoding is used, and a
 * name from setResponseDecoding(String, int) wins over the enum form. getResponseDetails parses
 * the stored response bytes with the shared context and data store. resetResponse clears all
 * response state so a new response sequence can start.
 */
package com.tellenix.licensing.impl;

import com.tellenix.licensing.client.ILicenseTemplate;
import com.tellenix.licensing.client.IShortCodeEnvironment;
import com.tellenix.licensing.client.IShortCodeResponseData;
import com.tellenix.licensing.core.LicensingContext;
import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.licensing.exceptions.PublicLicensingException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Base64InputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal implementation of short code environment.
 */
public final class ShortCodeEnvironmentImpl implements IShortCodeEnvironment {
    private byte[] publisherData;
    private Encoding requestEncoding;
    private int requestEncodingLength;
    private Encoding responseEncoding;
    private List<ILicenseTemplate> templates = null;
    private byte[] responseData = null;
    private DataStore hostInfo = null;
    private LicenseStorage storage = null;
    private LicensingContext context = null;
    /**
     * Non-null only while a segmented response is being assembled; a finished or failed sequence
     * sets it back to null.
     */
    private SegmentedResponseDecoder responseSegmentBuilder = null;

    private String requestEncodingName;
    private String responseEncodingName;
    private int responseSegmentSize;

    /**
     * Creates a short code environment bound to the given context, data store and storage.
     */
    public ShortCodeEnvironmentImpl(LicensingContext ctx, DataStore hostinfo, LicenseStorage store) throws BadParameterException {
        if (null == ctx || null == hostinfo || null == store) {
            throw new BadParameterException();
        }

        // BASE34 is the default request encoding; the length stays 0 until setRequestEncoding is
        // called.
        this.requestEncoding = Encoding.BASE34;
        templates = new ArrayList<ILicenseTemplate>();

        context = ctx;
        hostInfo = hostinfo;
        storage = store;
    }

    @Override
    public void setRequestPublisherData(byte[] publisherData) throws BadParameterException {
        if ((null == publisherData) || (publisherData.length == 0)) {
            throw new BadParameterException();
        }

        this.publisherData = publisherData;
    }

    /**
     * Return a reference to the Request Publisher Data.
     *
     * @return Reference to internal Request Publisher Data byte array.
     */
    byte[] getPublisherData() {
        return this.publisherData;
    }

    @Override
    public void setRequestEncoding(Encoding encoding, int encodingLength) throws BadParameterException {
        if (null == encoding || (encodingLength < 0)) {
            throw new BadParameterException();
        }
        this.requestEncoding = encoding;
        this.requestEncodingLength = encodingLength;
    }

    /**
     * Report the 'Request Encoding' Encoding type.
     *
     * @return Encoding type as set by setRequestEncoding(Encoding, int).
     */
    Encoding getRequestEncoding() {
        return this.requestEncoding;
    }

    @Override
    public void setRequestEncoding(String encoding, int encodingLength) throws BadParameterException {
        // A length of 0 is accepted; only negative lengths are rejected.
        if ((encoding == null) || (encoding.length() == 0) || (encodingLength < 0)) {
            throw new BadParameterException();
        }

        this.requestEncodingName = encoding;
        this.requestEncodingLength = encodingLength;

        // A named encoding also resets the enum to BASE34, so getRequestEncoding reports BASE34
        // after this call.
        this.requestEncoding = IShortCodeEnvironment.Encoding.BASE34;
    }

    /**
     * Report the 'Request Encoding' string
     *
     * @return encoding name string
     */
    String getRequestEncodingName() {
            return this.requestEncodingName;
    }

    /**
     * Report the 'Request Encoding' Encoding length.
     *
     * @return length as set by setRequestEncoding(Encoding, int) or setRequestEncoding(String, int).
     */
    int getRequestEncodingLength() {
        return this.requestEncodingLength;
    }

    @Override
    public void setResponseDecoding(Encoding encoding, int responseSegmentSize) throws BadParameterException {
        if (null == encoding || (responseSegmentSize < 0)) {
            throw new BadParameterException();
        }

        this.responseEncoding = encoding;
        this.responseSegmentSize = responseSegmentSize;
    }

    @Override
    public void setResponseDecoding(String encodingName, int responseSegmentSize) throws BadParameterException {
        if ((encodingName == null) || (encodingName.length() == 0) || (responseSegmentSize < 0)) {
            throw new BadParameterException();
        }

        this.responseEncodingName = encodingName;
        this.responseSegmentSize = responseSegmentSize;
    }

    @Override
    public int addTemplate(byte[] template) throws LicensingException {
        LicenseTemplateImpl aTemplate = null;
        try {
            aTemplate = new LicenseTemplateImpl(this.context, this.hostInfo, this.storage, template);

            // Templates are unique by id: if one with the same id is already stored, the earlier
            // one is kept and the new one is not added, though its id is still returned.
            if (getTemplate(aTemplate.getId()) == null)
                this.templates.add(aTemplate);
        } finally {
            // The null check covers a constructor that threw, in which case the exception
            // propagates and nothing is returned.
            if (aTemplate != null && aTemplate.getNativeHandle() != null)
                aTemplate.release();
        }

        return aTemplate.getId();
    }

    @Override
    public int addTemplate(String filePath) throws FlxException {
        if ((null == filePath) || (filePath.length() == 0)) {
            throw new BadParameterException();
        }
        // The file is read as Base64 text and decoded to bytes before being parsed as a template.
        byte[] fileData = readFile(filePath);
        return addTemplate(fileData);
    }

    @Override
    public int addTemplate(String templateDirPath, String pattern) throws FlxException {
        if (null == templateDirPath || templateDirPath.length() == 0) {
            throw new BadParameterException();
        }
        int templatesCount = 0;
        File rootFolder = new File(templateDirPath);
        final String pat = pattern;
        FilenameFilter filter = null;
        // A null or empty pattern leaves the filter null, so every entry in the folder is tried.
        if (pattern != null && pattern.length() != 0) {
            filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String patternForSearch = pat;
                    // The pattern is a regular expression that must match the whole file name,
                    // because matches() is used; for example ".*\\.lic" accepts "a.lic" but
                    // rejects "a.lic.bak".
                    Pattern p = Pattern.compile(patternForSearch);
                    Matcher m = p.matcher(name);
                    return m.matches();
                }
            };
        }
        File[] flxFiles = rootFolder.listFiles(filter);
        // listFiles returns null when the path is not a directory or cannot be read, so such a
        // path yields 0 rather than an error.
        if (flxFiles == null || flxFiles.length == 0)
            return templatesCount;

        for (File flxFile: flxFiles) {
            try {
                addTemplate(flxFile.getAbsolutePath());
                templatesCount++;
            } catch (FlxException e) {
                // The first bad file stops the scan; templates added before it stay in the list,
                // and no count is returned.
                throw new PublicLicensingException(e.getKey(), e.getDiagnosticMessage() + " Not a valid license template file: " + flxFile.getAbsolutePath());
            }
        }
        return templatesCount;
    }

    @Override
    public void clearTemplates() {
        this.templates.clear();
    }

    @Override
    public int getTemplateCollectionSize() {
        return this.templates.size();
    }

    @Override
    public int getTemplateId(int index) {
        // Indexes follow insertion order; an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException from List.get.
        return this.templates.get(index).getId();
    }

    @Override
    public ILicenseTemplate getTemplate(int templateId) {
        for (ILicenseTemplate cur: templates) {
            if (cur.getId() == templateId) {
                return cur;
            }
        }
        return null;
    }

    @Override
    public List<ILicenseTemplate> getTemplateCollection() {
        // The live list is returned, so changes made by the caller change this environment's
        // templates.
        return this.templates;
    }

    @Override
    public void setResponse(String responseData) throws FlxException {

        if (responseData == null || responseData.length() == 0 ) {
            throw new BadParameterException();
        }


        // The enum is used only when no name is set; a name set by setResponseDecoding(String,
        // int) takes precedence even if an enum was also set.
        if (this.responseEncoding != null && this.responseEncodingName == null) {
            this.responseData = this.context.decodeResponse(this.responseEncoding.toString(), responseSegmentSize, responseData);
        }
        else if (this.responseEncodingName != null) {
            this.responseData = this.context.decodeResponse(this.responseEncodingName, responseSegmentSize, responseData);
        } else {
            // With no decoding settings the segment size is passed as 0, so the whole string is
            // decoded in one call.
            this.responseData = this.context.decodeResponse(Encoding.BASE34.toString(), 0, responseData);
        }
    }

    @Override
    public void addResponseSegment(String responseData) throws FlxException {
        try {
            // Resolve the enum or the BASE34 default into a name for this call; the segment decoder
            // keeps the name it was created with, so every segment of one sequence uses the same encoding.
            String encodingName = this.responseEncodingName;
            if (this.responseEncoding != null && encodingName == null) {
                encodingName = this.responseEncoding.toString();
            }
            if (encodingName == null) {
                encodingName = Encoding.BASE34.toString();
            }

            // The decoder is created lazily on the first segment of a sequence and reused for the
            // following ones.
            if (responseSegmentBuilder == null && this.responseSegmentSize != 0) {
                responseSegmentBuilder = new SegmentedResponseDecoder(this.context, encodingName, this.responseSegmentSize);
            }

            // A segment size of 0 means no segmentation: each call decodes its input as a complete
            // response and replaces the stored bytes.
            if (this.responseSegmentSize == 0) {
                this.responseData = this.context.decodeResponse(encodingName, responseSegmentSize, responseData);
            } else if (null == responseData || responseData.length() == 0) {
                this.responseData = responseSegmentBuilder.finish(null);
                responseSegmentBuilder = null;
            } else if (responseData.length() < this.responseSegmentSize) {
                this.responseData = responseSegmentBuilder.finish(responseData);
                responseSegmentBuilder = null;
            } else if (responseData.length() == this.responseSegmentSize) {
                responseSegmentBuilder.addSegment(responseData);
            } else {
                throw new PublicLicensingException("flxwErr.scSegment.size.mismatch", "Length of response data is greater than segment size");
            }
        } catch (FlxException fe) {
            // On any failure the partial decoder is released and dropped, so the next call starts
            // a fresh sequence instead of appending to a broken one.
            if (responseSegmentBuilder != null && responseSegmentBuilder.getNativeHandle() != null) {
                responseSegmentBuilder.release();
                responseSegmentBuilder = null;
            }
            throw fe;
        }
    }

    @Override
    public void resetResponse() {
        // Errors from releasing the decoder are ignored so that the reset always completes.
        if(responseSegmentBuilder != null && responseSegmentBuilder.getNativeHandle().getPointer() != 0) {
            try {
                responseSegmentBuilder.release();
            } catch (LicensingException le) {}
        }
        responseSegmentBuilder = null;
        // Clearing both the name and the enum makes later decoding fall back to BASE34 with no
        // segmentation.
        this.responseEncodingName = null;
        this.responseSegmentSize = 0;
        this.responseEncoding = null;
        this.responseData = null;
    }

    byte[] getResponseData() {
        return this.responseData;
    }

    private byte[] readFile(String filePath) throws FlxException {
        FileInputStream inputStream;
        try {
            // A missing file is reported as a LicensingException carrying the path rather than as
            // an I/O error.
            inputStream = new FileInputStream(filePath);
        } catch (FileNotFoundException fne) {
            throw new LicensingException("flxwErr.fileNotFound", filePath);
        }
        try {
            return readStream(inputStream);
        } finally {
            // The stream is closed whether reading succeeds or fails; a failure while closing is
            // ignored so it cannot hide the read result or the original error.
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readStream(InputStream inputStream) throws FlxException {
        ByteArrayOutputStream out = null;
        Base64InputStream in = null;
        in = new Base64InputStream(inputStream);

        try {
            out = new ByteArrayOutputStream();
            // 2 << 13 is 16384, so the input is decoded in chunks of up to 16 KB until read
            // returns -1.
            byte buffer [] = new byte[2 << 13]; // 16K
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1)
                out.write(buffer, 0, n);
        } catch (IOException ioe) {
            // Any I/O error during reading or decoding is reported under a single generic key,
            // without the underlying message.
            throw new LicensingException("flxwErr.readingData");
        }
        return out.toByteArray();
    }

    @Override
    public IShortCodeResponseData getResponseDetails() throws FlxException {
        ShortCodeResponse response = null;
        try {
            // Response bytes exist only after setResponse, or after a segmented sequence has been
            // finished; otherwise this call throws.
            if (this.responseData == null) {
                throw new PublicLicensingException(
                        "flxwErr.public.licensing.exception",
                        "",
                        "Short code response not set or incomplete.");
            }

            response = new ShortCodeResponse(this.context, this.hostInfo, this.responseData);
            ShortCodeResponseDataImpl responseData = new ShortCodeResponseDataImpl(response);
            return responseData;
        } finally {
            // The parsed native response is released in every case, after the data object has been
            // built from it.
            if (response != null && response.getNativeHandle() != null)
                response.release();
        }
    }

    @Override
    public void setResponse(byte[] responseData) throws FlxException {
        if (responseData == null || responseData.length == 0) {
            throw new BadParameterException();
        }

        // Raw bytes are stored as given, bypassing every decoding setting.
        this.responseData = responseData;
    }
}
