// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.regex.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** The settings of a regular-expression file; a bean with a bound comment. */
public class RegExSettings
{
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final String languageCode;
    private String comment;

    public RegExSettings(String languageCode)
    {
        this.languageCode = languageCode;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        support.firePropertyChange("comment", this.comment, this.comment = comment); //$NON-NLS-1$
    }
}
