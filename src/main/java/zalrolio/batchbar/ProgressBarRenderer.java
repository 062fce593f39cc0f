package zalrolio.batchbar;

import org.fusesource.jansi.AnsiPrintStream;

/**
 * The progress bar renderer responsible for the rendering of a progress bar inside a line item.
 */
public interface ProgressBarRenderer
{

    /**
     * Render the progress bar to the given output stream that fit into the given width.
     * This method is called while the batch bar is being rendered.
     * Don't use new line characters in this output string.
     *
     * @param progressBar progress bar
     * @param p           output stream to render to
     * @param width       fit width
     */
    void render(ProgressBar progressBar, AnsiPrintStream p, int width);
}
