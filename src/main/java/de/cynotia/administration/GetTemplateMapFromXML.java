/*
 * Parses a template reply with a streaming StAX reader and fills a TPAWorkspaceTemplates object
 * with its language and its list of templates. Each template start element creates a TEMPLATE, and
 * each param element adds a TEMPLATE_PARAM to a shared list. The end of the template element moves
 * that list into the template as an array. An attribute that is missing reads as an empty string.
 */
package de.cynotia.administration;

import de.cynotia.bitinterface.TEMPLATE;
import de.cynotia.bitinterface.TEMPLATE_PARAM;
import de.cynotia.bitinterface.TYPE_INFO;
import de.cynotia.util.SQSXMLUtilities;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads the TPA workspace templates from the reply of ITPAManagement.GetWSTemplates:
 * <pre>
 * &lt;tpaservice&gt;&lt;rc&gt;200&lt;/rc&gt;&lt;message/&gt;
 *   &lt;templates language="de"&gt;
 *     &lt;template id=".." title=".." template=".."&gt;
 *       &lt;param name=".." value=".." tooltip=".." displayname=".." hidden="false"/&gt;
 *     &lt;/template&gt;
 *   &lt;/templates&gt;
 * &lt;/tpaservice&gt;
 * </pre>
 */
class GetTemplateMapFromXML extends SQSXMLUtilities {

    /**
     * Fills the templates object it is given and returns that same object; it never creates a new
     * one.
     */
    static TPAWorkspaceTemplates getTemplateMap(TPAWorkspaceTemplates templates, String inputString) {

        List<TEMPLATE> templateList = new ArrayList<TEMPLATE>();
        // Reused for each template; it is cleared when a template starts and copied out when the
        // template ends.
        List<TEMPLATE_PARAM> paramList = new ArrayList<TEMPLATE_PARAM>();
        TEMPLATE template = null;

        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // DTD support and external entities are turned off, so the reader does not process DTDs or
        // resolve external entities.
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        try {
            XMLEventReader eventReader = inputFactory.createXMLEventReader(new StringReader(inputString));

            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                switch (event.getEventType()) {

                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        // QName.toString gives "{uri}local" for an element with a namespace, so
                        // only elements without a namespace match the names below.
                        String elementName = startElement.getName().toString();
                        if ( elementName.equals("templates")) {
                            templates.setLanguage(getAttribute(startElement, "language"));
                        }
                        else
                        if ( elementName.equals("template")) {
                            // The parameter array is passed as null here and is set at the
                            // matching end element.
                            template = new TEMPLATE(getAttribute(startElement, "id"), getAttribute(startElement, "title"),
                                    getAttribute(startElement, "template"), null);
                            paramList.clear();
                        }
                        else
                        if ( elementName.equals("param")) {
                            // Every parameter is stored with type tString and fixed flags; only
                            // the hidden flag is read from the input, and a missing hidden
                            // attribute gives "", which parses as false.
                            paramList.add(new TEMPLATE_PARAM(getAttribute(startElement, "name"),
                                    getAttribute(startElement, "value"), getAttribute(startElement, "tooltip"), "",
                                    getAttribute(startElement, "displayname"), TYPE_INFO.tString, true, true, true,
                                    false, Boolean.parseBoolean(getAttribute(startElement, "hidden"))));
                        }
                        break;

                    case XMLStreamConstants.END_ELEMENT:
                        if ( event.asEndElement().getName().toString().equals("template")) {
                            // toArray copies the parameters, so clearing the list for the next
                            // template does not change this one.
                            template.templateParamList = paramList.toArray(new TEMPLATE_PARAM[0]);
                            templateList.add(template);
                            template = null;
                        }
                        break;

                    case XMLStreamConstants.END_DOCUMENT:
                        eventReader.close();
                        break;
                }
            }
        }
        catch (XMLStreamException e) {
            // The error is printed and not rethrown; templates completed before the error are
            // still stored below.
            System.out.println("Problem in XML input! Error: "+e.getLocalizedMessage());
        }

        // Replaces the template list even when parsing failed, so an unreadable reply leaves an
        // empty or partial list.
        templates.setTemplates(templateList);
        return templates;
    }

    private static String getAttribute(StartElement element, String name) {
        Attribute attribute = element.getAttributeByName(new QName(name));
        // A missing attribute gives "" rather than null, so the constructors above always receive
        // strings.
        return attribute == null ? "" : attribute.getValue();
    }
}
