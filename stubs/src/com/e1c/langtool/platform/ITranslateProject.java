// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/** A project taking part in translation. */
public interface ITranslateProject
{
    IProject getProject();
}
