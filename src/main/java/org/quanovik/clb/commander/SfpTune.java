package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.Map;

import org.quanovik.clb.remote.CmdNetwork;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.Response;

public class SfpTune extends JSubCommandBase {
    public SfpTune() {
        super("sfp.tune");
    }

    @Parameter(names= {"--raw"}, description = "Set a raw channel / tuning value")
    public int raw = -1;

    @Parameter(names= {"--itu"}, description = "Set ITU (C-Band) channel value (or float) - Only for TSFP")
    public float itu = -1;

    @Override
    public String description() {
        return "Tune/Query a TSFP module";
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println("Use without arguments to retrieve tuning information");
    }

    private final Map<Integer, String> methodToName = Map.of(0, "None",
            1, "Eoptolink",
            2, "OESolutions",
            3, "Simulated",
            4, "Lumentum",
            5, "JDSU",
            0xFF, "Generic TSFP");

    private static final float ITU_C_MIN = 190.1f;
    private static final float ITU_C_MAX = 197.2f;
    private static final float ITU_C_STEP = 0.1f;
    private static final float SPEED_OF_LIGHT_MS = 299792450f;

    private String procToName(int procId)
    {
        if (methodToName.containsKey(procId))
            return methodToName.get(procId);
        return "Unknown";
    }

    /**
     * Convert frequency in THz to an ITU C-band channel number
     *
     * @param freqTHz Frequency in THz
     * @return (possibly fractional) ITU channel value
     */
    private float toITUChannel(float freqTHz)
    {
        // Channel 1 is 190.1 THz with 0.1 THz steps, e.g. 193.1 THz gives 31 and 197.2 THz gives
        // 72; float rounding can leave a small fraction.
        return (freqTHz - ITU_C_MIN) / ITU_C_STEP + 1f;
    }

    /**
     * Convert frequency in THz to a wavelength in nm
     * @param freqTHz Frequency in THz
     * @return Wavelength in nm
     */
    private float THzToNm(float freqTHz)
    {
        return SPEED_OF_LIGHT_MS / (freqTHz * 1000.0f);
    }

    /**
     * Tuning is only started from tune state 0; any other state is rejected before a tune word is
     * sent.
     */
    private void tuneRaw(Control ctrl, int tw) throws CommandException {
        ctrl.setBatchMode(false);
        // Tuning can only be started when the module is idle
        var ti = ctrl.net.getWlInfo().get();
        if (ti.tuneState != CmdNetwork.WL_TUNE_STATE_IDLE)
            throw new IllegalStateException(String.format("Tuning module not idle (%s)", ti.tuneState));
        System.out.printf("Starting tuning procedure (raw value=%d)\n", tw);

        // now we can submit a new tune request
        ctrl.net.setWLTuneWord(tw);
        // A new info request is issued before each wait and only read once it has completed
        // without error, so a slow reply is skipped rather than waited on.
        var tiResp = ctrl.net.getWlInfo();
        // 40 polls with a 500 ms sleep give a limit of about 20 seconds.
        int timeout = 40;
        ti = null;
        while (ti == null || ti.tuneState != CmdNetwork.WL_TUNE_STATE_IDLE) // Back to idle == done
        {
            if (tiResp.isCompleted() && !tiResp.hasException()) {
                ti = tiResp.get();

                // If we get a remote tuning error -> abort
                if (ti.tuneState == CmdNetwork.WL_TUNE_STATE_ERROR) {
                    // Abort!
                    throw new IllegalStateException("Remote tuning failed!");
                }

                // if the tuning state is 2, send an ack.
                if (ti.tuneState == CmdNetwork.WL_TUNE_STATE_WAITACK)
                    ctrl.net.sendWlAck().get();
            }
            tiResp = ctrl.net.getWlInfo();
            try {
                Thread.sleep(500);
            } catch(InterruptedException ex) {}
            if (--timeout <= 0)
                throw new RuntimeException("Timeout during wavelength tuning");
        }
        System.out.println("Tuning complete");
    }

    private void tuneItu(Control ctrl) throws CommandException {
        if (itu < 1.0f || itu > 72.5f)
            throw new IllegalArgumentException("ITU channel out of range");

        var tsfpi = ctrl.net.getTSFPInfo().get();

        // Check channel is in transciever range
        float freq = ITU_C_MIN + ((itu - 1f) * ITU_C_STEP);
        // The module reports frequencies in units of 0.0001 THz (100 MHz), e.g. 1913000 gives
        // 191.3 THz.
        float firstFreqTHz = 0.0001f * tsfpi.firstFreq;
        float lastFreqTHz = 0.0001f * tsfpi.lastFreq;
        float gridSpaceTHz = 0.0001f * tsfpi.gridStep;

        if (freq < firstFreqTHz || freq > lastFreqTHz)
            throw new IllegalArgumentException("Channel outside of transciever range");

        System.out.printf("Tuning to ITU channel %.2f, frequency=%.1f THz\n", itu, freq);

        // So now we know the channel should be OK, but check if we can represent it with this transiver
        // The modulo tu-grid should be approaching zero
        // But we allow a 10%-deviation from the grid spacing
        float gsHalf = 0.5f * gridSpaceTHz;
        // Distance to the nearest grid point: the half-step shift makes points just below a grid
        // line count as near it. E.g. grid 0.05 THz and offset 0.12 THz give |0.045 - 0.025| =
        // 0.02 THz.
        float err = Math.abs(((freq - firstFreqTHz + gsHalf) % gridSpaceTHz) - gsHalf);
        if (err > (0.1f * gridSpaceTHz))
        {
            System.out.printf("WARNING: Target channel has > 10%% error wrt grid spacing (error=%.4f THz, grid-spacing=%.4f)\n", err, gridSpaceTHz);
        }

        // Nearest native channel, numbered from 1: adding 1.5 and truncating rounds half up and
        // adds one. E.g. offset 1.8 THz on a 0.05 THz grid gives 36 + 1.5, so channel 37.
        int ch = (int)(((freq - firstFreqTHz) / gridSpaceTHz) + 1.5f);
        tuneRaw(ctrl, ch);
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        var ti = ctrl.net.getWlInfo().get();

        // A raw value in 0..0xFFFF wins over --itu; the default -1 falls through to ITU tuning or
        // a query.
        if (raw < 0 || raw > 0xFFFF)
        {
            // -1 is the default, meaning no ITU channel was given.
            if (itu != -1.0f) {
                // 0xFF is the procedure id listed as "Generic TSFP"; only that one gets ITU
                // channels.
                if (ti.tuneProc != 0xFF)
                    throw new IllegalArgumentException("Can not use ITU channels, not a TSFP");
                tuneItu(ctrl);
            } else {
                // Query tune info only:
                System.out.printf("Tuning procedure   : %s\n", procToName(ti.tuneProc));
                System.out.printf("Channel value (raw): %d\n", ti.tuneWord);
                System.out.printf("Tuning state       : %d\n", ti.tuneState);

                // if TSFP also query ITU channel and wavelength
                if (ti.tuneProc == 0xFF) {
                    // Query rest of info
                    var tsfpi = ctrl.net.getTSFPInfo().get();
                    var tsfps = ctrl.net.getTSFPStatus().get();

                    // Convert frequencies to THz
                    float firstFreqTHz = 0.0001f * tsfpi.firstFreq;
                    float lastFreqTHz = 0.0001f * tsfpi.lastFreq;
                    float gridSpaceTHz = 0.0001f * tsfpi.gridStep;

                    System.out.printf("Support            : Tune by channel=%b & wavelength=%b, Set dithering=%b\n",
                            (tsfpi.options & 0x02) != 0,
                            (tsfpi.options & 0x01) != 0,
                            (tsfpi.options & 0x04) != 0);
                    System.out.printf("Status             : Tuning=%b, Not locked=%b, TEC error=%b\n",
                            (tsfps.status & 0x08) != 0,
                            (tsfps.status & 0x10) != 0,
                            (tsfps.status & 0x20) != 0);
                    // The grid step in THz times 1000 is printed in GHz.
                    System.out.printf("Tuning range       : %.3f THz .. %.3f THz with steps of %.1f GHz\n", firstFreqTHz, lastFreqTHz, gridSpaceTHz * 1000.0);
                    // Integer division on the raw units, e.g. (1962000 - 1913000) / 500 + 1 = 99
                    // channels.
                    int max_channel = ((tsfpi.lastFreq - tsfpi.firstFreq) / tsfpi.gridStep) + 1;
                    System.out.printf("Native channels    : 1 .. %d, current=%d\n", max_channel, ti.tuneWord);

                    // Native channels are numbered from 1, starting at the first frequency
                    float curFreq = firstFreqTHz + (ti.tuneWord - 1) * gridSpaceTHz;
                    // The reported wavelength is in units of 0.05 nm.
                    System.out.printf("Current            : %.3f THz (%.2f nm)\n",  curFreq, tsfps.wavelength * 0.05);
                    System.out.printf("ITU (C) channels   : %.2f .. %.2f, current=%.2f\n",  toITUChannel(firstFreqTHz), toITUChannel(lastFreqTHz), toITUChannel(curFreq));
                    // Frequency error is in 0.1 GHz units and wavelength error in 0.005 nm units.
                    System.out.printf("Frequency error    : %.1f GHz (%.3f nm)\n", tsfps.freq_err * 0.1f, tsfps.wl_err * 0.005);
                }
            }
        }
        else {
            tuneRaw(ctrl, raw);
        }
    }
}
