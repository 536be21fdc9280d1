/*
 * XML helpers for a service reply. readFromXMLString parses a string into a ReplayInfos holding
 * the return code and message under the tpaservice root, and falls back to the raw text as the
 * message when parsing fails. readXMLString streams any XML string and prints its elements,
 * attributes and text to standard output, indented by nesting depth. generateStringWithLength
 * supplies that indentation.
 */
package de.cynotia.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SQSXMLUtilities {

    /**
     * Returns length copies of filler: "" for zero, and null for a negative length.
     */
    public static String generateStringWithLength(int length, char filler) {
        if (length < 0) {
            return null;
        }
        char[] chars = new char[length];
        Arrays.fill(chars, filler);
        return new String(chars);
    }

    /**
     * Evaluating as a string yields "" when the message element is missing; compile errors are
     * printed and also leave "".
     */
    private static String getMessage(Document doc, XPath xpath) {
        String path = "/tpaservice/message/text()";
        String message = "";

        try {
            XPathExpression expression = xpath.compile(path);
            message = (String) expression.evaluate(doc, XPathConstants.STRING);

        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return message;

    }

    /**
     * Returns -1 unless the rc element holds a plain decimal integer. A missing element yields "",
     * which parseInt rejects, so both <rc>abc</rc> and a missing rc give -1.
     */
    private static int getRCCode(Document doc, XPath xpath) {
        String path = "/tpaservice/rc/text()";
        Integer rc = -1;

        try {
            XPathExpression expression = xpath.compile(path);
            String nodeValue = (String) expression.evaluate(doc, XPathConstants.STRING);
            rc = Integer.parseInt(nodeValue);
        } catch (NumberFormatException nfe) {
            // ignore exception
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return rc;

    }

    /**
     * Never returns null: null or empty input yields the defaults, rc -1 and message "".
     */
    public static ReplayInfos readFromXMLString(String xmlString) {
        ReplayInfos replayInfos = new ReplayInfos();

        if (xmlString == null || xmlString.length() == 0) {
            return replayInfos;
        }

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = null;

        InputStream inputStream = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(xmlString.getBytes(Charset.forName("UTF-8")));
        inputStream = bis;
        Document doc = null;
        try {
            // do not resolve external entities or DTDs
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This parser-specific feature throws ParserConfigurationException on a parser that
            // does not support it, which ends in the catch below with the raw string as the
            // message.
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder = builderFactory.newDocumentBuilder();
            doc = builder.parse(inputStream);
            XPath xpath = XPathFactory.newInstance().newXPath();
            // rc and message are read independently, so a document can yield a message together
            // with rc -1, or a code with an empty message.
            replayInfos.rc = getRCCode(doc, xpath);
            System.out.println("Return Code: " + replayInfos.rc);

            replayInfos.message = getMessage(doc, xpath);
            System.out.println("Message: " + replayInfos.message);

        } catch (ParserConfigurationException pce) {
            // Any configuration, parse or read failure keeps rc at -1 and returns the whole input
            // as the message, so non-XML replies reach callers as plain text.
            System.out.println("No valid XML format. Error: " + pce.getLocalizedMessage());
            replayInfos.message = xmlString;
        } catch (SAXException saxe) {
            System.out.println("No valid XML format. Error: " + saxe.getLocalizedMessage());
            replayInfos.message = xmlString;
        } catch (IOException ioe) {
            System.out.println("No valid XML format. Error: " + ioe.getLocalizedMessage());
            replayInfos.message = xmlString;
        }
        return replayInfos;
    }

    /**
     * Walks the string with a StAX event reader, prints one line per event and returns nothing.
     * level counts open elements: START_ELEMENT raises it before printing and END_ELEMENT prints
     * before lowering it, so a start and its end share one indent. For <a><b>x</b></a>, a gets one
     * tab, b two and x three.
     */
    @SuppressWarnings("unchecked")
    public static void readXMLString(String xmlString) {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // Turns off external entity support for this reader.
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader eventReader = null;
        String tabs = "";
        int level = 0;

        try {
            eventReader = inputFactory.createXMLEventReader(new StringReader(xmlString));
            tabs = SQSXMLUtilities.generateStringWithLength(level, '\t');
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        level++;
                        tabs = SQSXMLUtilities.generateStringWithLength(level, '\t');
                        System.out.println(tabs + "START_ELEMENT: " + startElement.getName());

                        Iterator<Attribute> it = startElement.getAttributes();
                        while (it.hasNext()) {

                            Attribute attr = it.next();
                            System.out.println(tabs + "\tAttribut: " + attr.getName() + " Wert: " + attr.getValue());

                        }
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        EndElement endElement = event.asEndElement();
                        System.out.println(tabs + "END_ELEMENT: " + endElement.getName());
                        level--;
                        tabs = SQSXMLUtilities.generateStringWithLength(level, '\t');

                        break;
                    case XMLStreamConstants.CHARACTERS:
                        Characters c = event.asCharacters();
                        // Whitespace-only text between tags is skipped, so layout text produces no
                        // lines.
                        if (!c.isWhiteSpace()) {
                            System.out.println(tabs + "\tCHARACTERS: " + c.getData());
                        }
                        break;
                    case XMLStreamConstants.END_DOCUMENT:
                        System.out.println("END_DOCUMENT:");
                        eventReader.close();
                        break;
                    case XMLStreamConstants.START_DOCUMENT:
                        System.out.println("START_DOCUMENT:");
                        break;
                    default:
                        break;
                }
            }
        } catch (XMLStreamException e) {
            // Malformed XML ends the walk at the first error, after the events before it have
            // already been printed.
            System.out.println("Problem im XML String. Fehler: " + e.getLocalizedMessage());
        }

    }

    /**
     * Result holder for readFromXMLString; its defaults, "" and -1, are what callers get for empty
     * input or missing elements.
     */
    public static class ReplayInfos {
        public String message = "";
        public int rc = -1;
    }
}
