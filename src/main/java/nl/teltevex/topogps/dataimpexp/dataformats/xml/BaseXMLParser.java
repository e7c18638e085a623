package nl.teltevex.topogps.dataimpexp.dataformats.xml;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Streams an XML file into the subclass hooks. Element names reach the hooks without namespace
 * prefix ("gx:Track" is "Track", prefix "gx"); undeclared prefixes are accepted. A syntax error
 * leaves parse as XmlPullParserException, with its line and column.
 */
public abstract class BaseXMLParser extends BaseParser {

    private final String rootElementName;
    private final FList<String> tagTree = new FList<>();
    private final FList<StringBuilder> texts = new FList<>();
    private boolean isXML = false;

    protected BaseXMLParser(String rootElementName) {
        this.rootElementName = rootElementName;
    }

    /**
     * @throws org.xmlpull.v1.XmlPullParserException on malformed XML
     * @throws InvalidXMLRootElementException        when the root element is not the expected one
     */
    @Override
    public void parse(File file) throws Exception {
        resetFoundData();
        isXML = false;
        tagTree.clear();
        texts.clear();

        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null); // encoding from the XML declaration

            didStartParsing();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String qualifiedName = parser.getName();
                        String name = localName(qualifiedName);
                        if (tagTree.isEmpty()) {
                            // The first element proves the input is XML, whatever follows.
                            isXML = true;
                            if (!name.equals(rootElementName)) {
                                throw new InvalidXMLRootElementException(rootElementName, qualifiedName);
                            }
                        }
                        tagTree.add(name);
                        texts.add(new StringBuilder());
                        FMap<String, String> attributes = new FMap<>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        didStartElement(name, attributes);
                        break;
                    }
                    case XmlPullParser.TEXT:
                        if (!texts.isEmpty()) texts.get(texts.size() - 1).append(parser.getText());
                        break;
                    case XmlPullParser.END_TAG: {
                        String qualifiedName = parser.getName();
                        int last = tagTree.size() - 1;
                        String parent = last > 0 ? tagTree.get(last - 1) : "";
                        XMLElement element = new XMLElement(localName(qualifiedName), texts.get(last).toString().trim(), parent, prefix(qualifiedName));
                        // The closing element is still on top of the tree here, for isTreeTop.
                        didEndElement(element);
                        tagTree.remove(last);
                        texts.remove(last);
                        break;
                    }
                    default:
                        break;
                }
                eventType = parser.next();
            }
            didFinishParsing();
        }
    }

    /** True once the parsed input showed an XML element, even when it later failed. */
    public boolean isXML() {
        return isXML;
    }

    /**
     * True when the open elements end with the given names; for example [gpx, wpt, name] ends
     * with [wpt, name].
     */
    protected boolean isTreeTop(String[] names) {
        int start = tagTree.size() - names.length;
        if (start < 0) return false;
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(tagTree.get(start + i))) return false;
        }
        return true;
    }

    protected void didStartParsing() {
    }

    protected abstract void didStartElement(String name, FMap<String, String> attributes) throws Exception;

    protected abstract void didEndElement(XMLElement element) throws Exception;

    protected void didFinishParsing() {
    }

    private static String localName(String qualifiedName) {
        int colon = qualifiedName.indexOf(':');
        return colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1);
    }

    private static String prefix(String qualifiedName) {
        int colon = qualifiedName.indexOf(':');
        return colon < 0 ? null : qualifiedName.substring(0, colon);
    }
}
