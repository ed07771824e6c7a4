/*
 * Defines shared string constants, most of them lowercase hyphenated or camel-case keys, along
 * with a few dotted package prefixes and a short name prefix. It also defines two enums. Version
 * turns a configured version string into one of two supported values, falling back to 1.0 when the
 * string is missing or empty. EntityType lists two entity kinds. The class keeps no state and has
 * no methods of its own, so members can be read in any order.
 */
package com.me.itom.ndm.conf.xmlparser;

/**
 * Consists only of public static final String fields and nested enums, so every value is a
 * compile-time constant that other classes can use in switch cases and annotations.
 */
public class XMLConfigConstants
{
    public static final String DEVICES = "devices";
    public static final String DEVICE = "device";
    public static final String TYPE = "type";
    public static final String TEMPLATE = "template";
    public static final String NAME = "name";
    public static final String CHILD_TYPE = "child-type";
    public static final String CHILD_ASYNC = "child-async";
    public static final String MOHANDLER = "mohandler";
    public static final String PROTOCOLS = "protocols";
    public static final String PROTOCOL = "protocol";
    public static final String DEVICE_DESCRIPTION = "device-description";
    public static final String DATA_COLLECTOR_CLASS = "datacollector-class";
    /**
     * Unlike the keys around it, this value and the next are dotted package names rather than
     * single key words.
     */
    public static final String DATA_COLLECTOR_CLASS_FW_PACKAGE_PREFIX = "com.me.itom.ndm.eum.protocol";
    public static final String DATA_COLLECTOR_CLASS_PACKAGE_PREFIX = "com.me.itom.ndm.eum.datacollection.devicetype";
    public static final String DATA_COLLECTOR_XML = "datacollector-xml";
    /**
     * A short text prefix, not a package name.
     */
    public static final String DATA_COLLECTOR_XML_NAME_PREFIX = "dc-";
    public static final String DISCOVER_ASYNC = "discover-async";
    public static final String THREAD_POOL = "thread-pool";
    public static final String EXECUTOR_SERVICE = "executor-service";
    public static final String PROCESSOR_CLASS = "processor-class";
    public static final String REPORTING_DEVICE_TYPE = "reporting-device-type";
    public static final String DELETE_SCOPE = "delete-scope";
    public static final String PRESERVE_ON_PARENT_DELETE = "preserve-on-parent-delete";
    public static final String RETENTION_ON_REDISCOVERY = "retention-on-rediscovery";
    /**
     * Another dotted package name, shorter than the two data-collector prefixes above it.
     */
    public static final String PROCESSOR_CLASS_PACKAGE_PREFIX = "com.me.itom.ndm.conf";
    public static final String CONFIG_DATA = "config-data";
    public static final String TABLE_DEFINITION = "table-definition";
    public static final String REQUIRED = "required";
    public static final String COLUMN = "column";
    public static final String XML_NODE = "xml-node";
    public static final String XML_NAME = "xml-name";
    public static final String PRIMARY = "primary";
    public static final String UNIQUE_VALUE_GENERATION = "uniquevalue-generation";
    /**
     * Holds the four-letter text "null", not a Java null reference, so comparing it with equals
     * against a missing value gives false.
     */
    public static final String NULL = "null";
    public static final String DATA_TYPE = "data-type";
    public static final String DEFAULT_VALUE = "default-value";
    public static final String VALUE = "value";
    public static final String ADDITIONAL_CONFIG = "additional-config";
    public static final String PROPERTY = "property";
    public static final String CONFIGURATION = "configuration";
    public static final String DATA_PROCESSOR = "data-processor";
    public static final String POLLED_DATA = "polled-data";
    /**
     * Upper-case value, unlike the lowercase keys that surround it.
     */
    public static final String PD = "PD";
    public static final String AGENT = "agent";
    public static final String TIME_VAL = "timeval";
    public static final String POLICY_NAME = "policyname";
    public static final String GROUP_NAME = "groupname";
    public static final String PARENT_OBJ = "parentobj";
    public static final String REPORT_SERVER = "reportserver";
    public static final String RESPONSE_PROPAGATION = "response-propagation";
    public static final String DATA = "data";
    public static final String XML_KEY = "xml-key";
    public static final String PARAM_NAME = "param-name";
    public static final String UNIQUE = "unique";
    public static final String CONDITION = "condition";
    public static final String CRITERIA = "criteria";
    public static final String MONITOR = "monitor";
    public static final String PD_NAME = "pd-name";
    public static final String PRE_LOAD_DATA = "pre-loaddata";
    public static final String QUERY = "query";
    public static final String CACHE = "cache";
    public static final String CACHE_NAME = "cache-name";

    
    public static final String VERSION = "version";
    public static final String FIELD = "field";
    /**
     * Has the same text as NAME, so code comparing against either constant matches the same key.
     */
    public static final String FIELD_NAME = "name";
    public static final String DISPLAY_NAME = "displayname";
    public static final String COLUMN_TYPE = "column-type";
    public static final String IS_MO_PROPS = "ismoprops";
    public static final String IS_UNIQUE = "isUnique";
    public static final String IS_MANDATORY = "isMandatory";

    
    /**
     * Each constant carries the exact version text it accepts, and toType matches against that
     * text.
     */
    public enum Version {
        V1_0("1.0"), V2_0 ("2.0");
        
        /**
         * Final and set only by the constructor, so each constant's text stays fixed.
         */
        private final String version;
        
        private Version(String value) {
            version = value;
        }
        
        public String getVersion() {
            return version;
        }
        
        /**
         * Matches exactly and is case-sensitive: "2.0" gives V2_0, while "2" or " 2.0" throws
         * ConfParsingException.
         */
        public static Version toType(String value) throws ConfParsingException {
            // A missing or empty version defaults to the oldest format, so a caller never gets
            // null back.
            if(value==null || value.isEmpty()) {
                return V1_0;
            }
            // Scans constants in declaration order, and because every version text is distinct, at
            // most one can match.
            for(Version type : Version.values()) {
                if(type.version.equals(value)) {
                    return type;
                }
            }
            // The message quotes the rejected value so the bad setting can be found.
            throw new ConfParsingException("Unsupported version '" + value + "' configured");
        }
    }
    
    /**
     * Two kinds with no attached values; callers compare by identity or use name().
     */
    public enum EntityType {
        LOGICAL_ENTITY, CATEGORY
    }
}
