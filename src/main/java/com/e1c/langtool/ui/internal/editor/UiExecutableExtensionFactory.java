/*
 * Lets extension points create this bundle's classes through Guice, so injected constructors such
 * as the wizard's receive their services. Both the bundle and the lazily built injector come from
 * the running plugin instance.
 */
package com.e1c.langtool.ui.internal.editor;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * The executable extension factory of the bundle.
 */
public class UiExecutableExtensionFactory
    extends AbstractGuiceAwareExecutableExtensionFactory
{
    @Override
    protected Bundle getBundle()
    {
        return EditorPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector()
    {
        return EditorPlugin.getDefault().getInjector();
    }
}
