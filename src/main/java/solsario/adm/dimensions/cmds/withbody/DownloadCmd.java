/*
 * Builds and runs a Dimensions DOWNLOAD command from this command's attributes, then returns what
 * the command wrote to its log file. execute reads the attributes and writes a temporary input
 * file for the command. The file lists either the files (as XML through writeFilesToXml, or as
 * plain text through writeFilesToInputFile) or an item map (through writeItemMapToInputFile). It
 * then appends qualifiers to _cmdStr and calls the inherited execute. Afterwards the log is
 * parsed: ReadResultFromXml feeds each file-action to processFileAction and processMetaData, which
 * produce a list of FileToUpload, or ReadResultFromText returns the raw text. Temporary input and
 * log files are removed in a finally block on both the success and the failure path.
 */
package solsario.adm.dimensions.cmds.withbody;

import com.serena.dmfile.ItemMetadata;
import com.serena.dmfile.MetadataXml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.FileToUpload;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.dimensions.util.StringUtils;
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
 * Use the DownloadCmd to download specified items.
 * 
 */
public class DownloadCmd extends RPCExecCmd {

	//client requests
	private String tkCommand = "command";

	//server responses
	//FILE ACTION ELEMENT
	//is-extracted
	private String tkExtracted = "is-extracted";
	private String tkHeadSubst = "is-headersubst";
	private String tkModTime = "mtime";
	private String tkItemUid = "item-uid";
	private String tkItemStatus = "item-status";
	private String tkItemSpec = "item-spec";

	/**
	 * tkFileList, tkVersion, tkFile, tkPath, tkDiffType and tkMetaData name the elements written
	 * into the XML input file; tkPath and tkMetaData are also matched when reading file-action
	 * entries back from the log.
	 */
	private String tkHex = "hex";
	private String tkVersion = "version";
	private String tkFileVersion = "file-version";
	private String tkFetchSize = "fetch-size";
	private String tkCheckSum = "checksum";
	private String tkDiffType = "difftype";
	private String tkState = "state";
	private String tkPath = "path";
	private String tkWsPath = "ws-path";

	//metadata
	private String tkMetaData = "metadata";

	//FILE ACTION ELEMENT
	private String tkFileAction = "file-action";

	//FILE LIST ELEMENT
	private String tkFileList = "filelist";
	//file
	private String tkFile = "file";
	//version
	private String tkDM10 = "10.1";

	//messages
	private String tkMessage = "message";

	private String tkMovedFrom = "moved-from";

	/**
	 * Matched as children of a file-action element in the XML log; their text goes to
	 * setTipRevision, addLeafRevision and setCause on the FileToUpload being built.
	 */
	private String tkTipRev = "tip-item-spec";
	private String tkLeafRev = "leaf-item-spec";
	private String tkCause = "cause";

	/**
	 * Default constructor, makes sure the instance refers to a definition of the 
	 * command's attributes.
	 * 
	 * @exception AttrException
	*/
	public DownloadCmd() throws AttrException {
		// Registers every attribute that execute later reads through getAttrValue, so a name
		// missing here could not be set or validated by name.
		setAlias("WithBody.Download");

		// The static Class fields are filled lazily on first use through classForName and reused
		// by later constructions.
		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.filesToUpload",
				false,
				listClass == null ? (listClass = classForName("java.util.List")) : listClass));
		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.itemsToDownload",
				false,
				mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass));

		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.codePage",
				false,
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.Workset",
				false,
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.logFile",
				false,
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.directory",
				false,
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

		setAttrDef(new CmdArgDef(
			"-AdmAttrNames.wset_area_dir",
			false,
			stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
		// recursive defaults to true, so /NORECURSIVE is only emitted when a caller sets it to
		// false.
		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.recursive",
				false,
				new Boolean(true),
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
		// xml defaults to false, which selects the plain-text input file, the text log reader and
		// a String result in execute.
		setAttrDef(
			new CmdArgDef(
				"-AdmAttrNames.xml",
				false,
				new Boolean(false),
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
		setAttrDef(
			new CmdArgDef(
				"-CmdArguments.overwrite",
				false,
				new Boolean(false),
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));

		setAttrDef(
			new CmdArgDef("-CmdArguments.check", false, new Boolean(false), 
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));

		setAttrDef(
			new CmdArgDef("-CmdArguments.Baseline", false, 
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));

		setAttrDef(
			new CmdArgDef("-CmdArguments.touch", false, new Boolean(false),
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
				
		setAttrDef(
			new CmdArgDef("-CmdArguments.relativeLocation", false, 
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
				
		setAttrDef(
			new CmdArgDef("-CmdArguments.userFileExpand", false, new Boolean(false),
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
	}

	/**
	 * Runs the inherited checks first, then checks the types of the two collection arguments; null
	 * is accepted for both. For example, a filesToUpload list holding one FileToUpload and one
	 * String fails on the String. For itemsToDownload only the Map type is checked here, while
	 * writeItemMapToInputFile later casts its keys to String and its values to ItemFile.
	 */
	public void validateAttr(String name, AttrDef attrDef, Object attrValue)
		throws AttrException {
		super.validateAttr(name, attrDef, attrValue);
		if (name.equals("-CmdArguments.filesToUpload")) {
			//make sure list is a list of FileToUpload objects
			if (attrValue == null)
				return;
			if (!(attrValue instanceof List)) {
				throw new AttrException("Error: FILES_TO_UPLOAD needs to be a list.");
			}
			List lFiles = (List) attrValue;
			for (int i = 0; i < lFiles.size(); i++) {
				if (!(lFiles.get(i) instanceof FileToUpload)) {
					throw new AttrException(
						"Error: All entries in the argument list FILES_TO_UPLOAD have to be instances of FileToUpload");
				}
			}
		}
		if (name.equals("-CmdArguments.itemsToDownload")) {
			//make sure the value is a map
			if (attrValue == null)
				return;
			if (!(attrValue instanceof Map)) {
				throw new AttrException("Error: ITEMS_TO_DOWNLOAD needs to be a map.");
			}
		}
	}

	/**
	 * Validates the attributes, writes the input file, assembles _cmdStr, runs the command and
	 * reads the log. The result is a List of FileToUpload when xml is set, otherwise the log text.
	 * On a DimBaseCmdException the log is still read and its contents become the message of the
	 * rethrown exception.
	 */
	public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException {
		//validate attrs
		validateAllAttrs();

		//get attrs
		List lFilesToUpload = (List) getAttrValue("-CmdArguments.filesToUpload");
		Map lItemsToDownload = (Map) getAttrValue("-CmdArguments.itemsToDownload");
		String logfile = (String) getAttrValue("-CmdArguments.logFile");
		String codepage = (String) getAttrValue("-CmdArguments.codePage");
		String workset = (String) getAttrValue("-CmdArguments.Workset");
		String directory = (String) getAttrValue("-CmdArguments.directory");
		// An empty filelist means no input file was written, and the finally block skips deleting
		// it.
		String filelist = "";
		// Set only when this method creates the log path itself, so a caller-supplied logFile is
		// never deleted here.
		String ptempLogFile = null;
		String sResult = "";
		
		boolean recursive = ((Boolean) getAttrValue("-CmdArguments.recursive")).booleanValue();
		boolean xml = ((Boolean) getAttrValue("-AdmAttrNames.xml")).booleanValue();
		boolean overwrite = ((Boolean) getAttrValue("-CmdArguments.overwrite")).booleanValue();
		boolean check = ((Boolean) getAttrValue("-CmdArguments.check")).booleanValue();
		String worksetDirectory = (String) getAttrValue("-AdmAttrNames.wset_area_dir");
		String baseline = (String) getAttrValue("-CmdArguments.Baseline");
		boolean touch = ((Boolean) getAttrValue("-CmdArguments.touch")).booleanValue();
		String relativeLocation = (String) getAttrValue("-CmdArguments.relativeLocation");
		boolean expand = ((Boolean) getAttrValue("-CmdArguments.userFileExpand")).booleanValue();

		_cmdStr = "DOWNLOAD";

		//each file action read from the xml log
		List lFiles = new ArrayList();

		//write filelist to input file
		if (lFilesToUpload != null && lFilesToUpload.size() > 0) {
			// A non-empty filesToUpload takes precedence over itemsToDownload, so at most one of
			// /USER_FILELIST or /USER_ITEMLIST is appended. If both are empty or null, the command
			// gets no list qualifier.
			if (xml) {
				try {
					filelist = writeFilesToXml(lFilesToUpload);
				} catch (IOException ie) {
					throw new DimBaseCmdException("Error: Could not write xml input file (download).");
				}

			} else {
				try {
					filelist = writeFilesToInputFile(lFilesToUpload);
				} catch (IOException ie) {
					throw new DimBaseCmdException("Error: Could not write input file (download).");
				}
			}
			// For a written list the string becomes "DOWNLOAD /USER_FILELIST = " followed by the
			// escaped temp path, with later qualifiers appended after it.
			_cmdStr += " /USER_FILELIST = " + Encoding.escapeSpec(filelist);
		} else if (lItemsToDownload != null && lItemsToDownload.size() > 0) {
			//write item map to file

			try {
				filelist = writeItemMapToInputFile(lItemsToDownload);
			} catch (IOException ie) {
				throw new DimBaseCmdException("Error: Could not write input file (download).");
			}
			_cmdStr += " /USER_ITEMLIST = " + Encoding.escapeSpec(filelist);
		}

		if (workset != null && workset.length() > 0) {
			_cmdStr += " /WORKSET=" + Encoding.escapeSpec(workset);
		}

		if (baseline != null && baseline.length() > 0) {
			_cmdStr += " /BASELINE=" + Encoding.escapeSpec(baseline);
		}

		if (codepage != null && codepage.length() > 0) {
			_cmdStr += " /CODEPAGE=" + Encoding.escapeSpec(codepage);
		}
		if (directory != null && directory.length() > 0) {
			_cmdStr += " /USER_DIRECTORY=" + Encoding.escapeSpec(directory);
		}
		// wset_area_dir is sent as /DIRECTORY, while the directory argument is sent as
		// /USER_DIRECTORY.
		if (worksetDirectory != null && worksetDirectory.length() > 0) {
			_cmdStr += " /DIRECTORY=" + Encoding.escapeSpec(worksetDirectory);
		}
		if (!recursive) {
			_cmdStr += " /NORECURSIVE";
		}
		
		// One of the two touch qualifiers is always sent, whatever the attribute value.
		_cmdStr += touch ? " /TOUCH" : " /NOTOUCH";

		if (expand) {
			_cmdStr += " /EXPAND";
		}
		

		//create temp log file
		if (logfile == null || logfile.length() == 0) {
			try {
				// createTempFile reserves a unique name, and the file is deleted right away so
				// that only the path remains for the command to write its log to.
				File file = File.createTempFile("dlout", ".xml");
				ptempLogFile = file.getAbsolutePath();
				logfile = ptempLogFile;
				file.delete();
			} catch (IOException e) {
				throw new AdmException("Error: Cannot create temporary file for output (download)");
			}
		}

		// /LOGFILE is always present, because the result is read back from this file in both
		// branches below.
		_cmdStr += " /LOGFILE = " + Encoding.escapeSpec(logfile);

		if (xml) {
			_cmdStr += " /XML";
		}
		if (overwrite) {
			_cmdStr += " /OVERWRITE";
		}
		
		if (check) {
			_cmdStr += " /CONFLICT_CHECK";
		}
		
		if ((relativeLocation != null) && (relativeLocation.length() > 0)) {
			_cmdStr += " /RELATIVE_LOCATION=" + Encoding.escapeSpec(relativeLocation);
		}
		
		Object o = null;
		
		// The log is read whether or not the command succeeds, so results are available in both
		// cases.
		try {
			//exec command
			o = super.execute();

			try {
				if (xml) {
					ReadResultFromXml(logfile, lFiles);
				} else {
					sResult = ReadResultFromText(logfile);
				}
			} catch (IOException ie) {
				throw new DimBaseCmdException(xml
					? "Error: Could not open xml ouput file (download)."
					: "Error: Could not open ouput file (download).");
			}

		} catch (DimBaseCmdException e) {
			//get result from logfile and set it into the exception
			try {
				// On failure the same reader fills lFiles or sResult, so the rethrown exception
				// can carry the per-file outcome.
				if (xml) {
					ReadResultFromXml(logfile, lFiles);
				} else {
					sResult = ReadResultFromText(logfile);
				}

			} catch (IOException ie) {
				// If the log cannot be opened, the original failure message is kept and an extra
				// line is added to it.
				throw new DimBaseCmdException(
					e.getMessage() + (xml
						? "\nError: Could not open xml output file (download)."
						: "\nError: Could not open output file (download)."));
			}

			// In XML mode the exception message is the toString of the FileToUpload list gathered
			// so far.
			if (xml) {
				throw new DimBaseCmdException(lFiles.toString());
			} else {
				throw new DimBaseCmdException(sResult);
			}

		} finally {
			//delete temp spool files
			if (filelist != null && filelist.length() > 0) {
				// Runs on both success and exception, removing the spooled input file and any log
				// file this method created.
				File file = new File(filelist);
				file.delete();
			}
			if (ptempLogFile != null && ptempLogFile.length() > 0) {
				File file = new File(ptempLogFile);
				file.delete();
			}
		}

		// The return type follows the xml flag, so callers must cast according to the flag they
		// set.
		if (xml) {
			return lFiles;
		} else {
			return sResult;
		}
	}

	/**
	 * Writes a temp XML file of the form filelist, then version 10.1, then one file element per
	 * entry holding optional path, optional difftype and a metadata element, and returns its
	 * absolute path. Entries are cast to FileToUpload, which validateAttr has already enforced.
	 */
	private String writeFilesToXml(List files)
		throws AdmException, AttrException, AdmObjectException, IOException {

		String path = "";
		File file = File.createTempFile("dlin", ".xml");
		path = file.getAbsolutePath();

		Document dom = null;
		// get a factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			// using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// create an empty DOM document...
			dom = db.newDocument();

			// create the root element <filelist> ...
			Element filelist = dom.createElement(tkFileList);
			// add the root element to the document
			dom.appendChild(filelist);

			//create version number
			Element version = dom.createElement(tkVersion);
			filelist.appendChild(version);
			version.appendChild(dom.createTextNode(tkDM10));

			for (int i = 0; i < files.size(); i++) {

				FileToUpload fileToUpload = (FileToUpload) files.get(i);

				//create a file element
				Element xmlFile = dom.createElement(tkFile);
				filelist.appendChild(xmlFile);

				//add path to file element
				if (fileToUpload.getFileName().length() > 0) {
					// The path element is omitted when the file name is empty.
					Element elt = dom.createElement(tkPath);
					xmlFile.appendChild(elt);
					elt.appendChild(dom.createTextNode(fileToUpload.getFileName()));
				}

				// add diff-type
				if (fileToUpload.getDiffType() != -1) {
					// A diff type of -1 produces no difftype element; any other value is written
					// as its decimal text, for example 2 becomes "2".
					String sDiffType = new Integer(fileToUpload.getDiffType()).toString();
					Element diffType = dom.createElement(tkDiffType);
					xmlFile.appendChild(diffType);
					diffType.appendChild(dom.createTextNode(sDiffType));
				}

				//add metadata
				Element metadata = dom.createElement(tkMetaData);
				xmlFile.appendChild(metadata);

				//	construct metadata element
				ItemMetadata oMetaData = new ItemMetadata();
				// Each FileToUpload field is copied into an ItemMetadata, and MetadataXml.write
				// serialises it under the metadata element. processMetaData performs the reverse
				// step when reading the log.
				oMetaData.setVersion(fileToUpload.getVersion());
				oMetaData.setChecksum(fileToUpload.getCheckSum());
				oMetaData.setDiffType(fileToUpload.getDiffType());
				oMetaData.setExtracted(fileToUpload.getIsExtracted());
				oMetaData.setFetchSize(fileToUpload.getFetchSize());
				oMetaData.setFileVersion(fileToUpload.getFileVersion());
				oMetaData.setHeaderSubst(fileToUpload.getIsHeaderSubst());
				oMetaData.setItemSpec(fileToUpload.getItemSpec());
				oMetaData.setItemStatus(fileToUpload.getItemStatus());
				oMetaData.setItemUid(fileToUpload.getItemUid());
				// getModifiedTime is passed to the Date(long) constructor, so it is taken as
				// milliseconds since the epoch.
				oMetaData.setModTime(new Date(fileToUpload.getModifiedTime()));
				oMetaData.setMovedFrom(fileToUpload.getMovedFrom());

				MetadataXml.write(oMetaData, dom, metadata);

			}
		} catch (ParserConfigurationException pce) {
			throw new AdmException("Error: Constructing xml input file for download command.");
		}

		//write to output xml file
		try {
			// Get Transformer instance
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer;

			transformer = transformerFactory.newTransformer();

			Properties oFormat = new Properties();
			// Indented output only affects layout; the element structure is unchanged.
			oFormat.put(OutputKeys.INDENT,"yes");

			transformer.setOutputProperties(oFormat);
			DOMSource source = new DOMSource(dom);
			// Writes into the temp file created at the start, whose path is the return value.
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);

		} catch (TransformerConfigurationException tce) {
			throw new AdmException("Error: Writing xml input file for download command.");
		} catch (TransformerException te) {
			throw new AdmException("Error: Writing xml input file for download command.");
		}

		return path;
	}

	/**
	 * Parses the log into a DOM and turns each top-level file-action into one FileToUpload
	 * appended to lFiles, in document order. A parse failure, a null document or a missing root
	 * element is reported on System.err and leaves lFiles unchanged. A root not named log raises
	 * AdmException.
	 */
	private void ReadResultFromXml(String logfile, List lFiles) throws AdmException, IOException {

		FileInputStream instream = null;
		instream = new FileInputStream(logfile);

		Document root = null;

		// get a factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {

			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);

			// using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			root = db.parse(new InputSource(instream));

		} catch (Exception pce) {
			// Parse errors are printed rather than thrown, so root stays null and the method
			// returns early below.
			System.err.println("Error: parsing output XML file (download)");
			System.err.println(pce);
			pce.printStackTrace();
		} finally {
			// The input stream is closed whether or not parsing succeeded.
			instream.close();
		}

		if (root == null) {
			System.err.println("Error: Root document of output XML is null (download)");
			return;
		}
		//get log element
		Element log = root.getDocumentElement();

		if (log == null) {
			System.err.println("Error: There are no elements in the XML output file (download)");
			return;
		}

		//check root log element
		if (!log.getNodeName().equals("log")) {
			// Any root element other than log is rejected before its children are examined.
			throw new AdmException("Error: log Element in XML output file is missing (download)");
		}

		//navigate over log elts and process file actions
		NodeList children = log.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {

			Node child = children.item(i);

			if (child.getNodeName().equals(tkMessage)) {
				child.getFirstChild().getNodeValue();
			}

			if (child.getNodeName().equals(tkCommand)) {
				child.getFirstChild().getNodeValue();
			}

			// Only file-action children produce entries; whitespace text nodes are named #text and
			// match no branch.
			if (child.getNodeName().equals(tkFileAction)) {
				processFileAction(child, lFiles);
			}
		}
	}

	/**
	 * Builds one FileToUpload from the children of a file-action node, matching each child by
	 * element name and reading the value of its first child node as the text. command and
	 * leaf-item-spec values go through add methods, and the other recognised elements through
	 * setters.
	 */
	private void processFileAction(Node n, List lFiles) {
		NodeList files = n.getChildNodes();

		FileToUpload fileUp = new FileToUpload();
		for (int i = 0; i < files.getLength(); i++) {

			Node file = files.item(i);
			if (file.getNodeName().equals(tkPath)) {
				String value = file.getFirstChild().getNodeValue();
				//set name of file into the FileToUpload
				fileUp.setFileName(value);
			}
			if (file.getNodeName().equals(tkWsPath)) {
				String value = file.getFirstChild().getNodeValue();
				//set workset path of file into the FileToUpload
				fileUp.setWorksetPath(value);
			}
			if (file.getNodeName().equals(tkMessage)) {
				String value = file.getFirstChild().getNodeValue();
				//set message into the FileToUpload
				fileUp.setMessage(value);
			}
			if (file.getNodeName().equals(tkState)) {
				String value = file.getFirstChild().getNodeValue();
				//set state into the FileToUpload
				fileUp.setStatus(value);

			}

			if (file.getNodeName().equals(tkCommand)) {
				String value = file.getFirstChild().getNodeValue();
				//set command into the FileToUpload
				fileUp.addCommand(value);
			}
			if (file.getNodeName().equals(tkTipRev)) {
				String value = file.getFirstChild().getNodeValue();
				fileUp.setTipRevision(value);
			}
			if (file.getNodeName().equals(tkLeafRev)) {
				String value = file.getFirstChild().getNodeValue();
				fileUp.addLeafRevision(value);
			}
			if (file.getNodeName().equals(tkCause)) {
				String value = file.getFirstChild().getNodeValue();
				fileUp.setCause(value);
			}
			if (file.getNodeName().equals(tkItemSpec)) {
				String value = file.getFirstChild().getNodeValue();
				//set item spec into the FileToUpload
				fileUp.setItemSpec(value);
			}
			// The metadata child is handed whole to processMetaData rather than read as text.
			if (file.getNodeName().equals(tkMetaData)) {
				//process metadata, set into FileToUpload obj
				processMetaData(file, fileUp);

			}
		}
		// The object is appended even when no child element matched, so each file-action yields
		// exactly one list entry.
		lFiles.add(fileUp);

	}

	/**
	 * Reads an ItemMetadata with MetadataXml.read and copies it into the FileToUpload;
	 * getModTime().getTime() turns the Date back into milliseconds, mirroring the Date(long) used
	 * when writing.
	 */
	private void processMetaData(Node n, FileToUpload fileUp) {
		ItemMetadata metadata = MetadataXml.read(n);
		fileUp.setMetaData(
			metadata.getVersion(),
			metadata.getItemUid(),
			metadata.getItemSpec(),
			metadata.getFileVersion(),
			metadata.getChecksum(),
			metadata.getFetchSize(),
			metadata.getModTime().getTime(),
			metadata.isExtracted(),
			metadata.isHeaderSubst(),
			metadata.getItemStatus(),
			metadata.getMovedFrom());
	}

	/**
	 * Writes one file name per line in UTF-8 to a new dlin*.txt temp file and returns its absolute
	 * path. For example, entries "a.c" and "b.c" give two lines, "a.c" and "b.c".
	 */
	private String writeFilesToInputFile(List files)
		throws AdmException, AttrException, AdmObjectException, IOException {

		String path = "";

		File file = File.createTempFile("dlin", ".txt");
		path = file.getAbsolutePath();

		Writer writer = StringUtils.createUTF8EncodingWriter(new FileOutputStream(file));
		PrintWriter pw = new PrintWriter(writer);
		for (int i = 0; i < files.size(); i++) {
			FileToUpload fileToUpload = (FileToUpload) files.get(i);

			String fileName = fileToUpload.getFileName();
			pw.println(fileName);
		}
		// Closing the underlying writer flushes what the PrintWriter buffered into the file.
		writer.close();
		return path;
	}

	/**
	 * Writes one line per map entry in the form item spec, a tab, then the map key, for example
	 * "<spec>\tsrc/a.c" for key "src/a.c". Lines follow the map's own iteration order.
	 */
	private String writeItemMapToInputFile(Map mItemMap)
		throws IOException, AdmObjectException {
		String path = "";

		File file = File.createTempFile("dlin", ".txt");
		path = file.getAbsolutePath();

		Writer writer = StringUtils.createUTF8EncodingWriter(new FileOutputStream(file));
		PrintWriter pw = new PrintWriter(writer);

		boolean written = false;
		// If a cast or lookup fails partway through, written stays false, so the partial temp file
		// is deleted and the exception propagates.
		try {
			Iterator iter = mItemMap.keySet().iterator();
			while (iter.hasNext()) {
				String filePath = (String) iter.next();
				ItemFile itemFile = (ItemFile) mItemMap.get(filePath);
				pw.println(itemFile.getAdmSpec().getSpec() + "\t" + filePath);
			}
			written = true;
		} finally {
			writer.close();
			if (!written) {
				file.delete();
			}
		}
		return path;
	}

	/**
	 * Reads the log as UTF-8 lines and appends a newline after each one, so lines "a" and "b" give
	 * "a\nb\n", and an empty file gives "".
	 */
	private String ReadResultFromText(String logfile) throws AdmException, IOException {

		StringBuffer sb = new StringBuffer("");

		FileInputStream fis = new FileInputStream(logfile);
		BufferedReader br =
			new BufferedReader(StringUtils.createUTF8EncodingReader(fis));

		int i = 0;
		String data;
		try {
			while ((data = br.readLine()) != null) {
				sb.append(data).append("\n");
			}
		} finally {
			// Closing the reader also closes the wrapped FileInputStream, even if reading fails.
			br.close();
		}

		return sb.toString();
	}

	/**
	 * Cached Class objects used by the constructor's lazy lookups; classForName turns a
	 * ClassNotFoundException into a NoClassDefFoundError carrying the same message.
	 */
	static Class listClass;
	static Class mapClass;
	static Class stringClass;
	static Class booleanClass;
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
