package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A short code request: version 1, template ID (4 bytes), host ID type (2 bytes), then the
 * host ID in UTF-8, written as a {@link ShortCode}.
 */
public class ShortCodeRequest
{
    static final int VERSION = 1;

    private int templateId;
    private HostIdType hostIdType;
    private String hostId;

    public void parse(String code, ShortCode.Base base, int checkUnit) throws FlxException
    {
        parse(code.toUpperCase(), base.getCharSet(), checkUnit);
    }

    public void parse(String code, String charSet, int checkUnit) throws FlxException
    {
        ByteBuffer data = ByteBuffer.wrap(ShortCode.decode(code, charSet, checkUnit));
        if (data.remaining() < 7) {
            throw new FlxException("flxErr.shortCodeTruncated");
        }
        if (data.get() != VERSION) {
            throw new FlxException("flxErr.shortCodeBadVersion");
        }
        templateId = data.getInt();
        hostIdType = HostIdType.findId(data.getShort() & 0xFFFF);
        hostId = StandardCharsets.UTF_8.decode(data).toString();
        if (hostIdType == null || hostId.isEmpty()) {
            throw new FlxException("flxErr.shortCodeMissingHostId");
        }
    }

    public int getTemplateId()
    {
        return templateId;
    }

    public HostIdType getHostIdType()
    {
        return hostIdType;
    }

    public String getHostId()
    {
        return hostId;
    }
}
