/*
 * Builds a fixed, read-only catalogue of remote process variables, each identified by an int
 * constant grouped by a subsystem prefix (OPT, ACS, SYS, INS, NET, BSE). A static initializer runs
 * once, when the class is initialized. For every constant it puts a VarInfo into one private map,
 * holding the id, a lower-case dotted name and a readable description. It also maps the constant's
 * upper-case Java name back to the id in a second private map. Both maps are then wrapped as
 * unmodifiable views and published as VAR_INFO and NAME_ID, so callers can go from a name to an id
 * and from an id to its metadata.
 */
package org.quanovik.clb.remote.pv;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract with no instance members, so it is never instantiated and serves only as a
 * holder for static ids and lookup tables. The static block runs on the first access to a
 * non-constant static member such as VAR_INFO or NAME_ID. Reading a compile-time constant like
 * SYS_DOM_ID does not by itself initialize the class.
 */
public abstract class ProcVar {

    /**
     * Backing map from variable id to its VarInfo; being private, only this class writes it, and
     * every write happens in the static block before the read-only view is published. It must stay
     * above the static block, because static initializers run in textual order and the block reads
     * this field.
     */
    private static final Map<Integer, VarInfo> _VAR_INFO = new HashMap<Integer, VarInfo>();
    /**
     * Backing map from the upper-case constant identifier (for example "SYS_DOM_ID") to its id.
     * Keys are the Java identifiers, not the dotted names passed to VarInfo, so looking up
     * "sys.dom_id" here finds nothing.
     */
    private static final Map<String, Integer> _NAME_ID = new HashMap<String, Integer>();

    /**
     * Each id below is a compile-time constant, so javac copies its value into every class that
     * reads it. Changing a value here means recompiling every user, or that user keeps the old
     * number. Inside this class the ids are used only as map keys and VarInfo arguments, with no
     * arithmetic done on them.
     */
    public static final int OPT_CHAN_STATUS = 538984478;
    public static final int OPT_PMT_HIGHVOLT = 540045342;
    public static final int OPT_PMT_THRESHOLD = 541093918;
    public static final int OPT_PMT_ID = 542261278;
    public static final int OPT_HR_VETO_THRES = 543322112;
    public static final int OPT_CHAN_ENABLE = 545419264;
    public static final int OPT_NANO_LENGTH2 = 546467840;
    public static final int OPT_NANO_PERIOD2 = 547516416;
    public static final int OPT_NANO_VOLT = 548499456;
    public static final int OPT_NANO_DELAY2 = 549613568;
    public static final int OPT_NANO_PCOUNT2 = 550662144;
    public static final int OPT_HR_VETO_ENA_CH = 551710720;
    public static final int OPT_MULHIT_ENA_CH = 552759296;
    public static final int OPT_MIN_TOT = 553807872;
    public static final int OPT_DISABLE_CH = 555905024;
    public static final int OPT_DISABLE_OPT = 556822528;
    public static final int OPT_DEBUG_OPT = 557871104;
    /**
     * Acoustics ids; exactly two variables are registered for this prefix in the static block.
     */
    public static final int ACS_ACOU_CHAN = 1075867648;
    public static final int ACS_ACOU_RES = 1076916224;
    /**
     * The groups are not declared in numeric order: these SYS values are all smaller than the OPT
     * values above, so declaration order says nothing about how the ids sort.
     */
    public static final int SYS_RUN_NUMBER = 1208320;
    public static final int SYS_DOM_ID = 2244608;
    public static final int SYS_TIME_SLICE_DUR = 3305472;
    public static final int SYS_STMACH_PKTSIZE = 4288512;
    public static final int SYS_PWR_MEAS = 5324817;
    public static final int SYS_HW_DATE_REV = 6438912;
    public static final int SYS_SYS_RUN_ENA = 10514432;
    public static final int SYS_IMGTYPE = 11550720;
    public static final int SYS_FPGA_TEMP = 13975552;
    public static final int SYS_POWER_TEMP = 15024128;
    public static final int SYS_TDC_TS_FIFOC = 15810560;
    public static final int SYS_AES_TS_FIFOC = 16859136;
    public static final int SYS_LOAD = 17842178;
    public static final int SYS_BUILD = 18890815;
    public static final int SYS_DISABLE_SYS = 19947520;
    public static final int SYS_BOARD = 20987904;
    public static final int SYS_CLB_STATE = 22298624;
    public static final int SYS_MAC = 23085056;
    /**
     * Instrumentation ids covering orientation, three-axis sensor vectors, temperature, humidity,
     * pressure and compass version.
     */
    public static final int INS_AHRS_PITCH = 807026688;
    public static final int INS_AHRS_ROLL = 808075264;
    public static final int INS_AHRS_YAW = 809123840;
    public static final int INS_AHRS_A = 810172418;
    public static final int INS_AHRS_G = 811220994;
    public static final int INS_AHRS_H = 812269570;
    public static final int INS_TEMP = 812990464;
    public static final int INS_HUMID = 813776896;
    public static final int INS_COMPASS_VERSION = 816857088;
    public static final int INS_DISABLE_INS = 817913856;
    public static final int INS_PRESS_TEMP = 819281920;
    public static final int INS_PRESS = 820133888;
    public static final int INS_DEBUG_INS = 821059584;
    public static final int INS_GYRO = 822493186;
    /**
     * Network ids for addressing, link timing state and transceiver readings. They include four
     * numbered IP and four numbered MAC variables, one per channel, which the descriptions put in
     * place of the shared, deprecated NET_IPMUX_SRV_IP and NET_IPMUX_SRV_MAC.
     */
    public static final int NET_MAC_ADDR = 269565954;
    public static final int NET_IPMUX_PORTS = 270626819;
    public static final int NET_IPMUX_SRV_IP = 271740928;
    public static final int NET_IPMUX_SRV_MAC = 272723970;
    public static final int NET_SC_PORT = 273772544;
    public static final int NET_WR_DELTA = 275136515;
    public static final int NET_WR_BITSLIDE = 275857408;
    public static final int NET_WR_MU = 277037056;
    public static final int NET_WR_ST_PTP = 278151168;
    public static final int NET_WR_ST_GEN = 279199744;
    public static final int NET_WR_ST_SERV = 280248320;
    public static final int NET_CABLE_RTT = 281493504;
    public static final int NET_RX_INPUT_POWER = 282148864;
    public static final int NET_TX_OUTPUT_POWER = 283197440;
    public static final int NET_WR_TEMP = 284508160;
    public static final int NET_SFP_TEMP = 285556736;
    public static final int NET_DEBUG_NET = 286289920;
    public static final int NET_IPMUX_SRV_IP1 = 289566720;
    public static final int NET_IPMUX_SRV_IP2 = 290615296;
    public static final int NET_IPMUX_SRV_IP3 = 291663872;
    public static final int NET_IPMUX_SRV_IP4 = 292712448;
    public static final int NET_IPMUX_SRV_MAC1 = 293695490;
    public static final int NET_IPMUX_SRV_MAC2 = 294744066;
    public static final int NET_IPMUX_SRV_MAC3 = 295792642;
    public static final int NET_IPMUX_SRV_MAC4 = 296841218;
    /**
     * Base-module ids for power supply monitors, the optical amplifier readings and setpoints, and
     * the acoustic LBL emitter controls and status.
     */
    public static final int BSE_EDFA_EMI = 1343774720;
    public static final int BSE_EDFA_SETP_RD = 1344684032;
    public static final int BSE_EDFA_IOP = 1345732608;
    public static final int BSE_EDFA_OOP = 1346781184;
    public static final int BSE_EDFA_PUMPDC = 1347829760;
    public static final int BSE_EDFA_TEMP = 1348878336;
    public static final int BSE_EDFA_SN = 1349533727;
    public static final int BSE_EDFA_SETP_WR = 1351229440;
    public static final int BSE_BPS_IBACK = 1351696384;
    public static final int BSE_BPS_I12 = 1352744960;
    public static final int BSE_BPS_V375 = 1353793536;
    public static final int BSE_BPS_I375 = 1354842112;
    public static final int BSE_BPS_V5 = 1355890688;
    public static final int BSE_BPS_BREAKER = 1356939264;
    public static final int BSE_BPS_ALARM = 1357987840;
    public static final int BSE_ACDC_VOLT = 1359036416;
    public static final int BSE_ACDC_CUR = 1360084992;
    public static final int BSE_ACDC_TEMP = 1361330176;
    public static final int BSE_INST_FAIL = 1362124800;
    public static final int BSE_BPS_5V_I_M = 1363230720;
    public static final int BSE_BPS_LBL_I_M = 1364279296;
    public static final int BSE_BPS_DU_I_M = 1365327872;
    public static final int BSE_BPS_DU_IRTN_M = 1366376448;
    public static final int BSE_BPS_V_M = 1367425024;
    public static final int BSE_BPS_HYDRO_I_M = 1368473600;
    public static final int BSE_BPS_MON_THEATSINK_M = 1369522176;
    public static final int BSE_BPS_TBOARD_M = 1370570752;
    public static final int BSE_BPS_5V_I_MAX = 1371619328;
    public static final int BSE_BPS_LBL_I_MAX = 1372667904;
    public static final int BSE_BPS_DU_I_MAX = 1373716480;
    public static final int BSE_BPS_DU_IRTN_MAX = 1374765056;
    public static final int BSE_BPS_V_MAX = 1375813632;
    public static final int BSE_BPS_HYDRO_I_MAX = 1376862208;
    public static final int BSE_BPS_MON_THEATSINK_MAX = 1377910784;
    public static final int BSE_BPS_TBOARD_MAX = 1378959360;
    public static final int BSE_BPS_ALARM_MAX = 1380007936;
    public static final int BSE_BPS_ALARM_FIRED = 1381122048;
    public static final int BSE_EDFA_EMI_STATUS = 1382563840;
    public static final int BSE_ACDC_VOLTOUT = 1384202240;
    public static final int BSE_LBL_START_FREQ = 1385328640;
    public static final int BSE_LBL_STOP_FREQ = 1386377216;
    public static final int BSE_LBL_CENTRAL_FREQ = 1387425792;
    public static final int BSE_LBL_SIG_AMPL = 1388998656;
    public static final int BSE_LBL_SIG_DURATION = 1389522944;
    public static final int BSE_LBL_AUTO_EMIT_RATE = 1390440448;
    public static final int BSE_LBL_EMIT_RATE = 1391489024;
    public static final int BSE_LBL_TS_SE = 1392656384;
    public static final int BSE_LBL_DELTA_SE = 1393639424;
    public static final int BSE_LBL_CURR_CAP_VOLT = 1395277824;
    public static final int BSE_LBL_CURR_CAP_PRCE = 1396326400;
    public static final int BSE_LBL_CAP_SP = 1397387264;
    public static final int BSE_LBL_CMD = 1397780480;
    public static final int BSE_LBL_CMD_RESULT = 1398816768;
    public static final int BSE_LBL_TS_BOOT = 1399996416;
    public static final int BSE_LBL_RESTART_CAUSE = 1400913920;
    public static final int BSE_LBL_TRIGGER_CNT = 1402093568;
    public static final int BSE_LBL_VERSION = 1403011096;

    /**
     * Public read-only view of the id-to-VarInfo map. put, remove or clear on it throws
     * UnsupportedOperationException. get returns null for an id with no entry, and iteration
     * follows HashMap bucket order rather than the order the entries are registered below.
     */
    public static final Map<Integer, VarInfo> VAR_INFO;
    /**
     * Public read-only view of the name-to-id map. Its values are Integer, so unboxing
     * NAME_ID.get(name) into an int throws NullPointerException when the name is absent; test for
     * null or use containsKey first. Lookups are case-sensitive: "sys_dom_id" is not found.
     */
    public static final Map<String, Integer> NAME_ID;

    static {

        // Every variable is registered with the same two steps. First a put into _VAR_INFO keyed
        // by the id, with that id repeated as the first VarInfo argument; then a put into _NAME_ID
        // from the constant's name. A new variable needs both steps, since skipping the second
        // leaves it reachable by id but not by name. HashMap.put replaces on a duplicate key, so
        // reusing an existing id would silently overwrite the earlier VarInfo and leave VAR_INFO
        // with fewer entries than NAME_ID.
        _VAR_INFO.put(OPT_CHAN_STATUS, new VarInfo(OPT_CHAN_STATUS, 
                "opt.chan_status",
                "Channel status, 0=PMT at location 0, 30=PMT at location 30"));
        // The key string is typed by hand and must match the constant's identifier exactly. The
        // compiler cannot catch a typo here; it would only show up later as a failed name lookup.
        _NAME_ID.put("OPT_CHAN_STATUS", OPT_CHAN_STATUS);

        // Per the text, this is a one-byte setting per channel with 0 and 255 as the two scale
        // endpoints. The description is stored as concatenated, including the runs of padding
        // spaces between the pieces, so anything that displays it shows those spaces too.
        _VAR_INFO.put(OPT_PMT_HIGHVOLT, new VarInfo(OPT_PMT_HIGHVOLT, 
                "opt.pmt_highvolt",
                "High voltage settings per channel,  0=PMT at location 0,"
                + " 31=PMT at location 31             "
                + " Scaling ~: 0: -700V, 255: -1500V"));
        _NAME_ID.put("OPT_PMT_HIGHVOLT", OPT_PMT_HIGHVOLT);

        _VAR_INFO.put(OPT_PMT_THRESHOLD, new VarInfo(OPT_PMT_THRESHOLD, 
                "opt.pmt_threshold",
                "Threshold settings per channel,  0=PMT at location 0,"
                + " 31=PMT at location 31"
                + " Scaling: 0: 800mV, 255: 2400mV"));
        _NAME_ID.put("OPT_PMT_THRESHOLD", OPT_PMT_THRESHOLD);

        _VAR_INFO.put(OPT_PMT_ID, new VarInfo(OPT_PMT_ID, 
                "opt.pmt_id",
                "All PMT ID's, 0=PMT at location 0, 31=PMT at location 31"));
        _NAME_ID.put("OPT_PMT_ID", OPT_PMT_ID);

        _VAR_INFO.put(OPT_HR_VETO_THRES, new VarInfo(OPT_HR_VETO_THRES, 
                "opt.hr_veto_thres",
                "High-rate veto (hits per timeslice)"));
        _NAME_ID.put("OPT_HR_VETO_THRES", OPT_HR_VETO_THRES);

        // The text ties this mask to OPT_DISABLE_CH: a channel's enable bit takes effect only if
        // that channel is not disabled there. The map carries that rule as text only; nothing in
        // this class checks either value.
        _VAR_INFO.put(OPT_CHAN_ENABLE, new VarInfo(OPT_CHAN_ENABLE, 
                "opt.chan_enable",
                "Channel enable, bit per channel."
                + " Only channels which are not disabled by"
                + " OPT_DISABLE_CH can be enabled."));
        _NAME_ID.put("OPT_CHAN_ENABLE", OPT_CHAN_ENABLE);

        // With 16 ns ticks, the stated default of 4 ticks gives a pulse 4 × 16 = 64 ns long.
        _VAR_INFO.put(OPT_NANO_LENGTH2, new VarInfo(OPT_NANO_LENGTH2, 
                "opt.nano_length2",
                "Length of pulse in 16 ns ticks, default is 4 ticks"));
        _NAME_ID.put("OPT_NANO_LENGTH2", OPT_NANO_LENGTH2);

        // Worked check of the stated default: 0xC35 is 3125 ticks, and 3125 × 16 ns = 50,000 ns,
        // which is the 50 µs quoted in the text.
        _VAR_INFO.put(OPT_NANO_PERIOD2, new VarInfo(OPT_NANO_PERIOD2, 
                "opt.nano_period2",
                "Period of beacon in 16 ns ticks, default is 0xC35 ticks, or 50us"));
        _NAME_ID.put("OPT_NANO_PERIOD2", OPT_NANO_PERIOD2);

        _VAR_INFO.put(OPT_NANO_VOLT, new VarInfo(OPT_NANO_VOLT, 
                "opt.nano_volt",
                "Nano-beacon voltage in millivolts, 0-30000V"));
        _NAME_ID.put("OPT_NANO_VOLT", OPT_NANO_VOLT);

        _VAR_INFO.put(OPT_NANO_DELAY2, new VarInfo(OPT_NANO_DELAY2, 
                "opt.nano_delay2",
                "Nano-beacon delay in 16 ns ticks"));
        _NAME_ID.put("OPT_NANO_DELAY2", OPT_NANO_DELAY2);

        _VAR_INFO.put(OPT_NANO_PCOUNT2, new VarInfo(OPT_NANO_PCOUNT2, 
                "opt.nano_pcount2",
                "Nano-beacon pulse train count, each second"));
        _NAME_ID.put("OPT_NANO_PCOUNT2", OPT_NANO_PCOUNT2);

        _VAR_INFO.put(OPT_HR_VETO_ENA_CH, new VarInfo(OPT_HR_VETO_ENA_CH, 
                "opt.hr_veto_ena_ch",
                "High-rate veto enable, bit per channel"));
        _NAME_ID.put("OPT_HR_VETO_ENA_CH", OPT_HR_VETO_ENA_CH);

        _VAR_INFO.put(OPT_MULHIT_ENA_CH, new VarInfo(OPT_MULHIT_ENA_CH, 
                "opt.mulhit_ena_ch",
                "Multi-hit enable, bit per channel"));
        _NAME_ID.put("OPT_MULHIT_ENA_CH", OPT_MULHIT_ENA_CH);

        _VAR_INFO.put(OPT_MIN_TOT, new VarInfo(OPT_MIN_TOT, 
                "opt.min_tot",
                "Min ToT"));
        _NAME_ID.put("OPT_MIN_TOT", OPT_MIN_TOT);

        // The text lays the mask out in two fields, bits 30..11 for the large channels and bits
        // 10..0 for the small ones. It also requires the mask to be written before the INIT event.
        // That ordering is a rule for whoever sets the variable; this class only stores the text.
        _VAR_INFO.put(OPT_DISABLE_CH, new VarInfo(OPT_DISABLE_CH, 
                "opt.disable_ch",
                "Disables channels.\n"
                + "Bits 30..11 : large channels 19..1\n"
                + "Bits 10.. 0 : small channels 11..1\n"
                + "When _all_ channels of a board are disable, the octopus "
                + "will also not be addresed.\n"
                + "Disabling MUST happen before the INIT event, "
                + "otherwise may cause undefined behavior.\n"
                + "This will also disable any access to the PROMISE chip when "
                + "masked. Disabled channels"
                + "can not be enabled by the OPT_CHAN_ENABLE variable."));
        _NAME_ID.put("OPT_DISABLE_CH", OPT_DISABLE_CH);

        _VAR_INFO.put(OPT_DISABLE_OPT, new VarInfo(OPT_DISABLE_OPT, 
                "opt.disable_opt",
                "Disables parts of the optical subsystem. "
                + "For channels see DISABLE_CH.\n               "
                + "Disabling MUST happen before the INIT event, "
                + "otherwise may cause undefined behavior."));
        _NAME_ID.put("OPT_DISABLE_OPT", OPT_DISABLE_OPT);

        // Like the disable variables, this entry states a device state it must be set in (IDLE
        // here, before INIT for others). The constructor call passes that requirement only inside
        // the free-text description.
        _VAR_INFO.put(OPT_DEBUG_OPT, new VarInfo(OPT_DEBUG_OPT, 
                "opt.debug_opt",
                "Debug options for optics. Must be set in IDLE state."));
        _NAME_ID.put("OPT_DEBUG_OPT", OPT_DEBUG_OPT);

        _VAR_INFO.put(ACS_ACOU_CHAN, new VarInfo(ACS_ACOU_CHAN, 
                "acs.acou_chan",
                "Acoustics channel config"));
        _NAME_ID.put("ACS_ACOU_CHAN", ACS_ACOU_CHAN);

        _VAR_INFO.put(ACS_ACOU_RES, new VarInfo(ACS_ACOU_RES, 
                "acs.acou_res",
                "Acoustic resolution"));
        _NAME_ID.put("ACS_ACOU_RES", ACS_ACOU_RES);

        _VAR_INFO.put(SYS_RUN_NUMBER, new VarInfo(SYS_RUN_NUMBER, 
                "sys.run_number",
                "The current run number "
                + "20160704 Made run number configurable"));
        _NAME_ID.put("SYS_RUN_NUMBER", SYS_RUN_NUMBER);

        _VAR_INFO.put(SYS_DOM_ID, new VarInfo(SYS_DOM_ID, 
                "sys.dom_id",
                "DOM identifier"));
        _NAME_ID.put("SYS_DOM_ID", SYS_DOM_ID);

        // The duration is in microseconds, so a value of 100000 is a 100 ms timeslice.
        _VAR_INFO.put(SYS_TIME_SLICE_DUR, new VarInfo(SYS_TIME_SLICE_DUR, 
                "sys.time_slice_dur",
                "Timeslice duration in microseconds"));
        _NAME_ID.put("SYS_TIME_SLICE_DUR", SYS_TIME_SLICE_DUR);

        _VAR_INFO.put(SYS_STMACH_PKTSIZE, new VarInfo(SYS_STMACH_PKTSIZE, 
                "sys.stmach_pktsize",
                "Max packet size in bytes as chopped by the HW-StateMachine"));
        _NAME_ID.put("SYS_STMACH_PKTSIZE", SYS_STMACH_PKTSIZE);

        _VAR_INFO.put(SYS_PWR_MEAS, new VarInfo(SYS_PWR_MEAS, 
                "sys.pwr_meas",
                "Power measurement readings."));
        _NAME_ID.put("SYS_PWR_MEAS", SYS_PWR_MEAS);

        _VAR_INFO.put(SYS_HW_DATE_REV, new VarInfo(SYS_HW_DATE_REV, 
                "sys.hw_date_rev",
                "Hardware revision (YYMMDDBB hex)"));
        _NAME_ID.put("SYS_HW_DATE_REV", SYS_HW_DATE_REV);

        _VAR_INFO.put(SYS_SYS_RUN_ENA, new VarInfo(SYS_SYS_RUN_ENA, 
                "sys.sys_run_ena",
                "Run-state Enable mask"));
        _NAME_ID.put("SYS_SYS_RUN_ENA", SYS_SYS_RUN_ENA);

        _VAR_INFO.put(SYS_IMGTYPE, new VarInfo(SYS_IMGTYPE, 
                "sys.imgtype",
                "Currently running image type"));
        _NAME_ID.put("SYS_IMGTYPE", SYS_IMGTYPE);

        // Hundredths of a degree are scaled integers: a reading of 4525 means 45.25 degrees. The
        // same scale is stated for SYS_POWER_TEMP, INS_TEMP, INS_PRESS_TEMP, NET_WR_TEMP and
        // NET_SFP_TEMP. BSE_EDFA_TEMP uses thousandths and BSE_ACDC_TEMP whole degrees.
        _VAR_INFO.put(SYS_FPGA_TEMP, new VarInfo(SYS_FPGA_TEMP, 
                "sys.fpga_temp",
                "FPGA core temperature in 1/100th of a degree"));
        _NAME_ID.put("SYS_FPGA_TEMP", SYS_FPGA_TEMP);

        _VAR_INFO.put(SYS_POWER_TEMP, new VarInfo(SYS_POWER_TEMP, 
                "sys.power_temp",
                "Power board temperature in 1/100th of a degree"));
        _NAME_ID.put("SYS_POWER_TEMP", SYS_POWER_TEMP);

        _VAR_INFO.put(SYS_TDC_TS_FIFOC, new VarInfo(SYS_TDC_TS_FIFOC, 
                "sys.tdc_ts_fifoc",
                "TDC timestamp fifo count"));
        _NAME_ID.put("SYS_TDC_TS_FIFOC", SYS_TDC_TS_FIFOC);

        _VAR_INFO.put(SYS_AES_TS_FIFOC, new VarInfo(SYS_AES_TS_FIFOC, 
                "sys.aes_ts_fifoc",
                "AES timestamp fifo count"));
        _NAME_ID.put("SYS_AES_TS_FIFOC", SYS_AES_TS_FIFOC);

        _VAR_INFO.put(SYS_LOAD, new VarInfo(SYS_LOAD, 
                "sys.load",
                "System load"));
        _NAME_ID.put("SYS_LOAD", SYS_LOAD);

        // The text marks this value as a zero-terminated string, so a reader should stop at the
        // first zero byte rather than use the whole buffer.
        _VAR_INFO.put(SYS_BUILD, new VarInfo(SYS_BUILD, 
                "sys.build",
                "Image build info (type/hash/date) [0 terminated string]"));
        _NAME_ID.put("SYS_BUILD", SYS_BUILD);

        _VAR_INFO.put(SYS_DISABLE_SYS, new VarInfo(SYS_DISABLE_SYS, 
                "sys.disable_sys",
                "Disable parts of the system.\n               "
                + "Disabling MUST happen before the INIT event, "
                + "otherwise may cause undefined behavior."));
        _NAME_ID.put("SYS_DISABLE_SYS", SYS_DISABLE_SYS);

        _VAR_INFO.put(SYS_BOARD, new VarInfo(SYS_BOARD, 
                "sys.board",
                "CLB major board version"));
        _NAME_ID.put("SYS_BOARD", SYS_BOARD);

        _VAR_INFO.put(SYS_CLB_STATE, new VarInfo(SYS_CLB_STATE, 
                "sys.clb_state",
                "Current CLB State, see states.json5 for the meaning of the value"));
        _NAME_ID.put("SYS_CLB_STATE", SYS_CLB_STATE);

        _VAR_INFO.put(SYS_MAC, new VarInfo(SYS_MAC, 
                "sys.mac",
                "1 GbE MAC type"));
        _NAME_ID.put("SYS_MAC", SYS_MAC);

        _VAR_INFO.put(INS_AHRS_PITCH, new VarInfo(INS_AHRS_PITCH, 
                "ins.ahrs_pitch",
                "Pitch in degrees"));
        _NAME_ID.put("INS_AHRS_PITCH", INS_AHRS_PITCH);

        _VAR_INFO.put(INS_AHRS_ROLL, new VarInfo(INS_AHRS_ROLL, 
                "ins.ahrs_roll",
                "Roll in degrees"));
        _NAME_ID.put("INS_AHRS_ROLL", INS_AHRS_ROLL);

        _VAR_INFO.put(INS_AHRS_YAW, new VarInfo(INS_AHRS_YAW, 
                "ins.ahrs_yaw",
                "Yaw in degrees"));
        _NAME_ID.put("INS_AHRS_YAW", INS_AHRS_YAW);

        // The three vector variables (acceleration, angular velocity and magnetic field) hold
        // three entries each, indexed 0 = X, 1 = Y and 2 = Z.
        _VAR_INFO.put(INS_AHRS_A, new VarInfo(INS_AHRS_A, 
                "ins.ahrs_a",
                "Acceleration projection, (Index 0=X, 1=Y, 2=Z)"));
        _NAME_ID.put("INS_AHRS_A", INS_AHRS_A);

        _VAR_INFO.put(INS_AHRS_G, new VarInfo(INS_AHRS_G, 
                "ins.ahrs_g",
                "Angular velocity projection, (Index 0=X, 1=Y, 2=Z)"));
        _NAME_ID.put("INS_AHRS_G", INS_AHRS_G);

        _VAR_INFO.put(INS_AHRS_H, new VarInfo(INS_AHRS_H, 
                "ins.ahrs_h",
                "Magnetic field projection, (Index 0=X, 1=Y, 2=Z)"));
        _NAME_ID.put("INS_AHRS_H", INS_AHRS_H);

        _VAR_INFO.put(INS_TEMP, new VarInfo(INS_TEMP, 
                "ins.temp",
                "Temperature in 1/100th of a degree (sht21)"));
        _NAME_ID.put("INS_TEMP", INS_TEMP);

        _VAR_INFO.put(INS_HUMID, new VarInfo(INS_HUMID, 
                "ins.humid",
                "Humidity in 1/100th RH"));
        _NAME_ID.put("INS_HUMID", INS_HUMID);

        // The text defines special values: 0 for no compass or a very old one, and 254 and 255
        // reserved for two particular sensor chips. Any other value is version × 10, so 41 means
        // version 4.1 and 30 means version 3.0.
        _VAR_INFO.put(INS_COMPASS_VERSION, new VarInfo(INS_COMPASS_VERSION, 
                "ins.compass_version",
                "Compass version: "
                + "             0 if not available or very old version. "
                + "             255 for LSM303. "
                + "             254 for MC6470. "
                + "             Otherwise version * 10, "
                + "e.g. version 4.1 would be value 41"));
        _NAME_ID.put("INS_COMPASS_VERSION", INS_COMPASS_VERSION);

        _VAR_INFO.put(INS_DISABLE_INS, new VarInfo(INS_DISABLE_INS, 
                "ins.disable_ins",
                "Disable instrumentation.\n               "
                + "Disabling MUST happen before the INIT event, "
                + "otherwise may cause undefined behavior."));
        _NAME_ID.put("INS_DISABLE_INS", INS_DISABLE_INS);

        _VAR_INFO.put(INS_PRESS_TEMP, new VarInfo(INS_PRESS_TEMP, 
                "ins.press_temp",
                "Temperature in 1/100th of a degree from pressure sensor"));
        _NAME_ID.put("INS_PRESS_TEMP", INS_PRESS_TEMP);

        // Pressure is in hundredths of a millibar, so a reading of 101325 means 1013.25 mbar.
        _VAR_INFO.put(INS_PRESS, new VarInfo(INS_PRESS, 
                "ins.press",
                "Pressure in 1/100th mbar"));
        _NAME_ID.put("INS_PRESS", INS_PRESS);

        _VAR_INFO.put(INS_DEBUG_INS, new VarInfo(INS_DEBUG_INS, 
                "ins.debug_ins",
                "Instrumentation debug functions. Must be set before INIT event."));
        _NAME_ID.put("INS_DEBUG_INS", INS_DEBUG_INS);

        _VAR_INFO.put(INS_GYRO, new VarInfo(INS_GYRO, 
                "ins.gyro",
                "Rotation in milli-degrees-per-second (m\u00b0/s)"));
        _NAME_ID.put("INS_GYRO", INS_GYRO);

        // A MAC address is packed as three 16-bit words, high byte first: [0x0012, 0x3456, 0x789A]
        // stands for 00:12:34:56:78:9A. Every IPMUX_SRV_MAC variable below states the same
        // packing.
        _VAR_INFO.put(NET_MAC_ADDR, new VarInfo(NET_MAC_ADDR, 
                "net.mac_addr",
                "Modules (Local) MAC address "
                + "             Encoding,"
                + " [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
        _NAME_ID.put("NET_MAC_ADDR", NET_MAC_ADDR);

        // The port list is indexed by channel: 0 TDC, 1 acoustics, 2 monitoring, 3 packet
        // generator. The numbered IP and MAC variables below count from 1, so index 0 here pairs
        // with NET_IPMUX_SRV_IP1 and NET_IPMUX_SRV_MAC1.
        _VAR_INFO.put(NET_IPMUX_PORTS, new VarInfo(NET_IPMUX_PORTS, 
                "net.ipmux_ports",
                "IP Mux ports: \n               "
                + "0 - TDC, 1 - Accoustics,"
                + " 2 - Monitoring, 3 - Packet Generator\n               "
                + "Note: Set both source and destination port"));
        _NAME_ID.put("NET_IPMUX_PORTS", NET_IPMUX_PORTS);

        // An IPv4 address is packed into one int with the first octet in the top byte, so
        // 0x0A000005 stands for 10.0.0.5. The text marks this shared address as deprecated in
        // favour of the four numbered variables.
        _VAR_INFO.put(NET_IPMUX_SRV_IP, new VarInfo(NET_IPMUX_SRV_IP, 
                "net.ipmux_srv_ip",
                "Server (Destination) IP address\n               "
                + "Note: you can set an IP for each channel"
                + " using IPMUX_SRV_IP<#> variables\n               "
                + "Note: This variable has been deprecated\n               "
                + "Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
        _NAME_ID.put("NET_IPMUX_SRV_IP", NET_IPMUX_SRV_IP);

        // Per the text, writing zero asks the device to resolve the server MAC itself instead of
        // using a fixed one.
        _VAR_INFO.put(NET_IPMUX_SRV_MAC, new VarInfo(NET_IPMUX_SRV_MAC, 
                "net.ipmux_srv_mac",
                "Server (Destination) MAC address, set to 00 to resolve.\n                "
                + "Note: you can set a MAC for each channel"
                + " using IPMUX_SRV_MAC<#> variables.\n                "
                + "This variable has been depicated use IPMUX_SRV_MAC# variables \n               "
                + "Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
        _NAME_ID.put("NET_IPMUX_SRV_MAC", NET_IPMUX_SRV_MAC);

        _VAR_INFO.put(NET_SC_PORT, new VarInfo(NET_SC_PORT, 
                "net.sc_port",
                "Slow control port"));
        _NAME_ID.put("NET_SC_PORT", NET_SC_PORT);

        _VAR_INFO.put(NET_WR_DELTA, new VarInfo(NET_WR_DELTA, 
                "net.wr_delta",
                "White Rabbit Delta values, where each entry is a delta-value."));
        _NAME_ID.put("NET_WR_DELTA", NET_WR_DELTA);

        _VAR_INFO.put(NET_WR_BITSLIDE, new VarInfo(NET_WR_BITSLIDE, 
                "net.wr_bitslide",
                "White Rabbit Bitslide value"));
        _NAME_ID.put("NET_WR_BITSLIDE", NET_WR_BITSLIDE);

        _VAR_INFO.put(NET_WR_MU, new VarInfo(NET_WR_MU, 
                "net.wr_mu",
                "White Rabbit Round-Trip time"));
        _NAME_ID.put("NET_WR_MU", NET_WR_MU);

        _VAR_INFO.put(NET_WR_ST_PTP, new VarInfo(NET_WR_ST_PTP, 
                "net.wr_st_ptp",
                "White Rabbit PTP State"));
        _NAME_ID.put("NET_WR_ST_PTP", NET_WR_ST_PTP);

        _VAR_INFO.put(NET_WR_ST_GEN, new VarInfo(NET_WR_ST_GEN, 
                "net.wr_st_gen",
                "White Rabbit general state"));
        _NAME_ID.put("NET_WR_ST_GEN", NET_WR_ST_GEN);

        _VAR_INFO.put(NET_WR_ST_SERV, new VarInfo(NET_WR_ST_SERV, 
                "net.wr_st_serv",
                "White Rabbit servo state"));
        _NAME_ID.put("NET_WR_ST_SERV", NET_WR_ST_SERV);

        // Round-trip time is in picoseconds, so 1,000,000 ps is 1 µs.
        _VAR_INFO.put(NET_CABLE_RTT, new VarInfo(NET_CABLE_RTT, 
                "net.cable_rtt",
                "Cable roundtrip time in ps"));
        _NAME_ID.put("NET_CABLE_RTT", NET_CABLE_RTT);

        // Power is counted in 0.1 µW steps, so a reading of 250 means 25.0 µW. The transmit
        // variable below states the same step.
        _VAR_INFO.put(NET_RX_INPUT_POWER, new VarInfo(NET_RX_INPUT_POWER, 
                "net.rx_input_power",
                "Receiver input power in steps of 0.1 uW per count"));
        _NAME_ID.put("NET_RX_INPUT_POWER", NET_RX_INPUT_POWER);

        _VAR_INFO.put(NET_TX_OUTPUT_POWER, new VarInfo(NET_TX_OUTPUT_POWER, 
                "net.tx_output_power",
                "Receiver output power in steps of 0.1 uW per count"));
        _NAME_ID.put("NET_TX_OUTPUT_POWER", NET_TX_OUTPUT_POWER);

        _VAR_INFO.put(NET_WR_TEMP, new VarInfo(NET_WR_TEMP, 
                "net.wr_temp",
                "White Rabbit temperature (DS18S20), in 1/100th of a degree"));
        _NAME_ID.put("NET_WR_TEMP", NET_WR_TEMP);

        _VAR_INFO.put(NET_SFP_TEMP, new VarInfo(NET_SFP_TEMP, 
                "net.sfp_temp",
                "SFP module temperature, in 1/100th of a degree"));
        _NAME_ID.put("NET_SFP_TEMP", NET_SFP_TEMP);

        _VAR_INFO.put(NET_DEBUG_NET, new VarInfo(NET_DEBUG_NET, 
                "net.debug_net",
                "Debug options for the network. Set in IDLE state."));
        _NAME_ID.put("NET_DEBUG_NET", NET_DEBUG_NET);

        // Per the text, a numbered address left at 0 falls back to NET_IPMUX_SRV_IP when that one
        // is non-zero. For example, with SRV_IP = 0x0A000001 and SRV_IP1 = 0, channel 1 sends to
        // 10.0.0.1. A non-zero numbered value is used as it stands.
        _VAR_INFO.put(NET_IPMUX_SRV_IP1, new VarInfo(NET_IPMUX_SRV_IP1, 
                "net.ipmux_srv_ip1",
                "Server (Destination) IP address for Ipmux ch 1: TDCs                "
                + "When set to 0 and IPMUX_SVRIP != 0, will copy value from "
                + "IPMUX_SVR_IP.                "
                + "Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
        _NAME_ID.put("NET_IPMUX_SRV_IP1", NET_IPMUX_SRV_IP1);

        _VAR_INFO.put(NET_IPMUX_SRV_IP2, new VarInfo(NET_IPMUX_SRV_IP2, 
                "net.ipmux_srv_ip2",
                "Server (Destination) IP address for Ipmux ch 2: Acoustics                "
                + "When set to 0 and IPMUX_SVRIP != 0, will copy value from "
                + "IPMUX_SVR_IP.                "
                + "Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
        _NAME_ID.put("NET_IPMUX_SRV_IP2", NET_IPMUX_SRV_IP2);

        _VAR_INFO.put(NET_IPMUX_SRV_IP3, new VarInfo(NET_IPMUX_SRV_IP3, 
                "net.ipmux_srv_ip3",
                "Server (Destination) IP address for Ipmux ch 3: Monitoring                "
                + "When set to 0 and IPMUX_SVRIP != 0, will copy value from "
                + "IPMUX_SVR_IP.                "
                + "Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
        _NAME_ID.put("NET_IPMUX_SRV_IP3", NET_IPMUX_SRV_IP3);

        _VAR_INFO.put(NET_IPMUX_SRV_IP4, new VarInfo(NET_IPMUX_SRV_IP4, 
                "net.ipmux_srv_ip4",
                "Server (Destination) IP address for Ipmux ch4: Packet generator                "
                + "When set to 0 and IPMUX_SVRIP != 0, will copy value from "
                + "IPMUX_SVR_IP.                "
                + "Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
        _NAME_ID.put("NET_IPMUX_SRV_IP4", NET_IPMUX_SRV_IP4);

        // As with the shared MAC, all zeros requests resolution. The four numbered MAC entries are
        // registered in channel order 1 to 4, matching the numbered IP entries above.
        _VAR_INFO.put(NET_IPMUX_SRV_MAC1, new VarInfo(NET_IPMUX_SRV_MAC1, 
                "net.ipmux_srv_mac1",
                "Server MAC address for Ipmux ch1: TDCs.                "
                + "Set to all 0 to resolve.                "
                + "Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
        _NAME_ID.put("NET_IPMUX_SRV_MAC1", NET_IPMUX_SRV_MAC1);

        _VAR_INFO.put(NET_IPMUX_SRV_MAC2, new VarInfo(NET_IPMUX_SRV_MAC2, 
                "net.ipmux_srv_mac2",
                "Server MAC address for Ipmux ch2: Acoustics,                "
                + "Set to all to 0 to resolve.                "
                + "Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
        _NAME_ID.put("NET_IPMUX_SRV_MAC2", NET_IPMUX_SRV_MAC2);

        _VAR_INFO.put(NET_IPMUX_SRV_MAC3, new VarInfo(NET_IPMUX_SRV_MAC3, 
                "net.ipmux_srv_mac3",
                "Server MAC address for Ipmux ch3: Monitoring.                "
                + "Set to all to 0 to resolve.                "
                + "Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
        _NAME_ID.put("NET_IPMUX_SRV_MAC3", NET_IPMUX_SRV_MAC3);

        _VAR_INFO.put(NET_IPMUX_SRV_MAC4, new VarInfo(NET_IPMUX_SRV_MAC4, 
                "net.ipmux_srv_mac4",
                "Server (Destination) MAC address for Ipmux ch4: Packet generator                "
                + "Set to all to 0 to resolve.                "
                + "Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
        _NAME_ID.put("NET_IPMUX_SRV_MAC4", NET_IPMUX_SRV_MAC4);

        _VAR_INFO.put(BSE_EDFA_EMI, new VarInfo(BSE_EDFA_EMI, 
                "bse.edfa_emi",
                "Emission"));
        _NAME_ID.put("BSE_EDFA_EMI", BSE_EDFA_EMI);

        // Milli-dBm are scaled integers: -3500 means -3.5 dBm. The matching write variable
        // BSE_EDFA_SETP_WR is described in whole dBm, so the read and write setpoints differ by a
        // factor of 1000 in their stated units.
        _VAR_INFO.put(BSE_EDFA_SETP_RD, new VarInfo(BSE_EDFA_SETP_RD, 
                "bse.edfa_setp_rd",
                "Monitored Power Setpoint for APC mode (in milli dBm)"));
        _NAME_ID.put("BSE_EDFA_SETP_RD", BSE_EDFA_SETP_RD);

        _VAR_INFO.put(BSE_EDFA_IOP, new VarInfo(BSE_EDFA_IOP, 
                "bse.edfa_iop",
                "Input Optical Power (in milli dBm)"));
        _NAME_ID.put("BSE_EDFA_IOP", BSE_EDFA_IOP);

        _VAR_INFO.put(BSE_EDFA_OOP, new VarInfo(BSE_EDFA_OOP, 
                "bse.edfa_oop",
                "Output Optical Power (in milli dBm)"));
        _NAME_ID.put("BSE_EDFA_OOP", BSE_EDFA_OOP);

        // Pump current is in microamperes, so 250000 means 250 mA.
        _VAR_INFO.put(BSE_EDFA_PUMPDC, new VarInfo(BSE_EDFA_PUMPDC, 
                "bse.edfa_pumpdc",
                "Diode Pump Current (in micro A)"));
        _NAME_ID.put("BSE_EDFA_PUMPDC", BSE_EDFA_PUMPDC);

        // Thousandths of a degree: 21500 means 21.5 °C, a finer scale than the hundredths used by
        // the SYS, INS and NET temperatures.
        _VAR_INFO.put(BSE_EDFA_TEMP, new VarInfo(BSE_EDFA_TEMP, 
                "bse.edfa_temp",
                "Temperature (in milli degrees celsius)"));
        _NAME_ID.put("BSE_EDFA_TEMP", BSE_EDFA_TEMP);

        _VAR_INFO.put(BSE_EDFA_SN, new VarInfo(BSE_EDFA_SN, 
                "bse.edfa_sn",
                "Serial number (Ascii string)"));
        _NAME_ID.put("BSE_EDFA_SN", BSE_EDFA_SN);

        _VAR_INFO.put(BSE_EDFA_SETP_WR, new VarInfo(BSE_EDFA_SETP_WR, 
                "bse.edfa_setp_wr",
                "Settings for Power Setpoint (in dBm)"));
        _NAME_ID.put("BSE_EDFA_SETP_WR", BSE_EDFA_SETP_WR);

        // The power-supply monitors give raw 10-bit ADC counts from 0 to 1023. No conversion to
        // volts or amperes is recorded here, so a reading of 512 only says the input is at about
        // half scale.
        _VAR_INFO.put(BSE_BPS_IBACK, new VarInfo(BSE_BPS_IBACK, 
                "bse.bps_iback",
                "Backbone current (0 to 1023 ADC raw)"));
        _NAME_ID.put("BSE_BPS_IBACK", BSE_BPS_IBACK);

        _VAR_INFO.put(BSE_BPS_I12, new VarInfo(BSE_BPS_I12, 
                "bse.bps_i12",
                "Current of 12V line (0 to 1023 ADC raw)"));
        _NAME_ID.put("BSE_BPS_I12", BSE_BPS_I12);

        _VAR_INFO.put(BSE_BPS_V375, new VarInfo(BSE_BPS_V375, 
                "bse.bps_v375",
                "Voltage of 375V line (0 to 1023 ADC raw)"));
        _NAME_ID.put("BSE_BPS_V375", BSE_BPS_V375);

        _VAR_INFO.put(BSE_BPS_I375, new VarInfo(BSE_BPS_I375, 
                "bse.bps_i375",
                "Current of 375V line (0 to 1023 ADC raw)"));
        _NAME_ID.put("BSE_BPS_I375", BSE_BPS_I375);

        _VAR_INFO.put(BSE_BPS_V5, new VarInfo(BSE_BPS_V5, 
                "bse.bps_v5",
                "Voltage of 5V line (0 to 1023 ADC raw)"));
        _NAME_ID.put("BSE_BPS_V5", BSE_BPS_V5);

        _VAR_INFO.put(BSE_BPS_BREAKER, new VarInfo(BSE_BPS_BREAKER, 
                "bse.bps_breaker",
                "Breaker status"));
        _NAME_ID.put("BSE_BPS_BREAKER", BSE_BPS_BREAKER);

        _VAR_INFO.put(BSE_BPS_ALARM, new VarInfo(BSE_BPS_ALARM, 
                "bse.bps_alarm",
                "Alarm Status"));
        _NAME_ID.put("BSE_BPS_ALARM", BSE_BPS_ALARM);

        _VAR_INFO.put(BSE_ACDC_VOLT, new VarInfo(BSE_ACDC_VOLT, 
                "bse.acdc_volt",
                "ACDC Voltage, between 300 and 556 V"));
        _NAME_ID.put("BSE_ACDC_VOLT", BSE_ACDC_VOLT);

        _VAR_INFO.put(BSE_ACDC_CUR, new VarInfo(BSE_ACDC_CUR, 
                "bse.acdc_cur",
                "ACDC Current, between 0 and 2560 A"));
        _NAME_ID.put("BSE_ACDC_CUR", BSE_ACDC_CUR);

        _VAR_INFO.put(BSE_ACDC_TEMP, new VarInfo(BSE_ACDC_TEMP, 
                "bse.acdc_temp",
                "ACDC Temperature in degrees Centigrade"));
        _NAME_ID.put("BSE_ACDC_TEMP", BSE_ACDC_TEMP);

        // Per the text the failure mask is sticky: once a device's bit is set, that device is not
        // read again until the bit is cleared.
        _VAR_INFO.put(BSE_INST_FAIL, new VarInfo(BSE_INST_FAIL, 
                "bse.inst_fail",
                "Bitmask containing error devices. Once errored they will not "
                + "             be read again until cleared"));
        _NAME_ID.put("BSE_INST_FAIL", BSE_INST_FAIL);

        // Each _M monitor entry has a _MAX counterpart registered further down under the same
        // stem, for example BSE_BPS_5V_I_M with BSE_BPS_5V_I_MAX. Adding a monitor usually means
        // adding both pairs of puts.
        _VAR_INFO.put(BSE_BPS_5V_I_M, new VarInfo(BSE_BPS_5V_I_M, 
                "bse.bps_5v_i_m",
                "MON_5V_I_VALUE  0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_5V_I_M", BSE_BPS_5V_I_M);

        _VAR_INFO.put(BSE_BPS_LBL_I_M, new VarInfo(BSE_BPS_LBL_I_M, 
                "bse.bps_lbl_i_m",
                "MON_LBL_I_VALUE line 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_LBL_I_M", BSE_BPS_LBL_I_M);

        _VAR_INFO.put(BSE_BPS_DU_I_M, new VarInfo(BSE_BPS_DU_I_M, 
                "bse.bps_du_i_m",
                "MON_DU_I_VALUE from 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_DU_I_M", BSE_BPS_DU_I_M);

        _VAR_INFO.put(BSE_BPS_DU_IRTN_M, new VarInfo(BSE_BPS_DU_IRTN_M, 
                "bse.bps_du_irtn_m",
                "MON_DU_IRTN_VALUE"));
        _NAME_ID.put("BSE_BPS_DU_IRTN_M", BSE_BPS_DU_IRTN_M);

        _VAR_INFO.put(BSE_BPS_V_M, new VarInfo(BSE_BPS_V_M, 
                "bse.bps_v_m",
                "MON_BPS_V_VALUE 375V line from "
                + " 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_V_M", BSE_BPS_V_M);

        _VAR_INFO.put(BSE_BPS_HYDRO_I_M, new VarInfo(BSE_BPS_HYDRO_I_M, 
                "bse.bps_hydro_i_m",
                "MON_HYDRO_I_VALUE from "
                + " 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_HYDRO_I_M", BSE_BPS_HYDRO_I_M);

        _VAR_INFO.put(BSE_BPS_MON_THEATSINK_M, new VarInfo(BSE_BPS_MON_THEATSINK_M, 
                "bse.bps_mon_theatsink_m",
                "MON_THEATSINK_VALUE"));
        _NAME_ID.put("BSE_BPS_MON_THEATSINK_M", BSE_BPS_MON_THEATSINK_M);

        _VAR_INFO.put(BSE_BPS_TBOARD_M, new VarInfo(BSE_BPS_TBOARD_M, 
                "bse.bps_tboard_m",
                "MON_TBOARD_VALUE"));
        _NAME_ID.put("BSE_BPS_TBOARD_M", BSE_BPS_TBOARD_M);

        _VAR_INFO.put(BSE_BPS_5V_I_MAX, new VarInfo(BSE_BPS_5V_I_MAX, 
                "bse.bps_5v_i_max",
                "MON_5V_I_MAX_VALUE 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_5V_I_MAX", BSE_BPS_5V_I_MAX);

        _VAR_INFO.put(BSE_BPS_LBL_I_MAX, new VarInfo(BSE_BPS_LBL_I_MAX, 
                "bse.bps_lbl_i_max",
                "MON_LBL_I_MAX_VALUE line 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_LBL_I_MAX", BSE_BPS_LBL_I_MAX);

        _VAR_INFO.put(BSE_BPS_DU_I_MAX, new VarInfo(BSE_BPS_DU_I_MAX, 
                "bse.bps_du_i_max",
                "MON_DU_I_MAX_VALUE from 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_DU_I_MAX", BSE_BPS_DU_I_MAX);

        _VAR_INFO.put(BSE_BPS_DU_IRTN_MAX, new VarInfo(BSE_BPS_DU_IRTN_MAX, 
                "bse.bps_du_irtn_max",
                "MON_DU_IRTN_MAX_VALUE"));
        _NAME_ID.put("BSE_BPS_DU_IRTN_MAX", BSE_BPS_DU_IRTN_MAX);

        _VAR_INFO.put(BSE_BPS_V_MAX, new VarInfo(BSE_BPS_V_MAX, 
                "bse.bps_v_max",
                "MON_BPS_V_MAX_VALUE 375V line from "
                + "0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_V_MAX", BSE_BPS_V_MAX);

        _VAR_INFO.put(BSE_BPS_HYDRO_I_MAX, new VarInfo(BSE_BPS_HYDRO_I_MAX, 
                "bse.bps_hydro_i_max",
                "MON_HYDRO_I_MAX_VALUE from 0 to 1023 ADC raw"));
        _NAME_ID.put("BSE_BPS_HYDRO_I_MAX", BSE_BPS_HYDRO_I_MAX);

        _VAR_INFO.put(BSE_BPS_MON_THEATSINK_MAX, new VarInfo(BSE_BPS_MON_THEATSINK_MAX, 
                "bse.bps_mon_theatsink_max",
                "MON_THEATSINK_MAX_VALUE"));
        _NAME_ID.put("BSE_BPS_MON_THEATSINK_MAX", BSE_BPS_MON_THEATSINK_MAX);

        _VAR_INFO.put(BSE_BPS_TBOARD_MAX, new VarInfo(BSE_BPS_TBOARD_MAX, 
                "bse.bps_tboard_max",
                "MON_TBOARD_MAX_VALUE"));
        _NAME_ID.put("BSE_BPS_TBOARD_MAX", BSE_BPS_TBOARD_MAX);

        // The mask carries four named alarm flags, two negative and two positive, each set when
        // its input is high.
        _VAR_INFO.put(BSE_BPS_ALARM_MAX, new VarInfo(BSE_BPS_ALARM_MAX, 
                "bse.bps_alarm_max",
                "Alarm Status Bitmask: "
                + "ALRMNEG2 ALRMNEG1 ALRMPOS2 ALRMPOS1, "
                + "set when high"));
        _NAME_ID.put("BSE_BPS_ALARM_MAX", BSE_BPS_ALARM_MAX);

        _VAR_INFO.put(BSE_BPS_ALARM_FIRED, new VarInfo(BSE_BPS_ALARM_FIRED, 
                "bse.bps_alarm_fired",
                "Alarm Fired"));
        _NAME_ID.put("BSE_BPS_ALARM_FIRED", BSE_BPS_ALARM_FIRED);

        _VAR_INFO.put(BSE_EDFA_EMI_STATUS, new VarInfo(BSE_EDFA_EMI_STATUS, 
                "bse.edfa_emi_status",
                "Emission status"));
        _NAME_ID.put("BSE_EDFA_EMI_STATUS", BSE_EDFA_EMI_STATUS);

        _VAR_INFO.put(BSE_ACDC_VOLTOUT, new VarInfo(BSE_ACDC_VOLTOUT, 
                "bse.acdc_voltout",
                "ACDC Volt-out"));
        _NAME_ID.put("BSE_ACDC_VOLTOUT", BSE_ACDC_VOLTOUT);

        _VAR_INFO.put(BSE_LBL_START_FREQ, new VarInfo(BSE_LBL_START_FREQ, 
                "bse.lbl_start_freq",
                "Acoustic start frequency Hz (Sweep)"));
        _NAME_ID.put("BSE_LBL_START_FREQ", BSE_LBL_START_FREQ);

        _VAR_INFO.put(BSE_LBL_STOP_FREQ, new VarInfo(BSE_LBL_STOP_FREQ, 
                "bse.lbl_stop_freq",
                "Acoustic end frequency Hz (Sweep)"));
        _NAME_ID.put("BSE_LBL_STOP_FREQ", BSE_LBL_STOP_FREQ);

        _VAR_INFO.put(BSE_LBL_CENTRAL_FREQ, new VarInfo(BSE_LBL_CENTRAL_FREQ, 
                "bse.lbl_central_freq",
                "Acoustic central frequency Hz (sinus)"));
        _NAME_ID.put("BSE_LBL_CENTRAL_FREQ", BSE_LBL_CENTRAL_FREQ);

        // Amplitude is stated as a fraction from 0.0 to 1.0 of full scale.
        _VAR_INFO.put(BSE_LBL_SIG_AMPL, new VarInfo(BSE_LBL_SIG_AMPL, 
                "bse.lbl_sig_ampl",
                "Signal amplitude (0.0-1.0)"));
        _NAME_ID.put("BSE_LBL_SIG_AMPL", BSE_LBL_SIG_AMPL);

        _VAR_INFO.put(BSE_LBL_SIG_DURATION, new VarInfo(BSE_LBL_SIG_DURATION, 
                "bse.lbl_sig_duration",
                "Sin/sweep duration in us"));
        _NAME_ID.put("BSE_LBL_SIG_DURATION", BSE_LBL_SIG_DURATION);

        // The stated ranges differ between the two emit rates: this automatic interval allows 0 to
        // 120 seconds, while the hardware interval below starts at 1.
        _VAR_INFO.put(BSE_LBL_AUTO_EMIT_RATE, new VarInfo(BSE_LBL_AUTO_EMIT_RATE, 
                "bse.lbl_auto_emit_rate",
                "Signal auto emit trigger interval time in seconds (0:120)"));
        _NAME_ID.put("BSE_LBL_AUTO_EMIT_RATE", BSE_LBL_AUTO_EMIT_RATE);

        _VAR_INFO.put(BSE_LBL_EMIT_RATE, new VarInfo(BSE_LBL_EMIT_RATE, 
                "bse.lbl_emit_rate",
                "Signal hw emit trigger interval time in seconds (1:120)"));
        _NAME_ID.put("BSE_LBL_EMIT_RATE", BSE_LBL_EMIT_RATE);

        _VAR_INFO.put(BSE_LBL_TS_SE, new VarInfo(BSE_LBL_TS_SE, 
                "bse.lbl_ts_se",
                "Sweep event timestamp, in seconds since power-up"));
        _NAME_ID.put("BSE_LBL_TS_SE", BSE_LBL_TS_SE);

        _VAR_INFO.put(BSE_LBL_DELTA_SE, new VarInfo(BSE_LBL_DELTA_SE, 
                "bse.lbl_delta_se",
                "Signal emit interval time in seconds"));
        _NAME_ID.put("BSE_LBL_DELTA_SE", BSE_LBL_DELTA_SE);

        _VAR_INFO.put(BSE_LBL_CURR_CAP_VOLT, new VarInfo(BSE_LBL_CURR_CAP_VOLT, 
                "bse.lbl_curr_cap_volt",
                "Current Capacitor voltage"));
        _NAME_ID.put("BSE_LBL_CURR_CAP_VOLT", BSE_LBL_CURR_CAP_VOLT);

        _VAR_INFO.put(BSE_LBL_CURR_CAP_PRCE, new VarInfo(BSE_LBL_CURR_CAP_PRCE, 
                "bse.lbl_curr_cap_prce",
                "Current Capacitor percentage"));
        _NAME_ID.put("BSE_LBL_CURR_CAP_PRCE", BSE_LBL_CURR_CAP_PRCE);

        // The capacitor setpoint is a percentage from 0 to 100, compared against the
        // current-percentage reading registered just above.
        _VAR_INFO.put(BSE_LBL_CAP_SP, new VarInfo(BSE_LBL_CAP_SP, 
                "bse.lbl_cap_sp",
                "Capacitor percentage setpoint (0-100%)"));
        _NAME_ID.put("BSE_LBL_CAP_SP", BSE_LBL_CAP_SP);

        _VAR_INFO.put(BSE_LBL_CMD, new VarInfo(BSE_LBL_CMD, 
                "bse.lbl_cmd",
                "Acoustic LBL command"));
        _NAME_ID.put("BSE_LBL_CMD", BSE_LBL_CMD);

        _VAR_INFO.put(BSE_LBL_CMD_RESULT, new VarInfo(BSE_LBL_CMD_RESULT, 
                "bse.lbl_cmd_result",
                "LBL command result code"));
        _NAME_ID.put("BSE_LBL_CMD_RESULT", BSE_LBL_CMD_RESULT);

        _VAR_INFO.put(BSE_LBL_TS_BOOT, new VarInfo(BSE_LBL_TS_BOOT, 
                "bse.lbl_ts_boot",
                "LBL reboot timestamp"));
        _NAME_ID.put("BSE_LBL_TS_BOOT", BSE_LBL_TS_BOOT);

        _VAR_INFO.put(BSE_LBL_RESTART_CAUSE, new VarInfo(BSE_LBL_RESTART_CAUSE, 
                "bse.lbl_restart_cause",
                "LBL restart cause"));
        _NAME_ID.put("BSE_LBL_RESTART_CAUSE", BSE_LBL_RESTART_CAUSE);

        _VAR_INFO.put(BSE_LBL_TRIGGER_CNT, new VarInfo(BSE_LBL_TRIGGER_CNT, 
                "bse.lbl_trigger_cnt",
                "Trigger counter (hw)"));
        _NAME_ID.put("BSE_LBL_TRIGGER_CNT", BSE_LBL_TRIGGER_CNT);

        // Per the text, this value is a string holding the firmware build date and time, not a
        // number.
        _VAR_INFO.put(BSE_LBL_VERSION, new VarInfo(BSE_LBL_VERSION, 
                "bse.lbl_version",
                "LBL version string (FW build date/time)"));
        _NAME_ID.put("BSE_LBL_VERSION", BSE_LBL_VERSION);

        // The views are created only after every put above, and the private backing maps are not
        // written again anywhere in the class, so the published contents stay fixed once
        // initialization ends. Assigning the blank final here, rather than at its declaration,
        // lets the field be set after the map is filled.
        VAR_INFO = Collections.unmodifiableMap(_VAR_INFO);
        // NAME_ID is wrapped the same way. A blank static final must be assigned exactly once in
        // the initializer, so both assignments have to stay at the end of the block, after all
        // registrations.
        NAME_ID = Collections.unmodifiableMap(_NAME_ID);
    }
}
