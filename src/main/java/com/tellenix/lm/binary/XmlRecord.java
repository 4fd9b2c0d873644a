package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropType;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Binary messages as XML: a &lt;records&gt; element holding one &lt;record&gt; per message,
 * each holding its &lt;property&gt; elements in order. A property has a name (the PropName
 * constant, or the number of an unknown id), a type (the PropType constant, or a number), and,
 * unless it is a struct or has no value, a value: integers as in XML printing, strings as they
 * are, binary values in hexadecimal. Struct properties hold their properties as child elements.
 * References of the form ${name} in values are replaced by parameters that have been set.
 */
public class XmlRecord extends Record
{
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)\\}");
    private static final PrintFormat XML_FORMAT = new PrintFormat(PrintMode.XML);

    private final Map<String, String> parameters = new HashMap<String, String>();

    public void setParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    public void toXML(OutputStream out) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("records");
        doc.appendChild(root);
        for (int i = 0; i < getRecordCount(); i++) {
            Element record = doc.createElement("record");
            root.appendChild(record);
            writeProperties(doc, record, getProperties(i));
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    private void writeProperties(Document doc, Element parent, PropertyMap map)
    {
        for (ArrayList<Property> values : map.getAll()) {
            for (Property property : values) {
                Element element = doc.createElement("property");
                parent.appendChild(element);
                element.setAttribute("name", property.getName() == PropName.UNDEFINED
                        ? Integer.toString(property.id) : property.getName().name());
                PropType type = PropType.findId(property.typeId);
                element.setAttribute("type", type == null ? Integer.toString(property.typeId) : type.name());
                if (property instanceof StructProperty) {
                    writeProperties(doc, element, ((StructProperty) property).getValue());
                } else if (property instanceof BinaryProperty) {
                    element.setAttribute("value", StringUtil.toHex(((BinaryProperty) property).getValue()));
                } else if (!(property instanceof NullProperty)) {
                    element.setAttribute("value", property.valueText(null, XML_FORMAT));
                }
            }
        }
    }

    /**
     * Replaces the messages of this record by those of the XML input.
     */
    public void parseXML(InputStream in) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        clearRecords();
        for (Element record : children(root, "record")) {
            readProperties(record, addRecord());
        }
    }

    private void readProperties(Element parent, PropertyMap map) throws FlxException
    {
        for (Element element : children(parent, "property")) {
            String nameText = element.getAttribute("name");
            String typeText = element.getAttribute("type");
            PropName name;
            int id;
            if (nameText.matches("\\d+")) {
                id = Integer.parseInt(nameText);
                PropName known = PropName.findId(id);
                name = known == null ? PropName.UNDEFINED : known;
            } else {
                name = PropName.valueOf(nameText);
                id = name.getId();
            }
            PropType type;
            int typeId;
            if (typeText.matches("\\d+")) {
                typeId = Integer.parseInt(typeText);
                PropType known = PropType.findId(typeId);
                type = known == null ? PropType.BINARY : known;
            } else {
                type = PropType.valueOf(typeText);
                typeId = type.getId();
            }
            String value = substitute(element.getAttribute("value"));
            Property property;
            switch (type) {
            case INT:
                property = new IntProperty(name, value);
                break;
            case STRING:
                property = new StringProperty(name, value);
                break;
            case STRUCT: {
                PropertyMap children = new PropertyMap();
                readProperties(element, children);
                property = new StructProperty(name, children);
                break;
            }
            case NONE:
                property = new NullProperty(name);
                break;
            default:
                property = new BinaryProperty(name, StringUtil.fromHex(value));
                break;
            }
            property.id = id;
            property.typeId = typeId;
            map.addValue(property);
        }
    }

    private String substitute(String value)
    {
        Matcher matcher = PARAMETER.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String parameter = parameters.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(parameter != null ? parameter : matcher.group()));
        }
        return matcher.appendTail(result).toString();
    }

    private static ArrayList<Element> children(Element parent, String tag)
    {
        ArrayList<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * A message that holds a publisher identity is written only with publisher keys that pass the
     * publisher-key check, as PublisherIdentityRecord writes it.
     */
    @Override
    protected void prepareSave() throws SignerException
    {
        for (int i = 0; i < getRecordCount(); i++) {
            PropertyMap map = getProperties(i);
            if (map.haveValue(PropName.PUBLISHER_IDENTITY_VERSION) || map.haveValue(PropName.PUBLISHER_KEY)) {
                new PublisherKeys(map.getStringValue(PropName.PUBLISHER_NAME), map.getIntValues(PropName.PUBLISHER_KEY)).validate();
            }
        }
        super.prepareSave();
    }

    /**
     * Signs again every property group that holds signatures, nested groups first, each with the
     * signer for the source of its signatures: the back-office signer for BACK_OFFICE, the
     * client-server signer for SERVER and SERVER_SPECIFIC, the client signer for CLIENT.
     *
     * @param replaceSameSource true to replace a signature of the same source, false to keep
     *        those of another type or strength
     * @throws FlxException a signature is needed whose signer is missing, or signing failed
     */
    public void updateSignatures(Signer backOffice, Signer clientServer, Signer client, boolean replaceSameSource)
            throws FlxException
    {
        for (int i = 0; i < getRecordCount(); i++) {
            updateSignatures(getProperties(i), backOffice, clientServer, client, replaceSameSource);
        }
    }

    private void updateSignatures(PropertyMap map, Signer backOffice, Signer clientServer, Signer client,
                                  boolean replaceSameSource) throws FlxException
    {
        Set<PropSigSource> sources = new LinkedHashSet<PropSigSource>();
        for (ArrayList<Property> values : map.getAll()) {
            for (Property property : values) {
                PropertyMap children = property.getChildren();
                if (children == null) {
                    continue;
                }
                if (property.getName() == PropName.SIGNATURE) {
                    sources.add(PropSigSource.findId(children.getIntValue(PropName.SIGNATURE_SOURCE)));
                } else {
                    updateSignatures(children, backOffice, clientServer, client, replaceSameSource);
                }
            }
        }
        for (PropSigSource source : sources) {
            Signer signer = source == PropSigSource.BACK_OFFICE ? backOffice
                    : source == PropSigSource.CLIENT ? client
                    : source == PropSigSource.SERVER || source == PropSigSource.SERVER_SPECIFIC ? clientServer
                    : null;
            if (signer == null) {
                throw new FlxException("flxErr.noSigner");
            }
            map.updateSignature(signer, source, replaceSameSource);
        }
    }
}
