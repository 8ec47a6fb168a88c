/*
 * Shows and edits one language's translation of the active feature value, with a label row of flag
 * and language name above a wrapping text viewer that has undo. refresh loads the text into a new
 * document: the context key's own value for the project's default language, otherwise the stored
 * translation. It also sets whether the box is enabled and editable. When the box loses focus, its
 * text is written back through the storage mediator. On each text change the widget font is
 * switched to an installed family that can render the text, chosen by testing glyph coverage with
 * AWT fonts and cached per family name.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.flags.ui.SharedImages;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.ui.editor.StorageMediator;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * A translation entry for specified language.<p>
 * 
 * This class has the following layout for a translation entry:
 * <ul>
 * <li>Text label with a flag image and caption</li>
 * <li>Text box for editing the translation string</li>
 * </ul>
 */
public class TranslationEntryComposite extends Composite {

	/**
	 * Shared by all instances and keyed by family name; these 12 point plain fonts are used only
	 * to test which characters a family can render, not for drawing.
	 */
	private static Map<String, Font> awtFontCache = new HashMap<String, Font>();

	protected final StorageMediator storageMediator;
	protected final TranslateLanguage language;

	protected ITextViewer textViewer;
	private IUndoManager undoManager;
	/**
	 * Text of the box at the moment it last gained focus, captured by the focus listener.
	 */
	String textBeforeUpdate;

	private boolean isReadOnly;
	protected FeatureValue activeFeatureValue;
	/**
	 * True only while updateTranslationOnChanges is writing, so subclass change listeners can tell
	 * this composite's own write apart through isUpdating.
	 */
	private boolean updating = false;

	/**
	 * Per-instance cache keyed by family name. Each entry copies the widget font it was first
	 * built from, with only the family name changed, and is disposed with the text box.
	 */
	private Map<String, org.eclipse.swt.graphics.Font> swtFontCache = new HashMap<String, org.eclipse.swt.graphics.Font>();

	public TranslationEntryComposite(Composite parent, StorageMediator storageMediator, TranslateLanguage language) {
		super(parent, SWT.NONE);
		this.storageMediator = storageMediator;
		this.language = language;

		// Set up layout
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;

		// The layout has one column and places children in creation order, so building the label
		// row first puts it above the text box.
		createLabelRow();

		// Initialize the text viewer
		createTextViewerRow();

		setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		setLayoutData(gd);

	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Update the display state on the forms editor.
	 * 
	 * @param value
	 */
	public void refresh(FeatureValue value) {
		// Stored before isEditable runs below, because isEditable reads this field.
		activeFeatureValue = value;

		StyledText textBox = textViewer.getTextWidget();
		IDocument document = new Document();

		if (value != null) {
			String textValue = null;
			// The default language is the source language, so it shows the source string itself
			// rather than a stored translation.
			if (language.equals(storageMediator.getProject().getDefaultLanguage())) {
				textValue = value.getContextKey().getValue();
			} else {
				textValue = storageMediator.getTranslation(value, language);
			}

			// A missing translation is shown as an empty box.
			if (textValue == null) {
				document.set("");//$NON-NLS-1$
			} else {
				document.set(textValue);
			}

			textBox.setEnabled(true);
			textBox.setEditable(isEditable());
		} else {
			document.set("");//$NON-NLS-1$
			textBox.setEnabled(false);
			textBox.setEditable(false);
		}

		textViewer.setDocument(document);
	}

	/**
	 * Update the file on the text box change.
	 */
	public void updateTranslationOnChanges() {
		// Read-only entries, entries with no active value and non-interface features under a
		// restricted language option never write, even if their text changed; otherwise the text
		// is written even when it is unchanged.
		if (activeFeatureValue != null && isEditable()) {
			updating = true;
			String textBoxValue = textViewer.getDocument().get();

			storageMediator.setTranslation(activeFeatureValue, language, textBoxValue);

			updating = false;
		}
	}

	protected boolean isEditable() {
		if (isReadOnly) {
			return false;
		}
		if (activeFeatureValue == null) {
			return false;
		}
		// Example: a language whose option is not MODEL_AND_INTERFACE can still edit a feature
		// whose settings mark it as interface, but not any other feature.
		if (!(language.getOption().equals(TranslationOption.MODEL_AND_INTERFACE) || activeFeatureValue.getContextKey().getFeatureSettings().isInterface())) {
			return false;
		}
		return true;
	}

	protected synchronized boolean isUpdating() {
		return updating;
	}

	private void createTextViewerRow() {
		// Create a text box for editing language entry
		textViewer = new TextViewer(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.MULTI);
		textViewer.setDocument(new Document());
		// Keeps up to 20 undo steps.
		undoManager = new TextViewerUndoManager(20);
		textViewer.setUndoManager(undoManager);
		// The undo manager set above takes effect only once the viewer's plug-ins are activated.
		textViewer.activatePlugins();

		final StyledText textBox = textViewer.getTextWidget();
		textBox.setEnabled(false);
		// getOrientation returns left-to-right for every language code.
		textBox.setOrientation(getOrientation(language.getLanguageCode()));

		FontRegistry fontRegistry = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
		// If the theme has no such font, the widget keeps its default font.
		org.eclipse.swt.graphics.Font font = fontRegistry.get("com.e1c.langtool.ui.editor.preferences.fontDefinition"); //$NON-NLS-1$
		if (font != null) {
			textBox.setFont(font);
		}

		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textBox.setLayoutData(gridData);

		textBox.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
				textBeforeUpdate = textBox.getText();
				// Focus goes to the text box, not to this composite, so the composite's own focus
				// listeners are told here.
				notifyListeners(SWT.FocusIn, new Event());
			}

			@Override
			public void focusLost(FocusEvent event) {
				// Saves before telling listeners, so a focus-out handler already sees the stored
				// text.
				updateTranslationOnChanges();
				notifyListeners(SWT.FocusOut, new Event());
			}
		});
		textViewer.addTextListener(new ITextListener() {
			String _oldText = null;

			@Override
			public void textChanged(TextEvent event) {
				final String text = textBox.getText();
				if (text.equals(_oldText))
					return;//we have different events with the same text
				_oldText = text;

				org.eclipse.swt.graphics.Font f = textBox.getFont();
				// The first font data entry gives the current family name.
				String fontName = getBestFont(f.getFontData()[0].getName(), text);
				if (fontName != null) {
					// getBestFont returns null when no family can render even the first character,
					// and the font is then left as it is.
					f = getSWTFont(f, fontName);
					textBox.setFont(f);
				}
			}
		});
		// Only fonts built here are disposed; the theme font is not in this cache.
		textBox.addDisposeListener(e -> swtFontCache.values().forEach(org.eclipse.swt.graphics.Font::dispose));
	}

	/** 
	 * Create a row with the flag image and label.
	 */
	private void createLabelRow() {
		Composite labelComposite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 6;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		labelComposite.setLayout(gridLayout);
		labelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create flag image
		Label flag = new Label(labelComposite, SWT.NONE);
		// The flag image is looked up by project and language code; the tooltip shows the code.
		flag.setImage(SharedImages.getLanguageFlagImage(storageMediator.getProject().getProject(), language.getLanguageCode()));
		flag.setToolTipText(language.getLanguageCode());

		// Create flag label
		Label txtLabel = new Label(labelComposite, SWT.NONE);
		String synonym = language.getPresentation();
		// The presentation is preferred and the name is the fallback; spaces pad it away from the
		// flag.
		txtLabel.setText(" " + (synonym == null ? language.getName() : synonym) + " "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private org.eclipse.swt.graphics.Font getSWTFont(org.eclipse.swt.graphics.Font baseFont, String name) {
		org.eclipse.swt.graphics.Font font = swtFontCache.get(name);
		if (font == null) {
			// Built only on a cache miss, so later base fonts with another size or style reuse the
			// first copy.
			font = createFont(baseFont, getDisplay(), name);
			swtFontCache.put(name, font);
		}
		return font;
	}

	private static org.eclipse.swt.graphics.Font createFont(org.eclipse.swt.graphics.Font baseFont, Display display, String name) {
		FontData[] fontData = baseFont.getFontData();
		for (int i = 0; i < fontData.length; i++) {
			// Only the family changes; height and style are kept from the base font.
			fontData[i].setName(name);
		}
		return new org.eclipse.swt.graphics.Font(display, fontData);
	}

	/**
	 * canDisplayUpTo gives -1 when all characters render, otherwise the index of the first one
	 * that does not. Example: if the base family fails at index 3, families are scanned in order.
	 * The first that renders everything wins at once. Otherwise the family with the highest index
	 * wins, and an earlier family is kept on ties. A family scoring 0 is never chosen.
	 */
	private static String getBestFont(String baseFontName, String value) {
		if (canFullyDisplay(baseFontName, value)) {
			return baseFontName;
		}

		String[] fonts = getAvailableFontNames();
		String fontName = null;

		int currentScore = 0;
		for (int i = 0; i < fonts.length; i++) {
			int score = canDisplayUpTo(fonts[i], value);
			if (score == -1) {
				fontName = fonts[i];
				break;
			} else {
				if (score > currentScore) {
					fontName = fonts[i];
					currentScore = score;
				}
			}
		}
		return fontName;
	}

	private static boolean canFullyDisplay(String fontName, String value) {
		if (canDisplayUpTo(fontName, value) == -1) {
			return true;
		} else
			return false;
	}

	private static String[] _fontFamilyNames;

	/**
	 * Get an array of all font family names available in the local graphics
	 * environment.
	 * 
	 * @return an array of all font family names available in the local graphics
	 *         environment.
	 */
	private static String[] getAvailableFontNames() {
		// Looked up once and then shared by every instance.
		if (_fontFamilyNames == null) {
			_fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}
		return _fontFamilyNames;
	}

	private static int canDisplayUpTo(String fontName, String value) {
		Font font = getAWTFont(fontName);
		return font.canDisplayUpTo(value);
	}

	private static Font getAWTFont(String name) {
		Font font = awtFontCache.get(name);
		if (font == null) {
			font = new Font(name, Font.PLAIN, 12);
			awtFontCache.put(name, font);
		}
		return font;
	}

	private static int getOrientation(String languageCode) {
		return SWT.LEFT_TO_RIGHT;
	}

}
