/*
 * Wraps MainPage in a text editor part: createPartControl builds the page on the editor site and
 * subscribes to storage changes. Each change fires PROP_DIRTY so the workbench asks isDirty again,
 * which defers to the storage mediator. dispose unsubscribes before disposing the page.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.ui.editor.ChangeEvent;
import com.e1c.langtool.ui.editor.StorageMediator;
import com.e1c.langtool.ui.editor.TranslationChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class MainPageEditor extends AbstractTextEditor {

	private final StorageMediator storageMediator;	
	private MainPage mainPage;
	private TranslationChangeListener listener = new ChangeListener();

	public MainPageEditor(StorageMediator storageMediator) {
		this.storageMediator = storageMediator;
	}

	/**
	 * Null until createPartControl has run.
	 */
	public MainPage getMainPage() {
		return mainPage;
	}

	@Override
	public void createPartControl(Composite parent) {
		mainPage = new MainPage(parent, SWT.NULL, storageMediator, getEditorSite());
		storageMediator.addChangeListener(listener);
	}	
	
	@Override
	public void dispose() {
		storageMediator.removeChangeListener(listener);
		mainPage.dispose();
		super.dispose();
	}
	
	@Override
	public boolean isDirty() {
		return storageMediator.isDirty();
	}
	
	private class ChangeListener implements TranslationChangeListener {

		@Override
		public void changed(ChangeEvent event) {
			firePropertyChange(IEditorPart.PROP_DIRTY);				
		}
		
	}
}
