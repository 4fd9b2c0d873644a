package com.tellenix.lm.binary;

import com.tellenix.lm.Errors;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A TOLERANT host id: weighted elements (type, weight, value) and the ratio of the total weight
 * that must match. Its value is the hexadecimal text of: version 1, ratio, then for each element
 * its type, weight, value length and value bytes.
 */
public class TolerantHostId extends HostId
{
    private static final int VERSION = 1;

    private int ratio = 100;
    private Element[] elements = new Element[0];

    public TolerantHostId()
    {
        super(HostIdType.TOLERANT, "");
        encode();
    }

    /**
     * Decodes the string form.
     */
    public TolerantHostId(String stringForm) throws FlxException
    {
        super(HostIdType.TOLERANT, stringForm);
        if (stringForm == null || !stringForm.trim().matches("([0-9A-Fa-f]{2})*"))
            throw new FlxException(Errors.TOLERANT_BAD_ENCODING, stringForm);
        byte[] bytes = StringUtil.fromHex(stringForm.trim());
        if (bytes.length < 2)
            throw new FlxException(Errors.TOLERANT_TOO_SHORT);
        if (bytes[0] != VERSION)
            throw new FlxException(Errors.TOLERANT_BAD_VERSION, bytes[0]);
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        int at = 2;
        while (at < bytes.length) {
            if (at + 3 > bytes.length || at + 3 + (bytes[at + 2] & 0xFF) > bytes.length)
                throw new FlxException(Errors.TOLERANT_TRUNCATED);
            int length = bytes[at + 2] & 0xFF;
            list.add(new Element(bytes[at] & 0xFF, bytes[at + 1] & 0xFF, Arrays.copyOfRange(bytes, at + 3, at + 3 + length)));
            at += 3 + length;
        }
        setRatio(bytes[1] & 0xFF);
        setElements(list.toArray(new Element[0]));
    }

    public int getRatio() { return ratio; }

    public void setRatio(int ratio) throws FlxException
    {
        if (ratio < 0 || ratio > 100)
            throw new FlxException(Errors.TOLERANT_BAD_RATIO, ratio);
        this.ratio = ratio;
        encode();
    }

    public Element[] getElements() { return elements.clone(); }

    public void setElements(Element[] elements) throws FlxException
    {
        for (int i = 0; i < elements.length; i++)
            for (int j = 0; j < i; j++)
                if (elements[i].getType() == elements[j].getType())
                    throw new FlxException(Errors.TOLERANT_DUPLICATE_ELEMENT, elements[i].getType());
        this.elements = elements.clone();
        encode();
    }

    private void encode()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(VERSION);
        out.write(ratio);
        for (Element e : elements) {
            out.write(e.getType());
            out.write(e.getWeight());
            out.write(e.getValue().length);
            out.write(e.getValue(), 0, e.getValue().length);
        }
        value = StringUtil.toHex(out.toByteArray());
    }

    /**
     * One weighted element of a tolerant id.
     */
    public static class Element
    {
        private final int type;
        private final int weight;
        private final byte[] value;

        public Element(int type, int weight, byte[] value) throws FlxException
        {
            if (type < 1 || type > 255)
                throw new FlxException(Errors.TOLERANT_BAD_TYPE, type);
            if (weight < 0 || weight > 255)
                throw new FlxException(Errors.TOLERANT_BAD_WEIGHT, weight);
            if (value == null || value.length == 0 || value.length > 255)
                throw new FlxException(Errors.TOLERANT_BAD_VALUE);
            this.type = type;
            this.weight = weight;
            this.value = value.clone();
        }

        public int getType() { return type; }
        public int getWeight() { return weight; }
        public byte[] getValue() { return value.clone(); }
    }
}
