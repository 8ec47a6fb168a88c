// Stand-in for the host IDE's wiring bundle that supplies this type (see README).
package com._1c.g5.wiring;

import com.google.inject.Injector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates {@code Factory:some.Class} extensions: loads the class named after the colon from
 * {@link #getBundle()} and returns the injector's instance of it.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
    implements IExecutableExtensionFactory, IExecutableExtension
{
    private String className;

    protected abstract Bundle getBundle();

    protected abstract Injector getInjector();

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        className = (String)data;
    }

    @Override
    public Object create()
        throws CoreException
    {
        try
        {
            return getInjector().getInstance(getBundle().loadClass(className));
        }
        catch (ClassNotFoundException e)
        {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }
}
