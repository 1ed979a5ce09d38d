/*
 * Builds and runs an UPLOAD command through the inherited RPC execution, turning the typed command
 * arguments into one slash-qualified command string held in the inherited _cmdStr field. When a
 * non-empty list of FileToUpload entries is given, execute first serializes it with
 * writeFilesToXml into a temporary XML file list. It then names that file and a log file on the
 * command line with /XML and runs super.execute(). Afterwards ReadResultFromXml parses the log,
 * sending each file-action element to processFileAction and its metadata child to processMetaData,
 * so every result is a new FileToUpload. With no list, the raw result of super.execute() becomes
 * the single result. The tk fields are the XML element names shared by the writer and the readers.
 */
package solsario.adm.dimensions.cmds.withbody;

import com.serena.dmfile.ItemMetadata;
import com.serena.dmfile.MetadataXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.FileToUpload;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The UploadCmd class is used to load a given list of items/files to Dimensions .
 *
 * Construct without parameters to get an instance of the UploadCmd class.
 *
 *
 */
public class UploadCmd extends RPCExecCmd {

    /**
     * Element names for the XML exchange: writeFilesToXml emits tkFileList, tkVersion, tkFile,
     * tkPath, tkDiffType and tkMetaData, while the readers compare child node names against
     * tkMessage, tkCommand, tkFileAction and the per-file names such as tkPath, tkWsPath, tkState,
     * tkItemSpec, tkTipRev and tkLeafRev.
     */
    private String tkCommand = "command";
    private String tkExtracted = "is-extracted";
    private String tkHeadSubst = "is-headersubst";
    private String tkModTime = "mtime";
    private String tkItemUid = "item-uid";
    private String tkItemStatus = "item-status";
    private String tkItemSpec = "item-spec";
    private String tkHex = "hex";
    private String tkVersion = "version";
    private String tkFileVersion = "file-version";
    private String tkFetchSize = "fetch-size";
    private String tkCheckSum = "checksum";
    private String tkDiffType = "difftype";
    private String tkState = "state";
    private String tkPath = "path";
    private String tkWsPath = "ws-path";
    private String tkMetaData = "metadata";
    private String tkFileAction = "file-action";
    private String tkFileList = "filelist";
    private String tkFile = "file";
    /**
     * Written as the text of the version element placed directly under the filelist root, ahead of
     * all file elements.
     */
    private String tkDM10 = "10.1";
    private String tkMessage = "message";
    private String tkMovedFrom = "moved-from";
    private String tkTipRev = "tip-item-spec";
    private String tkLeafRev = "leaf-item-spec";

/**
       * This is the one and only constructor for UploadCmd
       * */
    public UploadCmd()
        throws solsario.adm.framework.AttrException {
        super();
        // Every argument below is registered under its exact key string, and execute and
        // validateAttr read it back by that same key, so renaming a key means changing every place
        // that uses it.
        setAlias("WithBody.Upload");

        // The only definition whose second argument is true; its value is declared as a List, and
        // validateAttr further checks each entry's type.
        setAttrDef(
                new CmdArgDef(
                    "-CmdArguments.filesToUpload",
                    true, List.class));

        // The Boolean arguments carry a default that execute unboxes with booleanValue; Branch and
        // keep default to true, so /BRANCH and /KEEP appear unless the caller sets them false.
        setAttrDef(
                new CmdArgDef(
                    "-CmdArguments.Branch",
                    false,
                    new Boolean(true), Boolean.class));


        setAttrDef(new CmdArgDef("-CmdArguments.forceTip",
                    false, new Boolean(false), Boolean.class));

        setAttrDef(new CmdArgDef("-CmdArguments.force_checkin",
                    false, new Boolean(false), Boolean.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.comment",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.description",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.keep",
                    false, new Boolean(true), Boolean.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.attributesString",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.codePage",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.relatedChdocs",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.Workset",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.Part",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.logFile",
                    false, String.class));

        setAttrDef(new CmdArgDef("-CmdArguments.directory",
                    false, String.class));

        // Read from an -AdmAttrNames key rather than -CmdArguments and emitted as /DIRECTORY,
        // while -CmdArguments.directory becomes /USER_DIRECTORY.
        setAttrDef(new CmdArgDef("-AdmAttrNames.wset_area_dir",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.content_encoding",
                    false, String.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.verbose",
                    false, new Boolean(false), Boolean.class));

        // Defaults to true, so /NORECURSIVE is added only when a caller explicitly passes false.
        setAttrDef(
                new CmdArgDef("-CmdArguments.recursive",
                    false, new Boolean(true), Boolean.class));

        setAttrDef(
                new CmdArgDef("-CmdArguments.relativeLocation",
                    false, String.class));
    }

/**
       * Performs validation of the attribute. Throws an AttrException if any validation check fails.
       * @param name String name of the attribute to validate
       * @param attrDef AttrDef instance to validate the attrValue against
       * @param attrValue Object the value of the attribute
       * @exception AttrException It is thrown if the attribute name is invalid etc
       * */
	public void validateAttr(String name, AttrDef attrDef, Object attrValue)
		throws AttrException {
            // The superclass checks run first; only the filesToUpload key gets the extra checks
            // below.
            super.validateAttr(name, attrDef, attrValue);
            if(name.equals("-CmdArguments.filesToUpload")) {

                if (! (attrValue instanceof List) )
                    throw new AttrException("Error: FILES_TO_UPLOAD needs to be a list.");

                List li = (List) attrValue;
                // An empty list passes; for a list holding a FileToUpload followed by a String,
                // the check fails at index 1 and the whole value is rejected.
                for (int i=0;i<li.size();i++) {
                    if(! (li.get(i) instanceof FileToUpload))
                        throw new AttrException("Error: All entries in the argument list FILES_TO_UPLOAD have to be instances of FileToUpload");
                }
            }
	}

	/**
	 * Performs validation of the arguments set. If all's OK the command is
	 * executed and the result is returned.
	 *
	 * @throws DimBaseCmdException Implementation exception
	 * @throws AdmException       Implementation exception
	 * @return A list with the results of the upload.
	 * */
	public Object execute()
		throws DimBaseCmdException, AdmObjectException, AdmException {
                // All attributes are validated before any are read, so the casts below rely on the
                // types enforced in validateAttr.
                validateAllAttrs();

                List itemList = (List)getAttrValue("-CmdArguments.filesToUpload");

                boolean branch = ((Boolean)getAttrValue("-CmdArguments.Branch")).booleanValue();
                boolean forceTip = ((Boolean)getAttrValue("-CmdArguments.forceTip")).booleanValue();
                boolean keep = ((Boolean)getAttrValue("-CmdArguments.keep")).booleanValue();
                String comment = (String)getAttrValue("-CmdArguments.comment");
                String logFile = (String)getAttrValue("-CmdArguments.logFile");
                String attributes = (String)getAttrValue("-CmdArguments.attributesString");
                String relatedChdocs = (String)getAttrValue("-CmdArguments.relatedChdocs");
                String codePage = (String)getAttrValue("-CmdArguments.codePage");
                String workset = (String)getAttrValue("-CmdArguments.Workset");
                String description = (String)getAttrValue("-CmdArguments.description");
                String parts = (String)getAttrValue("-CmdArguments.Part");
                String userDirectory = (String)getAttrValue("-CmdArguments.directory");
                String encoding = (String)getAttrValue("-CmdArguments.content_encoding");
                // Stays empty when there is no list; it only reaches the command line inside the
                // same non-empty-list guard used when writing it.
                String inputFile = "";
                String tmpLogFile = null;
                boolean recurse = ((Boolean)getAttrValue("-CmdArguments.recursive")).booleanValue();
                String workset_rel_dir = (String)getAttrValue("-AdmAttrNames.wset_area_dir");
                String relativeLocation = (String)getAttrValue("-CmdArguments.relativeLocation");
                boolean verbose = ((Boolean)getAttrValue("-CmdArguments.verbose")).booleanValue();
                boolean forceCheckin = ((Boolean)getAttrValue("-CmdArguments.force_checkin")).booleanValue();

                // Sets the _cmdStr.
                _cmdStr = "UPLOAD";

                List resultList = new ArrayList();

                // write input xml file
                if( itemList != null && itemList.size() > 0 ) {
                    try {
                        inputFile = this.writeFilesToXml(itemList);
                    } catch (IOException e) {
                        throw new DimBaseCmdException("Error: Could not write xml input file (upload).");
                    }
                }

                // With default arguments and none of the optional strings set, the string here
                // becomes "UPLOAD /KEEP /BRANCH".
                _cmdStr += keep ? " /KEEP" : " /NOKEEP";
                _cmdStr += branch ? " /BRANCH" : "";
                _cmdStr += forceTip ? " /FORCE_TIP" : "";
                _cmdStr += forceCheckin ? " /FORCE_CHECKIN" : "";

                // Free-text values pass through Encoding.escapeSpec; attributes and relatedChdocs
                // instead go in parentheses exactly as given, so callers must supply them already
                // in the expected form.
                if (comment != null && comment.length() > 0)
                    _cmdStr += " /COMMENT="+Encoding.escapeSpec(comment);

                if (attributes != null && attributes.length() > 0 )
                    _cmdStr += " /ATTRIBUTES=("+attributes+")";

                if (relatedChdocs != null && relatedChdocs.length() > 0 )
                    _cmdStr += " /CHANGE_DOC_IDS=("+relatedChdocs+")";

                if (workset != null && workset.length() > 0 )
                    _cmdStr += " /WORKSET="+Encoding.escapeSpec(workset);

                if (codePage != null && codePage.length() > 0 )
                    _cmdStr += " /CODEPAGE="+Encoding.escapeSpec(codePage);

                if (parts != null && parts.length() > 0 )
                    _cmdStr += " /PART="+Encoding.escapeSpec(parts);

                if (description != null && description.length() > 0 )
                    _cmdStr += " /DESCRIPTION="+Encoding.escapeSpec(description);

                if (userDirectory != null && userDirectory.length() > 0 )
                    _cmdStr += " /USER_DIRECTORY="+Encoding.escapeSpec(userDirectory);

                if (workset_rel_dir != null && workset_rel_dir.length() > 0 )
                    _cmdStr += " /DIRECTORY="+Encoding.escapeSpec(workset_rel_dir);

                if (recurse == false)
                    _cmdStr += " /NORECURSIVE";

                if (encoding != null && encoding.length() > 0 )
                    _cmdStr += " /CONTENT_ENCODING="+Encoding.escapeSpec(encoding);

                if( itemList != null && itemList.size() > 0 ) {
                    // specify the log file (xml output)
                    if( logFile == null || logFile.length() == 0 ) {
                        // create a temporary file
                        try {
                            File tmpFile = File.createTempFile("ulout", ".xml");
                            tmpLogFile = tmpFile.getAbsolutePath();
                            logFile = tmpLogFile;
                            tmpFile.delete();
                        } catch (IOException e) {
                            throw new AdmException("Error: Cannot create temporary file for output (upload)");
                        }
                    }
                    // These qualifiers, unlike the others, are written with spaces around the
                    // equals sign.
                    _cmdStr += " /LOGFILE = "+Encoding.escapeSpec(logFile);
                    // specify the file list file (xml input)
                    _cmdStr += " /USER_FILELIST = "+Encoding.escapeSpec(inputFile);
                    // specify the /XML flag
                    _cmdStr += " /XML";
                }
                if( verbose )
                    _cmdStr += " /VERBOSE";

                if ( relativeLocation != null && relativeLocation.length() > 0 )
                    _cmdStr += " /RELATIVE_LOCATION="+Encoding.escapeSpec(relativeLocation);

                // Calls the exec in the superClass.
                Object ret = super.execute();

                // read result xml file
                if( itemList != null && itemList.size() > 0 ) {
                    try {
                        // Results are appended to resultList in the order the file-action elements
                        // appear in the log.
                        this.ReadResultFromXml(logFile,resultList);
                    } catch (IOException e) {
                        throw new DimBaseCmdException("Error: Could not open xml ouput file (upload).");
                    }
                    // The generated input file is always removed here, while a log file named by
                    // the caller is left in place.
                    File file = new File(inputFile);
                    file.delete();
                    if (tmpLogFile != null && tmpLogFile.length() > 0 ) {
                        file = new File(tmpLogFile);
                        file.delete();
                    }
                } else {
                    // Without a file list, the raw return value is wrapped so execute returns a
                    // List in both cases.
                    resultList.add( ret );
                }

                return resultList;
	}

	/**
	 * Builds a DOM with a filelist root, a version child, then one file element per item, each
	 * holding an optional path, an optional difftype and a metadata element filled by
	 * MetadataXml.write from an ItemMetadata populated from the item's getters. The document is
	 * serialized with indentation into a new temp file whose absolute path is returned; execute
	 * deletes that file after reading the log.
	 */
	private String writeFilesToXml( List itemList )
            throws AdmException,solsario.adm.framework.AttrException,AdmObjectException,java.io.IOException {
            // create a temporary file
            String xmlPath = "";
            // The temp file is created first so its path can be returned and the file used as the
            // transform target at the end.
            File file = File.createTempFile("ulin", ".xml");
            xmlPath = file.getAbsolutePath();
            Document document = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                //  Create a new document
                document = builder.newDocument();
                // create a root element of the document
                Element root = document.createElement(tkFileList);
                document.appendChild(root);

                Element generalVersion = document.createElement(tkVersion);
                root.appendChild(generalVersion);
                generalVersion.appendChild(document.createTextNode(tkDM10));

                for (int i=0;i<itemList.size(); i++) {
                    FileToUpload item = (FileToUpload)itemList.get(i);
                    Element fileElement = document.createElement(tkFile);
                    root.appendChild(fileElement);

                    // An empty file name produces no path element, so that file entry is
                    // identified by its metadata alone.
                    if( item.getFileName().length() > 0 ) {
                        // create a path element
                        Element pathElement = document.createElement(tkPath);
                        fileElement.appendChild(pathElement);
                        pathElement.appendChild(document.createTextNode(item.getFileName()));
                    }

                    // A diff type of -1 suppresses only this element; the same value is still
                    // copied into the metadata below.
                    if (item.getDiffType() != -1) {
                        String diffType = new Integer(item.getDiffType()).toString();
                        Element diffElement = document.createElement(tkDiffType);
                        fileElement.appendChild(diffElement);
                        diffElement.appendChild(document.createTextNode(diffType));
                    }

                    Element metaElement = document.createElement(tkMetaData);
                    fileElement.appendChild(metaElement);

                    // write attributes of item metadata
                    ItemMetadata metadata = new ItemMetadata();
                    metadata.setVersion(item.getVersion());
                    metadata.setChecksum(item.getCheckSum());
                    metadata.setDiffType(item.getDiffType());
                    metadata.setExtracted(item.getIsExtracted());
                    metadata.setFetchSize(item.getFetchSize());
                    metadata.setFileVersion(item.getFileVersion());
                    metadata.setHeaderSubst(item.getIsHeaderSubst());
                    metadata.setItemSpec(item.getItemSpec());
                    metadata.setItemStatus(item.getItemStatus());
                    metadata.setItemUid(item.getItemUid());
                    // The modified time is passed to Date as milliseconds since the epoch, and
                    // processMetaData converts it back with getTime, so the value round-trips
                    // unchanged.
                    metadata.setModTime(new Date(item.getModifiedTime()));
                    metadata.setMovedFrom(item.getMovedFrom());

                    MetadataXml.write(metadata, document, metaElement);
                }
            } catch (ParserConfigurationException e) {
                // Only the parser-configuration failure is caught here; an IOException from
                // temp-file creation propagates to execute, which rethrows it as a
                // DimBaseCmdException.
                throw new AdmException("Error: Constructing xml input file for upload command.");
            }
            // write the document to the file
            try {
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();
                // The "indent" output property set to "yes" makes the serializer emit line breaks
                // between elements; it does not change the content.
                Properties p = new Properties();
                p.put("indent", "yes");
                transformer.setOutputProperties(p);
                DOMSource source = new DOMSource(document);
                StreamResult result = new StreamResult(file);
                transformer.transform(source,result);
            } catch (TransformerConfigurationException tce) {
                throw new AdmException("Error: Writing xml input file for upload command.");
            } catch (TransformerException te) {
                throw new AdmException("Error: Writing xml input file for upload command.");
            }
            return xmlPath;
	}

	/**
	 * Parses the log file written by the command into resultList. External entities are turned off
	 * where the parser supports it. Parse failures are printed to standard error and the method
	 * returns without adding results. A root element not named "log" throws AdmException. Of the
	 * root's direct children, only file-action elements add entries.
	 */
	private void ReadResultFromXml( String fileName,List resultList )
            throws AdmException, java.io.IOException {
            //read the output xml file
            FileInputStream is = new FileInputStream(fileName);
            Document rootDocument = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // If the parser does not recognise these feature names, the exception is ignored
                // and parsing goes ahead with the factory defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                rootDocument = builder.parse(new InputSource(is));
            }
            catch (Exception e) {
                System.err.println("Error: parsing output XML file (upload)");
                System.err.println(e);
                e.printStackTrace();
            }
            finally {
                // The stream is closed in finally so the log file is released whether or not
                // parsing succeeded, before execute tries to delete it.
                is.close();
            }
            if (rootDocument == null) {
                System.err.println("Error: Root document of output XML is null (upload)");
                return;
            }
            Element rootElement = rootDocument.getDocumentElement();
            if (rootElement == null) {
                System.err.println("Error: There are no elements in the XML output file (upload)");
                return;
            }
            // A document whose root has another name, such as one from an unrelated file, stops
            // the upload with an exception instead of returning empty results.
            if( !rootElement.getNodeName().equals("log") )
                throw new AdmException("Error: log Element in XML output file is missing (upload)");

            NodeList nodeList = rootElement.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                String value;
                if (node.getNodeName().equals(tkMessage)) {
                    value = node.getFirstChild().getNodeValue();
                }
                if (node.getNodeName().equals(tkCommand)) {
                    value = node.getFirstChild().getNodeValue();
                }
                if (node.getNodeName().equals(tkFileAction))
                    processFileAction( node, resultList );
            }
        }

    /**
     * Turns one file-action element into one new FileToUpload. Each recognised child sets a field
     * from its first child's text. For repeated children, command and leaf-item-spec are appended,
     * so every occurrence is kept, while the others are setters, so the last occurrence wins. For
     * example, a file-action with a path, a state and two command elements yields one entry with
     * its name, status and two commands.
     */
    private void processFileAction( Node fileActionNode, List resultList ) {
        //take the contents of the file-action element
        //and write it to the result list
        NodeList nodeList = fileActionNode.getChildNodes();
        FileToUpload file = new FileToUpload();
        for (int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String value;
            if (node.getNodeName().equals(tkPath)) {
                value = node.getFirstChild().getNodeValue();
                file.setFileName(value);
            }
            if (node.getNodeName().equals(tkWsPath)) {
                value = node.getFirstChild().getNodeValue();
                file.setWorksetPath(value);
            }
            if (node.getNodeName().equals(tkMessage)) {
                value = node.getFirstChild().getNodeValue();
                file.setMessage(value);
            }
            if (node.getNodeName().equals(tkState)) {
                value = node.getFirstChild().getNodeValue();
                file.setStatus(value);
            }
            if (node.getNodeName().equals(tkCommand)) {
                value = node.getFirstChild().getNodeValue();
                file.addCommand(value);
            }
            if (node.getNodeName().equals(tkItemSpec)) {
                value = node.getFirstChild().getNodeValue();
                file.setItemSpec(value);
            }
            if (node.getNodeName().equals(tkTipRev)) {
                value = node.getFirstChild().getNodeValue();
                file.setTipRevision(value);
            }
            if (node.getNodeName().equals(tkLeafRev)) {
                value = node.getFirstChild().getNodeValue();
                file.addLeafRevision(value);
            }
            // get the metadata attributes
            if (node.getNodeName().equals(tkMetaData))
                processMetaData(node, file);
        }
        // Added after every child is visited, even if none matched, so each file-action element
        // gives exactly one entry.
        resultList.add( file );
    }

    /**
     * MetadataXml.read rebuilds the ItemMetadata that writeFilesToXml wrote, and its values are
     * copied into the FileToUpload in the parameter order setMetaData expects, with the Date
     * modification time turned back into milliseconds.
     */
    private void processMetaData( Node metaDataNode, FileToUpload file ) {
        ItemMetadata itemMetadata = MetadataXml.read( metaDataNode );
        file.setMetaData(itemMetadata.getVersion(),
                         itemMetadata.getItemUid(),
                         itemMetadata.getItemSpec(),
                         itemMetadata.getFileVersion(),
                         itemMetadata.getChecksum(),
                         itemMetadata.getFetchSize(),
                         itemMetadata.getModTime().getTime(),
                         itemMetadata.isExtracted(),
                         itemMetadata.isHeaderSubst(),
                         itemMetadata.getItemStatus(),
                         itemMetadata.getMovedFrom());
        // The diff type is set separately because the setMetaData call above has no parameter for
        // it.
        file.setDiffType(itemMetadata.getDiffType());
    }
}
