package zalrolio.batchbar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.AnsiConsole;
import org.fusesource.jansi.AnsiPrintStream;

/**
 * Draws the visible line items, in order, at the bottom of the terminal; logged messages are
 * printed above them.
 */
public final class BatchBar
{

    private static final List<LineItem> items = new ArrayList<>();
    private static int drawnLines = 0;

    private BatchBar()
    {
    }

    static synchronized void add(LineItem item)
    {
        if (!items.contains(item)) items.add(item);
    }

    /**
     * Print a message line above the line items.
     *
     * @param message message to print
     */
    public static synchronized void logMessage(String message)
    {
        AnsiPrintStream p = AnsiConsole.out();
        erase(p);
        p.println(message);
        draw(p);
    }

    static synchronized void redraw()
    {
        AnsiPrintStream p = AnsiConsole.out();
        erase(p);
        draw(p);
    }

    private static void erase(AnsiPrintStream p)
    {
        if (drawnLines > 0) p.print(Ansi.ansi().cursorUpLine(drawnLines).eraseScreen(Ansi.Erase.FORWARD));
        drawnLines = 0;
    }

    private static void draw(AnsiPrintStream p)
    {
        // Bars are drawn on a terminal only; redirected output keeps just the logged lines.
        int width = p.getTerminalWidth() - 1;
        if (width <= 0) return;
        items.sort(Comparator.comparingInt(LineItem::getOrder));
        for (LineItem item : items)
        {
            if (!item.isVisible()) continue;
            item.render(p, width);
            p.println();
            drawnLines++;
        }
        p.flush();
    }

}
