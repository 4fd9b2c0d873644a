package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Date;

/**
 * A short code response: version 1, template ID (4 bytes), copies (2 bytes), expiration
 * (2 bytes: 0 when none is set, 1 for permanent, else 2 + days since 1-jan-2000), publisher
 * data (a length byte, then the data), then the signature, written as a {@link ShortCode}.
 */
public class ShortCodeResponse
{
    private static final long FIRST_DAY = 10957; // 1-jan-2000, in days since 1-jan-1970
    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    private int templateId;
    private int copies = 1;
    private String expirationDate;
    private byte[] publisherData = new byte[0];
    private byte[] signature;

    public void setTemplateId(int templateId)
    {
        this.templateId = templateId;
    }

    public void setCopies(int copies)
    {
        this.copies = copies;
    }

    /**
     * @param expirationDate "permanent" or day-month-year, such as 15-feb-2020
     */
    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public void setPublisherData(byte[] publisherData)
    {
        this.publisherData = publisherData;
    }

    public void setSignature(byte[] signature)
    {
        this.signature = signature;
    }

    public String toString(ShortCode.Base base, int checkUnit) throws FlxException
    {
        return toString(base.getCharSet(), checkUnit);
    }

    public String toString(String charSet, int checkUnit) throws FlxException
    {
        if (signature == null) {
            throw new FlxException("flxErr.shortCodeMissingSignature");
        }
        if (copies < 1 || copies > 0xFFFF) {
            throw new FlxException("flxErr.shortCodeInvalidCopies");
        }
        if (publisherData.length > 0xFF) {
            throw new FlxException("flxErr.shortCodeBadValueLength");
        }
        int expiration = encodeExpiration();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(ShortCodeRequest.VERSION);
        for (int shift = 24; shift >= 0; shift -= 8) {
            data.write(templateId >>> shift);
        }
        data.write(copies >>> 8);
        data.write(copies);
        data.write(expiration >>> 8);
        data.write(expiration);
        data.write(publisherData.length);
        data.writeBytes(publisherData);
        data.writeBytes(signature);
        return ShortCode.encode(data.toByteArray(), charSet, checkUnit);
    }

    private int encodeExpiration() throws FlxException
    {
        if (expirationDate == null) {
            return 0;
        }
        Date date;
        try {
            date = DateUtil.parseFlexDate(expirationDate, true);
        } catch (ParseException e) {
            throw new FlxException(e, "flxErr.shortCodeBadDate");
        }
        if (date == null) {
            return 1; // permanent
        }
        long days = Math.floorDiv(date.getTime(), MS_PER_DAY) - FIRST_DAY;
        if (days < 0 || days + 2 > 0xFFFF) {
            throw new FlxException("flxErr.shortCodeDateOutOfRance");
        }
        return (int) days + 2;
    }
}
