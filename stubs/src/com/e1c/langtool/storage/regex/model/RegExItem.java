// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.regex.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A regular expression with its template translation; a bean with bound properties. */
public class RegExItem
{
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private String description;
    private boolean model;
    private boolean iface;
    private String regEx;
    private String testString;
    private String translation;
    private List<String> groupsFromStorage = new ArrayList<>();

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        support.firePropertyChange("description", this.description, this.description = description); //$NON-NLS-1$
    }

    public boolean isModel()
    {
        return model;
    }

    public void setModel(boolean model)
    {
        support.firePropertyChange("model", this.model, this.model = model); //$NON-NLS-1$
    }

    public boolean isInterface()
    {
        return iface;
    }

    public void setInterface(boolean iface)
    {
        support.firePropertyChange("interface", this.iface, this.iface = iface); //$NON-NLS-1$
    }

    public String getRegEx()
    {
        return regEx;
    }

    public void setRegEx(String regEx)
    {
        support.firePropertyChange("regEx", this.regEx, this.regEx = regEx); //$NON-NLS-1$
    }

    public String getTestString()
    {
        return testString;
    }

    public void setTestString(String testString)
    {
        support.firePropertyChange("testString", this.testString, this.testString = testString); //$NON-NLS-1$
    }

    public String getTranslation()
    {
        return translation;
    }

    public void setTranslation(String translation)
    {
        support.firePropertyChange("translation", this.translation, this.translation = translation); //$NON-NLS-1$
    }

    /** @return the live, mutable list of groups whose translation comes from the dictionary */
    public List<String> getGroupsFromStorage()
    {
        return groupsFromStorage;
    }

    /** @return the compiled expression, or null when it is empty or invalid */
    public Pattern getPattern()
    {
        if (regEx == null || regEx.isEmpty())
            return null;
        try
        {
            return Pattern.compile(regEx);
        }
        catch (PatternSyntaxException e)
        {
            return null;
        }
    }
}
