package com.e1c.langtool.ui.editor.regex;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A capturing group of the selected regular expression: its name ({@code $1}), its part of the
 * test string and its translation. A bean with bound properties.
 */
public class RegExGroup {

	/**
	 * Listeners are kept here, and every event names this bean as its source, under the property
	 * name the setter passes.
	 */
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private String name;
	private String testSource;
	private String translation;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Java evaluates arguments from left to right, so the old value is read before the
		// assignment. No event fires when the old and new values are equal and non-null.
		support.firePropertyChange("name", this.name, this.name = name); //$NON-NLS-1$
	}

	public String getTestSource() {
		return testSource;
	}

	public void setTestSource(String testSource) {
		support.firePropertyChange("testSource", this.testSource, this.testSource = testSource); //$NON-NLS-1$
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		support.firePropertyChange("translation", this.translation, this.translation = translation); //$NON-NLS-1$
	}
}
