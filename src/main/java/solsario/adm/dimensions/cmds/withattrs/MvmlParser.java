/*
 * Parses an MVML document as a SAX handler: the root must be an mv element, whose optional l
 * attribute gives an integer layout, and each v child whose t attribute is "r" holds the uid of a
 * persistent report to collect. startElement, characters and endElement share the two element
 * flags, the current t value and a text buffer, so a v element's text is gathered across callbacks
 * and handled when it closes. Results are read through getMvmlLayout and getMvmlViews after
 * parsing finishes. Reports that are not found or no longer exist are skipped, while a lookup
 * failure stops the parse with a SAXException.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.objects.PersistentReport;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MvmlParser extends DefaultHandler
{

    private static final String ELE_MV = "mv";
    private static final String ELE_V = "v";
    private static final String ATT_L = "l";
    private static final String ATT_T = "t";
    private static final String VAL_R = "r";
    /**
     * Set when the mv root opens, so the next mv start is not mistaken for the root.
     */
    private boolean inElementMv;
    /**
     * True only between the start and end of a v element, which gates text collection.
     */
    private boolean inElementV;
    private String vAttrT;
    /**
     * Recreated at each v start, so text from one view never carries into the next.
     */
    private StringBuffer vCdata;
    /**
     * Stays 0 when the root has no l attribute or it is empty.
     */
    private int mvmlLayout;
    List<AdmObject> mvmlViews;

    private void addPersistentReport(String value)
        throws SAXException
    {
        // Text that is not a plain long, such as "12a" or " 42 ", makes parseLong throw
        // NumberFormatException out of the parse.
        long uid = Long.parseLong(value);
        try
        {
            PersistentReport pr = (PersistentReport)AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(uid, PersistentReport.class));
            // A missing object or a report that no longer exists is dropped without error, so the
            // view list can be shorter than the number of v elements.
            if(pr == null)
                return;
            if(!DoesExistHelper.doesPersistentReportExist(pr.getUid()))
                return;
            mvmlViews.add(pr);
            return;
        }
        catch(AdmException e)
        {
            e.printStackTrace();
        }
        // Reached only after an AdmException, because every other path returns earlier.
        throw new SAXException("Error when adding a persistent report to the multi-view");
    }

    private String getElementName(String localName, String qName)
    {
        // A namespace-aware parser fills localName; otherwise it can be empty and the qualified
        // name is used instead.
        if(localName != null && localName.length() > 0)
            return localName;
        else
            return qName;
    }

    public int getMvmlLayout()
    {
        return mvmlLayout;
    }

    public List<AdmObject> getMvmlViews()
    {
        return mvmlViews;
    }

    public MvmlParser()
    {
        inElementMv = false;
        inElementV = false;
        vAttrT = "";
        mvmlLayout = 0;
        mvmlViews = new ArrayList<AdmObject>();
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if(!inElementV)
            return;
        // SAX may split one text node over several calls, so chunks are appended; "12" followed by
        // "34" yields "1234".
        if("r".equals(vAttrT))
        {
            vCdata.append(ch, start, length);
            return;
        } else
        {
            return;
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        String elementName = getElementName(localName, qName);
        // Only a closing v is acted on while inside a view; other end tags there are ignored.
        if(inElementV)
        {
            if(elementName.equals("v"))
            {
                inElementV = false;
                if("r".equals(vAttrT))
                    addPersistentReport(vCdata.toString());
            }
        } else
        if(inElementMv)
        {
            // A closing mv clears the root flag; any other end tag is ignored.
            if(elementName.equals("mv"))
                inElementMv = false;
            return;
        }
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException
    {
        String elementName = getElementName(localName, qName);
        if(!inElementMv)
        {
            // For example, a document starting with <views> fails with "Root element for MVML
            // should be mv instead of views".
            if(!elementName.equals("mv"))
                throw new SAXException("Root element for MVML should be mv instead of " + elementName);
            inElementMv = true;
            String attrL = atts.getValue("", "l");
            if(attrL != null && attrL.length() > 0)
                mvmlLayout = Integer.parseInt(attrL);
        } else
        if(!inElementV)
            if(elementName.equals("v"))
            {
                inElementV = true;
                // Read with an empty namespace URI; when t is absent this is null, and neither
                // text nor a report is taken for that view.
                vAttrT = atts.getValue("", "t");
                vCdata = new StringBuffer();
            }
            return;
    }
}
