/*
 * A progress line item that keeps a name, a value out of a max and a message, and draws itself
 * through the ProgressBarRenderer it was built with. The value, max, message and visibility fields
 * are volatile, so changes made on one thread are seen by whichever thread calls render. update
 * stores new numbers and asks BatchBar to redraw only while the bar is visible. setVisible(true)
 * registers the bar with BatchBar, and any visibility change triggers a redraw.
 */
package zalrolio.batchbar;

import org.fusesource.jansi.AnsiPrintStream;

/**
 * A line item showing a name, a bar for value of max, and a message. Every change redraws the
 * batch bar.
 */
public class ProgressBar implements LineItem
{

    private final String name;
    private final ProgressBarRenderer renderer;
    private final int order;
    private volatile int value;
    private volatile int max;
    private volatile String message;
    private volatile boolean visible = false;

    public ProgressBar(String name, int value, int max, String message, ProgressBarRenderer renderer, int order)
    {
        this.name = name;
        this.value = value;
        this.max = max;
        this.message = message;
        this.renderer = renderer;
        this.order = order;
    }

    public void update(int value, int max)
    {
        // The two-argument form keeps the current message, so a caller can advance the bar without
        // retyping its text.
        update(value, max, message);
    }

    public void update(int value, int max, String message)
    {
        this.value = value;
        this.max = max;
        this.message = message;
        // While hidden, updates are only stored; the next setVisible(true) redraws with the latest
        // numbers.
        if (visible) BatchBar.redraw();
    }

    public String getName()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }

    public int getMax()
    {
        return max;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public int getOrder()
    {
        return order;
    }

    @Override
    public void render(AnsiPrintStream p, int width)
    {
        renderer.render(this, p, width);
    }

    @Override
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        // Only showing the bar adds it to BatchBar; hiding just clears the flag and still redraws.
        if (visible) BatchBar.add(this);
        BatchBar.redraw();
    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }

}
