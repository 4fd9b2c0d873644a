package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ShortCodeTest {

    private static String requestCode(int version, String hostId, int checkUnit) throws FlxException {
        byte[] host = hostId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocate(7 + host.length).put((byte) version).putInt(42)
                .putShort((short) HostIdType.ETHERNET.getId()).put(host);
        return ShortCode.encode(data.array(), ShortCode.Base.BASE34.getCharSet(), checkUnit);
    }

    @Test
    void requestCodeIsReadBack() throws Exception {
        ShortCodeRequest request = new ShortCodeRequest();
        request.parse(requestCode(1, "0A0B0C0D0E0F", 5).toLowerCase(), ShortCode.Base.BASE34, 5);
        assertEquals(42, request.getTemplateId());
        assertEquals(HostIdType.ETHERNET, request.getHostIdType());
        assertEquals("0A0B0C0D0E0F", request.getHostId());
    }

    @Test
    void requestErrorsNameTheirCause() throws Exception {
        String code = requestCode(1, "host", 4);
        char wrong = code.charAt(1) == '1' ? '2' : '1';
        String typo = code.charAt(0) + String.valueOf(wrong) + code.substring(2);
        assertEquals("flxErr.shortCodeBadChecksum", key(() -> new ShortCodeRequest().parse(typo, ShortCode.Base.BASE34, 4)));
        assertEquals("flxErr.shortCodeBadVersion", key(() -> new ShortCodeRequest().parse(requestCode(2, "host", 0), ShortCode.Base.BASE34, 0)));
        assertEquals("flxErr.shortCodeMissingHostId", key(() -> new ShortCodeRequest().parse(requestCode(1, "", 0), ShortCode.Base.BASE34, 0)));
        assertEquals("flxErr.shortCodeBadInput", key(() -> new ShortCodeRequest().parse("IO", ShortCode.Base.BASE34, 0)));
        assertEquals("flxErr.shortCodeCharsetNoDups", key(() -> ShortCode.encode(new byte[1], "ABA", 0)));
        assertEquals("flxErr.shortCodeCharsetNoSpace", key(() -> ShortCode.encode(new byte[1], "A B", 0)));
        assertEquals("flxErr.shortCodeBadChecksumUnit", key(() -> ShortCode.encode(new byte[1], "AB", -1)));
    }

    @Test
    void responseCarriesItsValuesInAnyCharset() throws Exception {
        ShortCodeResponse response = new ShortCodeResponse();
        response.setTemplateId(7);
        response.setCopies(3);
        response.setExpirationDate("2-jan-2000");
        response.setPublisherData(new byte[] { 9 });
        response.setSignature(new byte[] { 1, 2 });
        ByteBuffer data = ByteBuffer.wrap(ShortCode.decode(response.toString("xyz01", 3), "xyz01", 3));
        assertEquals(1, data.get());
        assertEquals(7, data.getInt());
        assertEquals(3, data.getShort());
        assertEquals(3, data.getShort(), "2-jan-2000 is day 1 after the first day");
        assertEquals(1, data.get());
        assertEquals(9, data.get());
        assertEquals(2, data.get(data.capacity() - 1));

        response.setExpirationDate("1-jan-1999");
        assertEquals("flxErr.shortCodeDateOutOfRance", key(() -> response.toString(ShortCode.Base.BASE10, 0)));
        response.setCopies(0);
        assertEquals("flxErr.shortCodeInvalidCopies", key(() -> response.toString(ShortCode.Base.BASE10, 0)));
        response.setSignature(null);
        assertEquals("flxErr.shortCodeMissingSignature", key(() -> response.toString(ShortCode.Base.BASE10, 0)));
    }

    private static String key(org.junit.jupiter.api.function.Executable call) {
        return assertThrows(FlxException.class, call).getKey();
    }
}
