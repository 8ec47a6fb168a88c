// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.query;

import com.e1c.langtool.storage.StorageID;

/** A request to translate one text from one language to another. */
public interface ISingleTranslationQuery
{
    String getText();

    String getSourceLanguage();

    String getTargetLanguage();

    boolean isProcessingNeeded();

    StorageID getStorageId();

    String getProjectName();
}
