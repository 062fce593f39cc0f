/*
 * Draws one text line: the name fitted to 16 columns, a 30-cell bar of '#' and spaces, a
 * right-aligned percentage, then the message, with the whole line fitted to the given width.
 */
package zalrolio.batchbar;

import org.fusesource.jansi.AnsiPrintStream;

/**
 * Renders "name [#####     ]  50% message", the name and message fitted to the width.
 */
public class SimpleProgressBarRenderer implements ProgressBarRenderer
{

    private static final int NAME_WIDTH = 16;
    private static final int BAR_WIDTH = 30;

    @Override
    public void render(ProgressBar progressBar, AnsiPrintStream p, int width)
    {
        int max = progressBar.getMax();
        // The product is taken in long so a large value times 100 cannot overflow int; max at or
        // below zero gives 0 and the result is capped at 100. Example: value 15 of 40 gives 1500 /
        // 40 = 37.
        int percent = max <= 0 ? 0 : (int) Math.min(100, 100L * progressBar.getValue() / max);
        // With 37 percent, 37 * 30 / 100 = 11 cells are filled and 19 stay blank.
        int filled = percent * BAR_WIDTH / 100;
        String line = Utils.fit(progressBar.getName(), NAME_WIDTH)
                + " [" + "#".repeat(filled) + " ".repeat(BAR_WIDTH - filled) + "] "
                + String.format("%3d%% ", percent);
        p.print(Utils.fit(line + progressBar.getMessage(), width));
    }
}
