// Stand-in for the host IDE's wiring bundle that supplies this type (see README).
package com._1c.g5.wiring;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.google.inject.binder.AnnotatedBindingBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** A module whose bindings may go to OSGi services: {@code bind(X.class).toService()}. */
public abstract class AbstractServiceAwareModule
    extends AbstractModule
{
    private final Plugin plugin;

    protected AbstractServiceAwareModule(Plugin plugin)
    {
        this.plugin = plugin;
    }

    protected abstract void doConfigure();

    @Override
    protected final void configure()
    {
        doConfigure();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> ServiceAwareBindingBuilder<T> bind(Class<T> type)
    {
        AnnotatedBindingBuilder<T> builder = super.bind(type);
        return (ServiceAwareBindingBuilder<T>)Proxy.newProxyInstance(ServiceAwareBindingBuilder.class.getClassLoader(),
            new Class<?>[] { ServiceAwareBindingBuilder.class }, (proxy, method, args) -> {
                if ("toService".equals(method.getName())) //$NON-NLS-1$
                {
                    // toService binds a provider that looks the OSGi service up on each provision,
                    // so a service registered after the injector is built is still found; the call
                    // returns null, so no scope can follow it.
                    builder.toProvider((Provider<T>)() -> getService(type));
                    return null;
                }
                try
                {
                    return method.invoke(builder, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            });
    }

    private <T> T getService(Class<T> type)
    {
        BundleContext context = plugin.getBundle().getBundleContext();
        ServiceReference<T> reference = context.getServiceReference(type);
        T service = reference == null ? null : context.getService(reference);
        if (service == null)
            throw new ProvisionException("No OSGi service " + type.getName()); //$NON-NLS-1$
        return service;
    }

    /** A binding builder that can also bind to the OSGi service of the type. */
    public interface ServiceAwareBindingBuilder<T>
        extends AnnotatedBindingBuilder<T>
    {
        void toService();
    }
}
