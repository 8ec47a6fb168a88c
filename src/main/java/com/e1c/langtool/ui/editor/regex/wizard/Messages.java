/*
 * Holds the localized texts for the Smart RegEx new-file wizard and its page as public static
 * String fields. Eclipse NLS fills them once from the messages bundle when the class is first
 * loaded, and callers then read the fields directly. At least one of them, the
 * project-not-accessible text, is used as a MessageFormat pattern with one argument.
 */
package com.e1c.langtool.ui.editor.regex.wizard;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    /**
     * Base name of the properties bundle. Each key in it must equal a field name below, because
     * NLS binds values to fields by name.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.ui.editor.regex.wizard.messages"; //$NON-NLS-1$

    /**
     * Field names are the bundle keys. Renaming a field without renaming its key leaves NLS with
     * no text for that field, and NLS then assigns a missing-message placeholder instead of the
     * real text.
     */
    public static String SmartRegExNewWizard_Error_title;
    public static String SmartRegExNewWizard_Creating_Smart_Regular_Expression_translation_file;
    public static String SmartRegExNewWizard_Create_new_storage_settins;
    public static String SmartRegExNewWizard_New_storage_settings_has_incorrect_type;
    public static String SmartRegExNewWizard_Creating_Smart_Reg_Ex_translation_file;
    public static String SmartRegExNewWizard_Project__0__not_exists_or_acessable;
    public static String SmartRegExNewWizard_Storage_settings_has_incorrect_type;
    public static String SmartRegExNewWizard_File_path_is_empty;
    public static String SmartRegExNewWizard_Opening_file_for_editing;
    public static String SmartRegExNewWizardPage_Translating_project;
    public static String SmartRegExNewWizardPage_Select_translating_project;
    public static String SmartRegExNewWizardPage_Language;
    public static String SmartRegExNewWizardPage_Select_translate_language;
    public static String SmartRegExNewWizardPage_Dictionary_segments;
    public static String SmartRegExNewWizardPage_select_existing;
    public static String SmartRegExNewWizardPage_create_new_segment;
    public static String SmartRegExNewWizardPage_Storage_segment;
    public static String SmartRegExNewWizardPage_Segment_ID;
    public static String SmartRegExNewWizardPage_Segment_presentation;
    public static String SmartRegExNewWizardPage_description;
    public static String SmartRegExNewWizardPage_file_extension;
    public static String SmartRegExNewWizardPage_file_path;
    public static String SmartRegExNewWizardPage_File_already_exist_Open_the_file;
    public static String SmartRegExNewWizardPage_Create_file;
    public static String SmartRegExNewWizardPage_Open;
    public static String SmartRegExNewWizardPage_title;
    public static String SmartRegExNewWizardPage_File_path_is_not_unique;
    public static String SmartRegExNewWizardPage_Segment_ID_cannot_be_empty;
    public static String SmartRegExNewWizardPage_Segment_ID_already_exists_in_project_settings;
    public static String SmartRegExNewWizardPage_Select_storage_settings;

    /**
     * Never instantiated; all access goes through the static fields.
     */
    private Messages()
    {
    }

    static
    {
        // Runs when the class loads, so every field is set before any code reads it. The class is
        // passed in so NLS can fill its fields by reflection.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
