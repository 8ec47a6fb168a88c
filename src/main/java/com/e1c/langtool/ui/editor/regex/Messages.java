/*
 * Localized labels, tooltips, titles and validation messages of the regular expression editor,
 * loaded from this package's messages bundle. Each public static field is bound to the bundle key
 * with the same name. The fields cover the test source and result areas, the pattern and
 * translation template inputs, the model and interface usage check boxes, and the group table with
 * its add, remove and reorder actions. They also cover the texts for an empty test string, an
 * empty expression, a test string that doesn't match and an editor that can't be initialized.
 */
package com.e1c.langtool.ui.editor.regex;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.editor.regex.messages"; //$NON-NLS-1$

	public static String RegExEditor_Test_source;
	public static String RegExEditor_Test_source_string;
	public static String RegExEditor_Test_string_translation_result;
	public static String RegExEditor_Regular_expression;
	public static String RegExEditor_Use_Regular_expression_for;
	public static String RegExEditor_If_checked_regular_expression_available_for_model_features;
	public static String RegExEditor_If_checked_regular_expression_available_for_interface_features;
	public static String RegExEditor_Translation_template;
	public static String RegExEditor_Get_Regular_expression_groups_form_dictionary;
	public static String RegExEditor_Group;
	public static String RegExEditor_Add_all_or_selected_RegEx_groups_to_translation_template;
	public static String RegExEditor_Editor_could_not_be_initialized;
	public static String RegExEditor_Add;
	public static String RegExEditor_Remove;
	public static String RegExEditor_Up;
	public static String RegExEditor_Down;
	public static String RegExEditor_Description;
	public static String RegExEditor_RegEx;
	public static String RegExEditor_Translation;
	public static String RegExEditor_Not_found;
	public static String RegExEditor_Selected_language;
	public static String RegExEditor_Interface_strings;
	public static String RegExEditor_Model_strings;
	public static String RegExEditor_Reg_ex;
	public static String RegExEditor_File_comment;
	public static String RegExEditor_Model_title;
	public static String RegExEditor_Interface_title;
	public static String RegExEditor_Test_string_cannot_be_empty;
	public static String RegExEditor_Regular_expression_cannot_be_empty;
	public static String RegExEditor_Test_string_is_not_valid_for_expression;

	static {
		// Runs once, when any field is first accessed, so every field is filled before its first
		// read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
