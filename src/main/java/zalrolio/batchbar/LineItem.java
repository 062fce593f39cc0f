package zalrolio.batchbar;

import org.fusesource.jansi.AnsiPrintStream;

/**
 * A line item is an element that can be rendered inside a batch bar.
 * It will receive multiple updates while being rendered so it also communicates a progress.
 */
public interface LineItem
{

    /**
     * Order of a line item
     * Higher value is greater order is put last in the output
     *
     * @return order
     */
    int getOrder();


    /**
     * Render to an output stream and fit it into the given width.
     * Don't use character newlines in this output.
     *
     * @param p     output stream to render to
     * @param width fit width
     */
    void render(AnsiPrintStream p, int width);


    /**
     * By default all line items are visible.
     * Use this to make a line item invisible or visible again.
     *
     * @param visible true for visible, false for invisible
     */
    void setVisible(boolean visible);


    /**
     * By default line items are visible.
     *
     * @return true for visible, false for invisible
     */
    boolean isVisible();

}
