package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RecordTest {

    private static byte[] request() throws Exception {
        CapabilityRequestRecord request = new CapabilityRequestRecord("t1", 0);
        request.setTargetId("0A0B0C0D0E0F");
        request.setRightsIds(List.of(new RightsId("ACT-1", 2), new RightsId("ACT-2", 1)));
        return request.serialize();
    }

    @Test
    void capabilityRequestSurvivesSerializeAndParse() throws Exception {
        byte[] bytes = request();
        Record parsed = new Record();
        parsed.parseAll(bytes);
        CapabilityRequestRecord request = new CapabilityRequestRecord(parsed.getProperties(0));
        RightsId[] rights = request.getRightsIds();
        assertEquals("ACT-2", rights[1].getId());
        assertEquals(2, rights[0].getCopies());
        assertArrayEquals(bytes, parsed.serialize(), "a parsed message serializes back to the same bytes");
        InputStream inPieces = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 10),
                new ByteArrayInputStream(bytes, 10, bytes.length - 10));
        assertEquals(parsed.getProperties(0).toString(), new Record().parseOne(inPieces).toString());
    }

    @Test
    void corruptedMessageIsRejectedWithReadableMessage() throws Exception {
        byte[] bytes = request();
        bytes[bytes.length - 3] ^= 0x55;
        Record.ParseException e = assertThrows(Record.ParseException.class, () -> new Record().parseAll(bytes));
        assertFalse(e.getMessage().startsWith("flxErr"), e.getMessage());
    }

    @Test
    void signaturesVerifyAndDetectChanges() throws Exception {
        for (CryptoType type : new CryptoType[] { CryptoType.EC_DSA, CryptoType.RSA }) {
            Signer signer = SignerFactory.getInstance(type);
            signer.generateKeys();
            Record record = new Record();
            record.parseAll(request());
            record.getProperties(0).addSignature(signer);
            Record parsed = new Record();
            parsed.parseAll(record.serialize());
            Signer verifier = SignerFactory.getInstance(type);
            verifier.setPublicKey(signer.getPublicKey());
            assertTrue(parsed.areSignaturesValid(verifier), type.name());
            parsed.getProperties(0).setStringValue(PropName.VENDOR, "changed");
            assertFalse(parsed.areSignaturesValid(verifier), type.name());
        }
    }

    @Test
    void xmlEditIsSignedAgainBySignatureSource() throws Exception {
        Signer server = SignerFactory.getInstance(CryptoType.EC_DSA);
        server.generateKeys();
        Record record = new Record();
        record.parseAll(request());
        record.getProperties(0).addSignature(server, com.tellenix.lm.SharedConstants.PropSigSource.SERVER);
        java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
        XmlRecord out = new XmlRecord();
        out.parseAll(record.serialize());
        out.toXML(xml);
        XmlRecord edited = new XmlRecord();
        edited.parseXML(new java.io.ByteArrayInputStream(xml.toString("UTF-8").replace("ACT-1", "ACT-7").getBytes("UTF-8")));
        assertFalse(edited.areSignaturesValid(server, com.tellenix.lm.SharedConstants.PropSigSource.SERVER));
        assertThrows(com.tellenix.lm.FlxException.class, () -> edited.updateSignatures(server, null, null, true));
        edited.updateSignatures(null, server, null, true);
        assertTrue(edited.areSignaturesValid(server, com.tellenix.lm.SharedConstants.PropSigSource.SERVER));
        assertEquals(1, edited.getProperties(0).getValueCount(PropName.SIGNATURE));
    }

    @Test
    void hostIdTypesParseByUnambiguousPrefix() throws Exception {
        assertEquals(HostIdType.TOLERANT, HostId.parseIdType("tol"));
        assertEquals(HostIdType.ETHERNET, HostId.parseIdType("ETHERNET"));
        assertEquals("flxErr.deviceIdTypeUnknown",
                assertThrows(com.tellenix.lm.FlxException.class, () -> HostId.parseIdType("NOSUCH")).getKey());
        assertEquals("flxErr.deviceIdTypeAmbiguous",
                assertThrows(com.tellenix.lm.FlxException.class, () -> HostId.parseIdType("E")).getKey());
    }
}
