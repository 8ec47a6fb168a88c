/*
 * Localized UI strings for the editor package. At class load, NLS fills each public static field
 * from the bundle entry of the same name.
 */
package com.e1c.langtool.ui.editor;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.e1c.langtool.ui.editor.messages"; //$NON-NLS-1$

    private Messages() {
    }

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String StorageMediator_Saving_translations;
    public static String TranslationEditor_Main_page_title;
}
