/*
 * Builds a lookup table from privilege name strings to numeric privilege codes, and exposes the
 * same names as string constants so callers can pass them as keys. The map is a public static
 * field filled once, during class initialization, by the only instance the class ever creates; the
 * constructor allocates it and then fills it. Lookups go through privilegesHashMap.get with one of
 * the constants, for example get(ITEM_BROWSE) yields the Integer 701. Reading the constants alone
 * does not load the map, because they are compile-time constants copied into the calling code.
 */
package solsario.adm.dimensions.cmds;

import java.util.HashMap;

/**
 * This class is a dictionary mapping privilege names to their numeric privilege codes.
 */
public class PrivilegesCommandConstants {
    /** Private constructor; builds the privilege map */
    private PrivilegesCommandConstants() {
          // The instance constructor writes a static field. This works because the static
          // initializer below is the only place an instance is created, so it runs once, when the
          // class is initialized. The allocation must come before populatePrivilegesHashMap, or
          // the first put would throw NullPointerException. Creating a second instance would
          // replace the shared map with a new, refilled one.
          privilegesHashMap = new HashMap();
          // After this call the map holds every name-to-code pair. The JVM finishes class
          // initialization before any other thread can use the class, so readers never see a
          // half-filled map.
          populatePrivilegesHashMap();
    }

    /**
     * Fills the map with one put per privilege, grouped by area and sorted by key name within each
     * group, not by code. The grouping and order only help readers: HashMap iteration order is
     * unspecified and does not follow insertion order. If a key were put twice, the later value
     * would silently replace the earlier one. Each key here appears once, and the codes are all
     * distinct, so a code can also be mapped back to a single name.
     */
    private void populatePrivilegesHashMap() {
    //	Administration
    privilegesHashMap.put("ADMIN_BRANCHMAN", new Integer(8));          // Branch Manager
    // Administration codes fall into three bands: 0 to 8, 100 to 108 for the create, delete and
    // update area privileges, and 200 to 214 for the rest. Every band is filled with no gaps.
    privilegesHashMap.put("ADMIN_BUILDMAN",  new Integer(200));        // Build Manager
    // 214 is the highest administration code, although the key sorts near the top of the list.
    privilegesHashMap.put("ADMIN_CHANGEMAN", new Integer(214));
    privilegesHashMap.put("ADMIN_CREATE_APP",            new Integer(2));     // Create Application
    privilegesHashMap.put("ADMIN_CREATE_DEPLOY_AREA",    new Integer(100));     // Create Deployment Area
    privilegesHashMap.put("ADMIN_CREATE_REF_AREA",        new Integer(103));     // Create Reference Area
    privilegesHashMap.put("ADMIN_CREATE_WORK_AREA",        new Integer(106));     // Create Work Area
    privilegesHashMap.put("ADMIN_CUSTDEFMAN",          new Integer(201));
    privilegesHashMap.put("ADMIN_DELETE_DEPLOY_AREA",    new Integer(101));     // Delete Deployment Area
    privilegesHashMap.put("ADMIN_DELETE_REF_AREA",        new Integer(104));     // Delete Reference Area
    privilegesHashMap.put("ADMIN_DELETE_WORK_AREA",        new Integer(107));     // Delete Work Area
    // The three email-notify keys take the consecutive codes 210, 211 and 212.
    privilegesHashMap.put("ADMIN_EMAILNOTIFY_SUBSCRIBE", new Integer(210));
    privilegesHashMap.put("ADMIN_EMAILNOTIFY_PRIVATE", new Integer(211));
    privilegesHashMap.put("ADMIN_EMAILNOTIFY_PUBLIC", new Integer(212));
    // This key breaks the alphabetical order of the list, which has no effect on lookups.
    privilegesHashMap.put("ADMIN_UI_PROFILES", new Integer(213));
    privilegesHashMap.put("ADMIN_FORMATMAN", new Integer(4));       // Format Manager
    privilegesHashMap.put("ADMIN_ITEMRELSMAN",          new Integer(207));
    privilegesHashMap.put("ADMIN_LIFECYCLEMAN", new Integer(5));       // Lifecycle Manager
    privilegesHashMap.put("ADMIN_MOVER_DEPLOY",    new Integer(202));
    privilegesHashMap.put("ADMIN_NETWORK",    new Integer(203));     // Configure Network
    // The code 0 below, for ADMIN_USERMAN, is a real value. To detect an unknown name, check the
    // result of get for null (HashMap's result for a missing key), never for 0.
    privilegesHashMap.put("ADMIN_PRIVILEGEMAN",        new Integer(1));			// Privilege Manager
    privilegesHashMap.put("ADMIN_PUBLICQUERIES",        new Integer(208));     // Public Queries
    privilegesHashMap.put("ADMIN_PUBLISHPREFS",        new Integer(209));
    privilegesHashMap.put("ADMIN_REPL",    new Integer(204));     // Replication Manager
    privilegesHashMap.put("ADMIN_REPORTMAN", new Integer(205));       // Reports Manager
    privilegesHashMap.put("ADMIN_ROLEMAN", new Integer(6));          // Roles Manager
    privilegesHashMap.put("ADMIN_RUN_REPORT", new Integer(206));
    privilegesHashMap.put("ADMIN_TEMPLATEMAN", new Integer(3));      // Template Manager
    privilegesHashMap.put("ADMIN_UPDATE_DEPLOY_AREA",    new Integer(102));     // Update Deployment Area
    privilegesHashMap.put("ADMIN_UPDATE_REF_AREA",        new Integer(105));     // Update Reference Area
    privilegesHashMap.put("ADMIN_UPDATE_WORK_AREA",        new Integer(108));     // Update Work Area
    privilegesHashMap.put("ADMIN_UPLOADMAN",            new Integer(7));         	// Upload Manager
    privilegesHashMap.put("ADMIN_USERMAN",                new Integer(0));         	// User Manager
    // Applications
    privilegesHashMap.put("APP_DELETE",        new Integer(300));        // Delete Application
    // Application codes run from 300 to 314. One of them, 304, belongs to PROJECT_CREATE in the
    // Projects group, so 300 to 314 is filled only once both groups are counted.
    privilegesHashMap.put("APP_LIBRARYMAN",    new Integer(303));        // Library Manager
    // This key starts with PRODUCT_ although it sits in the application band at 305. Lookups must
    // use the exact string, so passing an APP_ variant would return null.
    privilegesHashMap.put("PRODUCT_OBJTYPEMAN",        new Integer(305));        // Object Type Manager
    privilegesHashMap.put("APP_OVERRIDE_PROCESS_CHECK", new Integer(310));
    privilegesHashMap.put("APP_PROJECTUPLOADMAN",      new Integer(313));    // Project Upload Manager
    privilegesHashMap.put("APP_RENAME",        new Integer(302));        // Rename Application
    privilegesHashMap.put("APP_REQUIREMENTMAN", new Integer(314));
    privilegesHashMap.put("APP_ROLE_ASSIGN",    new Integer(306));
    privilegesHashMap.put("APP_RUN_MOVER_DEPLOY", new Integer(308));
    privilegesHashMap.put("APP_RUN_REFRESH_INBOXES", new Integer(307));
    privilegesHashMap.put("APP_RUN_REPORT",        new Integer(309));
    privilegesHashMap.put("APP_UPDATE",        new Integer(301));           // Update Application
    // Another PRODUCT_-prefixed key in the application band, at code 311.
    privilegesHashMap.put("PRODUCT_VALIDSETMAN",        new Integer(311));        // Valid Set Manager
    privilegesHashMap.put("APP_VIEW_USERS_PRIVS",  new Integer(312));
    // Baselines
    privilegesHashMap.put("BASELINE_ACTION_ANYSTATE",   new Integer(804));     // Perform Any Action
    // Baseline codes fill 800 to 812 with no gaps. The any-state and next-state action pair is 804
    // and 805.
    privilegesHashMap.put("BASELINE_ACTION_NEXTSTATE",   new Integer(805));    // Perform Next Action
    privilegesHashMap.put("BASELINE_BUILD",        new Integer(812));
    privilegesHashMap.put("BASELINE_CREATE",    new Integer(800));        // Create
    privilegesHashMap.put("BASELINE_CREATE_ARCHIVE",    new Integer(806));// Archive
    privilegesHashMap.put("BASELINE_DELETE",    new Integer(801));        // Delete
    privilegesHashMap.put("BASELINE_DELETE_ARCHIVE",    new Integer(807));    // Delete Archived Baseline
    // The deploy pair is 810 for any stage and 811 for the next stage, matching the
    // ANYSTAGE/NEXTSTAGE naming used in the item and request groups.
    privilegesHashMap.put("BASELINE_DEPLOY_ANYSTAGE",   new Integer(810));     // Deploy to Any Stage
    privilegesHashMap.put("BASELINE_DEPLOY_NEXTSTAGE", new Integer(811));
    privilegesHashMap.put("BASELINE_RENAME",   new Integer(803));        // Rename
    privilegesHashMap.put("BASELINE_TRANSFER_IN",    new Integer(808));   // Transfer In
    privilegesHashMap.put("BASELINE_TRANSFER_OUT",    new Integer(809)); // Transfer Out
    privilegesHashMap.put("BASELINE_UPDATE",    new Integer(802));          // Update
    // Components
    privilegesHashMap.put("COMP_CREATE",    new Integer(500));          // Create
    // Component codes fill 500 to 505.
    privilegesHashMap.put("COMP_DELETE",    new Integer(501));          // Delete
    privilegesHashMap.put("COMP_RELATE_TO_COMP",    new Integer(503));  // Relate to Component
    privilegesHashMap.put("COMP_RENAME",    new Integer(504));          // Rename
    privilegesHashMap.put("COMP_SUSPEND", new Integer(505));          // Suspend
    privilegesHashMap.put("COMP_UPDATE",    new Integer(502));          // Update
    // Items
    privilegesHashMap.put("ITEM_ACTION_ANYSTATE", new Integer(708));
    privilegesHashMap.put("ITEM_ACTION_NEXTSTATE",    new Integer(709));
    privilegesHashMap.put("ITEM_ARCHIVE", new Integer(713));
    privilegesHashMap.put("ITEM_BROWSE", new Integer(701));
    privilegesHashMap.put("ITEM_CREATE",    new Integer(700));          // Create
    privilegesHashMap.put("ITEM_DELEGATE",    new Integer(704));        // Delegate
    privilegesHashMap.put("ITEM_DELETE",    new Integer(702));          // Delete
    privilegesHashMap.put("ITEM_DEPLOY_ANYSTAGE", new Integer(714));
    privilegesHashMap.put("ITEM_DEPLOY_NEXTSTAGE",    new Integer(715));
    privilegesHashMap.put("ITEM_MOVE_COMP",    new Integer(705));       // Move to Component
    privilegesHashMap.put("ITEM_RELATE_COMP",    new Integer(711));     // Relate Component
    privilegesHashMap.put("ITEM_RELATE_ITEM",    new Integer(710));     // Relate Items
    privilegesHashMap.put("ITEM_RENAME",    new Integer(707));          // Rename
    privilegesHashMap.put("ITEM_SUSPEND", new Integer(706));
    privilegesHashMap.put("ITEM_UPDATE",    new Integer(703));          // Update
    privilegesHashMap.put("ITEM_UPDATECONTENT",    new Integer(712)); // Update Content
    // Projects
    privilegesHashMap.put("PROJECT_ACTION_ANYSTATE", new Integer(403));
    // Project codes run from 400 to 421, with 402 and 419 unused. PROJECT_CREATE, further down, is
    // the exception at 304.
    privilegesHashMap.put("PROJECT_ACTION_NEXTSTATE",    new Integer(404));
    privilegesHashMap.put("PROJECT_ADDFILE", new Integer(409));
    privilegesHashMap.put("PROJECT_ASSIGN_DEPLAREA",    new Integer(401));    // Assign Deployment Area
    privilegesHashMap.put("PROJECT_ASSIGN_REFAREA",        new Integer(400));    // Assign Reference Area
    privilegesHashMap.put("PROJECT_AUDIT",    new Integer(417));
    privilegesHashMap.put("PROJECT_BUILD",    new Integer(416));
    privilegesHashMap.put("PROJECT_BYPASSLOCKED",        new Integer(407));         // Bypass Locked Objects
    // 304 lies in the application band rather than the 400s. A range check on codes, such as 400
    // to 499 meaning a project privilege, would miss this key.
    privilegesHashMap.put("PROJECT_CREATE",    new Integer(304));         // Create Project
    privilegesHashMap.put("PROJECT_CREATE_DIR",    new Integer(412));     // Create Directory
    privilegesHashMap.put("PROJECT_DELETE",    new Integer(405));          // Delete Project
    privilegesHashMap.put("PROJECT_DELETE_DIR",   new Integer(413));
    privilegesHashMap.put("PROJECT_LOCK",    new Integer(406));            // Lock/Unlock
    privilegesHashMap.put("PROJECT_POPULATEAREAS",        new Integer(418));// Populate Areas
    privilegesHashMap.put("PROJECT_REMOVEFILE", new Integer(410));
    privilegesHashMap.put("PROJECT_RENAME",    new Integer(408));          // Rename
    privilegesHashMap.put("PROJECT_RENAME_DIR", new Integer(414));
    privilegesHashMap.put("PROJECT_RENAME_FILE", new Integer(411));
    privilegesHashMap.put("PROJECT_UPDATE",    new Integer(415));
    // These two deploy keys are listed out of alphabetical order and use 420 and 421, the top of
    // the project band. Unlike the other groups, the NEXTSTAGE key here has the lower code.
    privilegesHashMap.put("PROJECT_DEPLOY_BASELINE_NEXTSTAGE",    new Integer(420));
    privilegesHashMap.put("PROJECT_DEPLOY_BASELINE_ANYSTAGE",    new Integer(421));
    // Releases
    privilegesHashMap.put("RELEASE_CREATE",    new Integer(900));          // Create
    // Release codes are 900 to 902.
    privilegesHashMap.put("RELEASE_DELETE",    new Integer(901));          // Delete
    privilegesHashMap.put("RELEASE_FORWARD_CUSTOMER",   new Integer(902));    // Forward to Customer
    // Requests
    privilegesHashMap.put("REQUEST_ACTION_ANYSTATE",    new Integer(607));    // Perform Any Action
    privilegesHashMap.put("REQUEST_ACTION_NEXTSTATE",    new Integer(608));   // Perform Next Action
    privilegesHashMap.put("REQUEST_BROWSE",    new Integer(602));
    privilegesHashMap.put("REQUEST_CREATE",       new Integer(600));           // Create
    privilegesHashMap.put("REQUEST_DELEGATE",    new Integer(606));
    privilegesHashMap.put("REQUEST_DELETE",    new Integer(603));
    privilegesHashMap.put("REQUEST_DEPLOY_ANYSTAGE",    new Integer(616));
    privilegesHashMap.put("REQUEST_DEPLOY_NEXTSTAGE",    new Integer(617));
    privilegesHashMap.put("REQUEST_DETAILDESC",    new Integer(609));     // Edit Detailed Description
    privilegesHashMap.put("REQUEST_MOVE",       new Integer(610));           // Move
    privilegesHashMap.put("REQUEST_PRIME", 			new Integer(601));          // Prime
    privilegesHashMap.put("REQUEST_RELATE_BASELINE",    new Integer(615));    // Relate to Baseline
    privilegesHashMap.put("REQUEST_RELATE_COMP",    new Integer(613));    // Relate to Component
    privilegesHashMap.put("REQUEST_RELATE_ITEM",    new Integer(614));    // Relate to Item
    privilegesHashMap.put("REQUEST_RELATE_PROJECT", new Integer(618));
    privilegesHashMap.put("REQUEST_RELATE_REQUEST",    new Integer(612)); // Relate to Request
    // The key is spelled RREPLIC, and callers must pass that exact string for the lookup to find
    // it.
    privilegesHashMap.put("REQUEST_RREPLIC_OPS",    new Integer(611));   // Remote Replication
    privilegesHashMap.put("REQUEST_UPDATE",    new Integer(604));         // Update
    privilegesHashMap.put("REQUEST_UPDATE_ATTACH",    new Integer(605));  // Update Attachments
    }

    /**
     * Each constant's value is its own name, spelled exactly as the matching map key, so a
     * constant can be passed straight to privilegesHashMap.get. Because these are static final
     * Strings set to literals, they are compile-time constants copied into the calling classes.
     * Using one does not trigger initialization of this class or build the map.
     */
    public static final String ADMIN_BRANCHMAN = "ADMIN_BRANCHMAN";  // Branch Manager
    public static final String ADMIN_BUILDMAN = "ADMIN_BUILDMAN";  // Build Manager
    public static final String ADMIN_CHANGEMAN = "ADMIN_CHANGEMAN";
    public static final String ADMIN_CREATE_APP = "ADMIN_CREATE_APP";  // Create Application
    public static final String ADMIN_CREATE_DEPLOY_AREA = "ADMIN_CREATE_DEPLOY_AREA";  // Create Deployment Areas
    public static final String ADMIN_CREATE_REF_AREA = "ADMIN_CREATE_REF_AREA";  // Create Reference  Areas
    public static final String ADMIN_CREATE_WORK_AREA = "ADMIN_CREATE_WORK_AREA";  // Create Work Areas
    public static final String ADMIN_CUSTDEFMAN = "ADMIN_CUSTDEFMAN";
    public static final String ADMIN_DELETE_DEPLOY_AREA = "ADMIN_DELETE_DEPLOY_AREA"; // Delete Deployment Areas
    public static final String ADMIN_DELETE_REF_AREA = "ADMIN_DELETE_REF_AREA"; // Delete Reference  Areas
    public static final String ADMIN_DELETE_WORK_AREA = "ADMIN_DELETE_WORK_AREA"; // Delete Work  Areas
    public static final String ADMIN_EMAILNOTIFY_SUBSCRIBE = "ADMIN_EMAILNOTIFY_SUBSCRIBE";
    public static final String ADMIN_EMAILNOTIFY_PRIVATE = "ADMIN_EMAILNOTIFY_PRIVATE";
    public static final String ADMIN_EMAILNOTIFY_PUBLIC = "ADMIN_EMAILNOTIFY_PUBLIC";
    public static final String ADMIN_UI_PROFILES = "ADMIN_UI_PROFILES";
    public static final String ADMIN_FORMATMAN = "ADMIN_FORMATMAN";  // Format Manager
    public static final String ADMIN_ITEMRELSMAN = "ADMIN_ITEMRELSMAN";
    public static final String ADMIN_LIFECYCLEMAN = "ADMIN_LIFECYCLEMAN";  // Lifecycle Manager
    public static final String ADMIN_MOVER_DEPLOY = "ADMIN_MOVER_DEPLOY";
    /**
     * Maps to 203 in the table above.
     */
    public static final String ADMIN_NETWORK = "ADMIN_NETWORK"; 				//Configure Network
    public static final String ADMIN_PRIVILEGEMAN = "ADMIN_PRIVILEGEMAN";	// Privilege Manager
    public static final String ADMIN_PUBLICQUERIES = "ADMIN_PUBLICQUERIES";  // Public Queries
    public static final String ADMIN_PUBLISHPREFS = "ADMIN_PUBLISHPREFS";
    /**
     * Maps to 204 in the table above.
     */
    public static final String ADMIN_REPL  = "ADMIN_REPL"; // Replication
    public static final String ADMIN_REPORTMAN = "ADMIN_REPORTMAN";  // Reports Manager
    public static final String ADMIN_ROLEMAN = "ADMIN_ROLEMAN";  // Roles Manager
    public static final String ADMIN_RUN_REPORT = "ADMIN_RUN_REPORT";
    public static final String ADMIN_TEMPLATEMAN = "ADMIN_TEMPLATEMAN";  // Template Manager
    public static final String ADMIN_UPDATE_DEPLOY_AREA = "ADMIN_UPDATE_DEPLOY_AREA"; // Update Deployment Areas
    public static final String ADMIN_UPDATE_REF_AREA = "ADMIN_UPDATE_REF_AREA"; // Update Reference  Areas
    public static final String ADMIN_UPDATE_WORK_AREA = "ADMIN_UPDATE_WORK_AREA"; // Update Work  Areas
    public static final String ADMIN_UPLOADMAN = "ADMIN_UPLOADMAN";  // Upload Manager
    /**
     * Maps to code 0. A caller testing the looked-up Integer for zero cannot tell this privilege
     * apart from a missing one.
     */
    public static final String ADMIN_USERMAN = "ADMIN_USERMAN";  // User Manager
    // Applications
    public static final String APP_DELETE = "APP_DELETE";  // Delete Application
    public static final String APP_LIBRARYMAN = "APP_LIBRARYMAN";  // Library Manager
    /**
     * The value keeps the PRODUCT_ prefix to match the map key for code 305.
     */
    public static final String PRODUCT_OBJTYPEMAN = "PRODUCT_OBJTYPEMAN";  // Object Type Manager
    public static final String APP_OVERRIDE_PROCESS_CHECK = "APP_OVERRIDE_PROCESS_CHECK";
    public static final String APP_PROJECTUPLOADMAN = "APP_PROJECTUPLOADMAN";  // Project Upload Manager
    public static final String APP_RENAME = "APP_RENAME";  // Rename Application
    public static final String APP_REQUIREMENTMAN = "APP_REQUIREMENTMAN";
    public static final String APP_ROLE_ASSIGN = "APP_ROLE_ASSIGN";
    public static final String APP_RUN_MOVER_DEPLOY = "APP_RUN_MOVER_DEPLOY";
    public static final String APP_RUN_REFRESH_INBOXES = "APP_RUN_REFRESH_INBOXES";
    public static final String APP_RUN_REPORT = "APP_RUN_REPORT";
    public static final String APP_UPDATE = "APP_UPDATE";  // Update Application
    /**
     * Also PRODUCT_-prefixed, matching the key for code 311.
     */
    public static final String PRODUCT_VALIDSETMAN = "PRODUCT_VALIDSETMAN";  // Valid Set Manager
    /**
     * Maps to 312, the last entry in the application group of the map.
     */
    public static final String APP_VIEW_USERS_PRIVS = "APP_VIEW_USERS_PRIVS";      // view privileges
    // Baselines
    public static final String BASELINE_ACTION_ANYSTATE = "BASELINE_ACTION_ANYSTATE";  // Perform Any Action
    public static final String BASELINE_ACTION_NEXTSTATE = "BASELINE_ACTION_NEXTSTATE";  // Perform Next Action
    public static final String BASELINE_BUILD = "BASELINE_BUILD";
    public static final String BASELINE_CREATE = "BASELINE_CREATE";  // Create
    public static final String BASELINE_CREATE_ARCHIVE = "BASELINE_CREATE_ARCHIVE";  // Archive
    public static final String BASELINE_DELETE = "BASELINE_DELETE";  // Delete
    /**
     * Maps to 807.
     */
    public static final String BASELINE_DELETE_ARCHIVE= "BASELINE_DELETE_ARCHIVE"; // Delete Archived Baseline
    public static final String BASELINE_DEPLOY_ANYSTAGE = "BASELINE_DEPLOY_ANYSTAGE";
    public static final String BASELINE_DEPLOY_NEXTSTAGE = "BASELINE_DEPLOY_NEXTSTAGE";
    public static final String BASELINE_RENAME = "BASELINE_RENAME";  // Rename
    public static final String BASELINE_TRANSFER_IN = "BASELINE_TRANSFER_IN"; // Transfer In
    public static final String BASELINE_TRANSFER_OUT = "BASELINE_TRANSFER_OUT";// Transfer Out
    public static final String BASELINE_UPDATE = "BASELINE_UPDATE";  // Update
    // Components
    public static final String COMP_CREATE = "COMP_CREATE";  // Create
    public static final String COMP_DELETE = "COMP_DELETE";  // Delete
    public static final String COMP_RELATE_TO_COMP = "COMP_RELATE_TO_COMP";  // Relate to Component
    public static final String COMP_RENAME = "COMP_RENAME";  // Rename
    public static final String COMP_SUSPEND = "COMP_SUSPEND";
    public static final String COMP_UPDATE = "COMP_UPDATE";  // Update
    // Items
    public static final String ITEM_ACTION_ANYSTATE = "ITEM_ACTION_ANYSTATE";
    public static final String ITEM_ACTION_NEXTSTATE = "ITEM_ACTION_NEXTSTATE";
    public static final String ITEM_ARCHIVE = "ITEM_ARCHIVE";
    public static final String ITEM_BROWSE = "ITEM_BROWSE";
    public static final String ITEM_CREATE = "ITEM_CREATE";  // Create
    public static final String ITEM_DELEGATE = "ITEM_DELEGATE";  // Delegate
    public static final String ITEM_DELETE = "ITEM_DELETE";  // Delete
    public static final String ITEM_DEPLOY_ANYSTAGE = "ITEM_DEPLOY_ANYSTAGE";
    public static final String ITEM_DEPLOY_NEXTSTAGE = "ITEM_DEPLOY_NEXTSTAGE";
    public static final String ITEM_MOVE_COMP = "ITEM_MOVE_COMP";  // Move to Component
    public static final String ITEM_RELATE_COMP = "ITEM_RELATE_COMP";  // Relate to COMP
    public static final String ITEM_RELATE_ITEM = "ITEM_RELATE_ITEM";  // Relate to Items
    public static final String ITEM_RENAME = "ITEM_RENAME";  // Rename
    public static final String ITEM_SUSPEND = "ITEM_SUSPEND";
    public static final String ITEM_UPDATE = "ITEM_UPDATE";  // Update
    public static final String ITEM_UPDATECONTENT = "ITEM_UPDATECONTENT";  // Update Content
    // Projects
    public static final String PROJECT_ACTION_ANYSTATE = "PROJECT_ACTION_ANYSTATE";
    public static final String PROJECT_ACTION_NEXTSTATE = "PROJECT_ACTION_NEXTSTATE";
    public static final String PROJECT_ADDFILE  = "PROJECT_ADDFILE";
    public static final String PROJECT_ASSIGN_DEPLAREA = "PROJECT_ASSIGN_DEPLAREA"; // Assign Deployment Areas
    public static final String PROJECT_ASSIGN_REFAREA = "PROJECT_ASSIGN_REFAREA"; // Assign Reference  Areas
    public static final String PROJECT_AUDIT = "PROJECT_AUDIT";
    public static final String PROJECT_BUILD = "PROJECT_BUILD";
    public static final String PROJECT_BYPASSLOCKED = "PROJECT_BYPASSLOCKED";  // Bypass Locked Objects
    /**
     * Maps to 304, the only project code outside the 400 band.
     */
    public static final String PROJECT_CREATE = "PROJECT_CREATE";  // Create Project
    public static final String PROJECT_CREATE_DIR = "PROJECT_CREATE_DIR";  // Create Directory
    public static final String PROJECT_DELETE = "PROJECT_DELETE";  // Delete Project
    public static final String PROJECT_DELETE_DIR = "PROJECT_DELETE_DIR";  // Delete Directory
    public static final String PROJECT_LOCK = "PROJECT_LOCK";  // Lock/Unlock
    public static final String PROJECT_POPULATEAREAS = "PROJECT_POPULATEAREAS";// Populate Areas
    public static final String PROJECT_REMOVEFILE = "PROJECT_REMOVEFILE";
    public static final String PROJECT_RENAME = "PROJECT_RENAME";  // Rename
    public static final String PROJECT_RENAME_DIR = "PROJECT_RENAME_DIR";
    public static final String PROJECT_RENAME_FILE = "PROJECT_RENAME_FILE";
    public static final String PROJECT_UPDATE = "PROJECT_UPDATE";  // Update
    /**
     * Maps to 420. The ANYSTAGE constant on the next line maps to 421.
     */
    public static final String PROJECT_DEPLOY_BASELINE_NEXTSTAGE = "PROJECT_DEPLOY_BASELINE_NEXTSTAGE";
    public static final String PROJECT_DEPLOY_BASELINE_ANYSTAGE = "PROJECT_DEPLOY_BASELINE_ANYSTAGE";
    // Releases
    public static final String RELEASE_CREATE = "RELEASE_CREATE";  // Create
    public static final String RELEASE_DELETE = "RELEASE_DELETE";  // Delete
    /**
     * Maps to 902, the highest release code.
     */
    public static final String RELEASE_FORWARD_CUSTOMER = "RELEASE_FORWARD_CUSTOMER";
    // Requests
    public static final String REQUEST_ACTION_ANYSTATE = "REQUEST_ACTION_ANYSTATE";  // Perform Any Action
    public static final String REQUEST_ACTION_NEXTSTATE = "REQUEST_ACTION_NEXTSTATE";  // Perform Next Action
    public static final String REQUEST_BROWSE = "REQUEST_BROWSE";
    public static final String REQUEST_CREATE = "REQUEST_CREATE";  // Create
    public static final String REQUEST_DELEGATE = "REQUEST_DELEGATE";
    public static final String REQUEST_DELETE = "REQUEST_DELETE";
    public static final String REQUEST_DEPLOY_ANYSTAGE = "REQUEST_DEPLOY_ANYSTAGE";
    public static final String REQUEST_DEPLOY_NEXTSTAGE = "REQUEST_DEPLOY_NEXTSTAGE";
    public static final String REQUEST_DETAILDESC = "REQUEST_DETAILDESC";  // Edit Detailed Description
    public static final String REQUEST_MOVE = "REQUEST_MOVE";  // Move
    public static final String REQUEST_PRIME =  "REQUEST_PRIME";  // Prime
    public static final String REQUEST_RELATE_BASELINE = "REQUEST_RELATE_BASELINE";  // Relate to Baseline
    public static final String REQUEST_RELATE_COMP = "REQUEST_RELATE_COMP";  // Relate to Component
    public static final String REQUEST_RELATE_ITEM = "REQUEST_RELATE_ITEM";  // Relate to Items
    public static final String REQUEST_RELATE_PROJECT = "REQUEST_RELATE_PROJECT";
    public static final String REQUEST_RELATE_REQUEST = "REQUEST_RELATE_REQUEST";  // Relate to Requests
    /**
     * Same spelling as the map key, which maps to 611.
     */
    public static final String REQUEST_RREPLIC_OPS = "REQUEST_RREPLIC_OPS"; // Remote Replication
    public static final String REQUEST_UPDATE = "REQUEST_UPDATE";  // Update
    /**
     * Maps to 605, the last request entry in the map, so every constant in this class has a
     * matching key there.
     */
    public static final String REQUEST_UPDATE_ATTACH = "REQUEST_UPDATE_ATTACH";  // Update Attachments

    // Created at class load so that privilegesHashMap is populated
    private static PrivilegesCommandConstants commandConstants = new PrivilegesCommandConstants();
    /**
     * Static initializers run in textual order, so the commandConstants initializer above runs
     * first and assigns this field through the constructor. This declaration has no initializer of
     * its own, so nothing runs afterward to overwrite the filled map. Adding one, even "= null",
     * would discard the map. Since the field is public and not final, any reassignment or put made
     * elsewhere changes what every reader sees. The map is a raw HashMap, so values come back as
     * Object and need a cast to Integer.
     */
    public static HashMap privilegesHashMap;
}
