/*
 * Adds suggestion queries to a translation entry. When the text box gains focus and the entry is
 * editable, an ApplicableQuery for the active feature value is sent to the selection provider. The
 * query carries the value's source text, the default language as source and this entry's language
 * as target. Applying a result writes it back only if the same value is still active and editable.
 * A change listener on the storage mediator reloads the box when this language's translation of
 * the active value changes, skipping changes from this composite's own focus-loss write.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.editor.ChangeEvent;
import com.e1c.langtool.ui.editor.StorageMediator;
import com.e1c.langtool.ui.editor.TranslationChangeListener;

import java.util.Objects;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

public class TranslationEntryQueryComposite extends TranslationEntryComposite {

	private final QuerySelectionProvider selectionProvider;
	private final TranslateLanguage sourceLanguage;
	private ApplicableQuery currentQuery;
	private ChangeListener listener = new ChangeListener();

	public TranslationEntryQueryComposite(Composite parent, StorageMediator storageMediator, QuerySelectionProvider selectionProvider, TranslateLanguage language) {
		super(parent, storageMediator, language);
		this.selectionProvider = selectionProvider;
		// The source language is fixed at construction as the project's default language.
		this.sourceLanguage = storageMediator.getProject().getDefaultLanguage();

		StyledText textBox = textViewer.getTextWidget();
		textBox.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
			}

			@Override
			public void focusGained(FocusEvent event) {
				// The same query object is reused while the same feature value, or none, stays
				// active. A new one is made when it changes.
				if ((currentQuery == null) || (!Objects.equals(activeFeatureValue, currentQuery.getFeatureValue()))) {
					currentQuery = new ApplicableQuery(activeFeatureValue);
				}
				if (isEditable()) {
					selectionProvider.fireQuery(currentQuery);
				}
			}

		});
		// Removed again in dispose.
		this.storageMediator.addChangeListener(listener);
	}

	@Override
	public void dispose() {
		// Unregistered before widgets are disposed, so a later change event cannot call refresh on
		// a disposed text box.
		storageMediator.removeChangeListener(listener);
		super.dispose();
	}

	private class ApplicableQuery implements IContextTranslationQuery, IApplicable {

		private final FeatureValue value;

		public ApplicableQuery(FeatureValue value) {
			this.value = value;
		}

		@Override
		public FeatureValue getFeatureValue() {
			return value;
		}

		@Override
		public String getText() {
			if (value != null)
				return value.getContextKey().getValue();
			return "";
		}

		@Override
		public String getSourceLanguage() {
			return sourceLanguage.getLanguageCode();
		}

		@Override
		public String getTargetLanguage() {
			return language.getLanguageCode();
		}

		@Override
		public boolean isProcessingNeeded() {
			if (value != null) {
				// Camel-case feature settings are reported as needing processing; without a value
				// nothing is processed.
				return value.getContextKey().getFeatureSettings().isCamelCase();
			}
			return false;
		}

		@Override
		public void apply(String text) {
			// A query made for one value and applied after another became active is ignored. This
			// write does not set the updating flag, so if the mediator reports it, the change
			// listener passes it and refresh reloads the applied text.
			if (activeFeatureValue != null && activeFeatureValue.equals(value) && isEditable()) {
				storageMediator.setTranslation(activeFeatureValue, language, text);
				textViewer.getTextWidget().setFocus();
			}
		}

		@Override
		public StorageID getStorageId() {
			// No storage ID is supplied for these queries.
			return null;
		}

		@Override
		public String getProjectName() {
			return storageMediator.getProject().getProject().getName();
		}
	}

	private class ChangeListener implements TranslationChangeListener {

		@Override
		public void changed(ChangeEvent event) {
			// Changes from updateTranslationOnChanges are skipped; the box already holds that
			// text.
			if (isUpdating()) {
				return;
			}
			if (isValidEvent(event)) {
				refresh(activeFeatureValue);
			}
		}

		private boolean isValidEvent(ChangeEvent event) {
			if (activeFeatureValue == null)
				return false;
			if (!language.equals(event.getLanguage()))
				return false;
			// An event without a translation key matches any value in this language; with a key it
			// must equal the active value.
			if (event.getTranslationKey() != null) {
				if (!activeFeatureValue.equals(event.getTranslationKey()))
					return false;
			}
			return true;
		}
	}
}
