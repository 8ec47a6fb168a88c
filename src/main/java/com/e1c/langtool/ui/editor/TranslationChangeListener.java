/*
 * Callback through which StorageMediator sends each ChangeEvent to the editor's listeners.
 */
package com.e1c.langtool.ui.editor;

import java.util.EventListener;

public interface TranslationChangeListener extends EventListener {
    public void changed(ChangeEvent event);
}
