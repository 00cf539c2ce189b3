package com.taltenor.cons;

/**
 * This class defines the docbase type and attribute names used by packager,
 * so that they are traced on one place.
 */
public class T65EAttributes
{

	// Types
	public static String TYPE_APPLICATION = "dm_application";
	public static String TYPE_MODULE = "dmc_module";
	public static String TYPE_JAR = "dmc_jar";
	public static String TYPE_JAVA_LIB = "dmc_java_library";
	public static String TYPE_APP_REF = "dm_app_ref";
	/**
	 * Type of the WAR document fetched by T65EDownloadWar.
	 */
	public static String TYPE_DOCUMENT = "dm_document";

	// Attributes
	public static String ATTR_R_OBJECT_ID = "r_object_id";
	public static String ATTR_OBJECT_NAME = "object_name";
	public static String ATTR_R_ASPECT_NAME = "r_aspect_name";
	/**
	 * On a reference: the id of the module or library it refers to.
	 */
	public static String ATTR_APP_OBJ_ID = "app_obj_id";
	/**
	 * On an application: the repeating list of its module and library ids.
	 */
	public static String ATTR_APPLICATION_OBJECT_ID = "application_object_id";
	public static String ATTR_PRIMARY_CLASS = "primary_class";
	public static String ATTR_MODULE_TYPE = "module_type";
	public static String ATTR_TECHNOLOGY = "technology";
	public static String ATTR_BOF_VERSION = "bof_version";
	public static String ATTR_JAR_TYPE = "jar_type";
}
