// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A search field that tells its listeners the text once typing pauses. */
public class SearchText
    extends Composite
{
    private static final int DELAY = 300;
    private final ListenerList<PostSearchModifyListener> listeners = new ListenerList<>();
    private final Text text;
    private final Runnable notifier = this::notifyListeners;

    public SearchText(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        text.addModifyListener(e -> getDisplay().timerExec(DELAY, notifier));
    }

    public void addPostSearchModifyListener(PostSearchModifyListener listener)
    {
        listeners.add(listener);
    }

    private void notifyListeners()
    {
        if (text.isDisposed())
            return;
        PostSearchModifyEvent event = new PostSearchModifyEvent(text.getText());
        listeners.forEach(listener -> listener.searchModified(event));
    }

    /** Told the search text after a pause in typing. */
    public interface PostSearchModifyListener
    {
        void searchModified(PostSearchModifyEvent event);
    }

    /** The search text. */
    public static class PostSearchModifyEvent
    {
        private final String text;

        PostSearchModifyEvent(String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }
    }
}
