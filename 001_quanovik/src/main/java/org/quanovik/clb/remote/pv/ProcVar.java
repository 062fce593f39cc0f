/*
 * Builds a fixed, read-only catalogue of process-variable IDs, split into the opt, acs, sys, ins,
 * net and bse groups, with each ID exposed as a public int constant. One static block per group
 * pairs each constant with a VarInfo carrying the same ID, a dotted lower-case name and a
 * description. The same block also records the constant's own Java name against that ID. The JVM
 * runs field initializers and static blocks once, top to bottom, so the two private maps exist
 * before the first put and are complete before the closing block wraps them in read-only views.
 * Callers use VAR_INFO to go from an ID to its VarInfo and NAME_ID to go from a constant name to
 * its ID.
 */
package org.quanovik.clb.remote.pv;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract, so it cannot be created with new; every member shown is static, and the class
 * is used only through its constants and the two maps.
 */
public abstract class ProcVar {

	/**
	 * Backing store keyed by numeric ID. It sits above every static block because initializers run
	 * in textual order, and a block placed before it would call put on null. Being private, only
	 * this class writes to it, and the shown code writes only during class initialization.
	 */
	private static final Map<Integer, VarInfo> _VAR_INFO = new HashMap<>();
	/**
	 * Reverse index from the upper-case constant name, spelled exactly as in Java (for example
	 * "SYS_DOM_ID"), to its ID. It does not hold the dotted name given to VarInfo, so looking up
	 * "sys.dom_id" here returns null.
	 */
	private static final Map<String, Integer> _NAME_ID = new HashMap<>();
	/**
	 * Blank final assigned only in the last static block, after every group is registered. Reading
	 * it triggers class initialization. The int constants do not trigger it, because they are
	 * compile-time constants copied into the code that uses them. get with an unregistered ID
	 * returns null, so callers must handle IDs that arrive from outside this table.
	 */
	public static final Map<Integer, VarInfo> VAR_INFO;
	/**
	 * Name-to-ID view, assigned together with VAR_INFO. Lookups are case-sensitive and need the
	 * full prefixed constant name. A missing name yields null, which throws NullPointerException
	 * if it is unboxed straight into an int.
	 */
	public static final Map<String, Integer> NAME_ID;

	
	//
	// Variable IDs for 'opt' group
	//

	public static final int OPT_CHAN_STATUS = 538984478;
	/**
	 * IDs must be distinct across all groups, because both maps are keyed by them. If two
	 * constants shared a value, the later put would replace the earlier VarInfo, and NAME_ID would
	 * map two names to one ID.
	 */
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
	public static final int OPT_DISABLE = 556822528;
	public static final int OPT_DEBUG = 557871104;
	static {
		// Each registration is a pair of puts that must stay in step: the VarInfo under the ID,
		// then the constant's name under the same ID. Adding a variable takes a new constant plus
		// both puts, or the two maps disagree. The dotted name is the group prefix followed by the
		// lower-case rest of the constant name.
		_VAR_INFO.put(OPT_CHAN_STATUS, new VarInfo(OPT_CHAN_STATUS, "opt.chan_status", "Channel status, 0=PMT at location 0, 30=PMT at location 30"));
		_NAME_ID.put("OPT_CHAN_STATUS", OPT_CHAN_STATUS);
		
		// According to the description this is an 8-bit setting per channel, running from about
		// -700 V at 0 to about -1500 V at 255. The tilde marks that scaling as approximate.
		_VAR_INFO.put(OPT_PMT_HIGHVOLT, new VarInfo(OPT_PMT_HIGHVOLT, "opt.pmt_highvolt", "High voltage settings per channel,  0=PMT at location 0, 31=PMT at location 31              Scaling ~: 0: -700V, 255: -1500V"));
		_NAME_ID.put("OPT_PMT_HIGHVOLT", OPT_PMT_HIGHVOLT);
		
		// Also an 8-bit per-channel setting, spanning 800 mV at 0 to 2400 mV at 255 according to
		// the description.
		_VAR_INFO.put(OPT_PMT_THRESHOLD, new VarInfo(OPT_PMT_THRESHOLD, "opt.pmt_threshold", "Threshold settings per channel,  0=PMT at location 0, 31=PMT at location 31 Scaling: 0: 800mV, 255: 2400mV"));
		_NAME_ID.put("OPT_PMT_THRESHOLD", OPT_PMT_THRESHOLD);
		
		_VAR_INFO.put(OPT_PMT_ID, new VarInfo(OPT_PMT_ID, "opt.pmt_id", "All PMT ID's, 0=PMT at location 0, 31=PMT at location 31"));
		_NAME_ID.put("OPT_PMT_ID", OPT_PMT_ID);
		
		_VAR_INFO.put(OPT_HR_VETO_THRES, new VarInfo(OPT_HR_VETO_THRES, "opt.hr_veto_thres", "High-rate veto (hits per timeslice)"));
		_NAME_ID.put("OPT_HR_VETO_THRES", OPT_HR_VETO_THRES);
		
		_VAR_INFO.put(OPT_CHAN_ENABLE, new VarInfo(OPT_CHAN_ENABLE, "opt.chan_enable", "Channel enable, bit per channel"));
		_NAME_ID.put("OPT_CHAN_ENABLE", OPT_CHAN_ENABLE);
		
		// Timing values in this group count 16 ns ticks, so the default length of 4 ticks is 4 ×
		// 16 = 64 ns.
		_VAR_INFO.put(OPT_NANO_LENGTH2, new VarInfo(OPT_NANO_LENGTH2, "opt.nano_length2", "Length of pulse in 16 ns ticks, default is 4 ticks"));
		_NAME_ID.put("OPT_NANO_LENGTH2", OPT_NANO_LENGTH2);
		
		// Worked default: 0xC35 is 3125 ticks, and 3125 × 16 ns = 50 000 ns, the 50 us the text
		// quotes.
		_VAR_INFO.put(OPT_NANO_PERIOD2, new VarInfo(OPT_NANO_PERIOD2, "opt.nano_period2", "Period of beacon in 16 ns ticks, default is 0xC35 ticks, or 50us"));
		_NAME_ID.put("OPT_NANO_PERIOD2", OPT_NANO_PERIOD2);
		
		_VAR_INFO.put(OPT_NANO_VOLT, new VarInfo(OPT_NANO_VOLT, "opt.nano_volt", "Nano-beacon voltage in millivolts, 0-30000V"));
		_NAME_ID.put("OPT_NANO_VOLT", OPT_NANO_VOLT);
		
		_VAR_INFO.put(OPT_NANO_DELAY2, new VarInfo(OPT_NANO_DELAY2, "opt.nano_delay2", "Nano-beacon delay in 16 ns ticks"));
		_NAME_ID.put("OPT_NANO_DELAY2", OPT_NANO_DELAY2);
		
		_VAR_INFO.put(OPT_NANO_PCOUNT2, new VarInfo(OPT_NANO_PCOUNT2, "opt.nano_pcount2", "Nano-beacon pulse train count, each second"));
		_NAME_ID.put("OPT_NANO_PCOUNT2", OPT_NANO_PCOUNT2);
		
		_VAR_INFO.put(OPT_HR_VETO_ENA_CH, new VarInfo(OPT_HR_VETO_ENA_CH, "opt.hr_veto_ena_ch", "High-rate veto enable, bit per channel"));
		_NAME_ID.put("OPT_HR_VETO_ENA_CH", OPT_HR_VETO_ENA_CH);
		
		_VAR_INFO.put(OPT_MULHIT_ENA_CH, new VarInfo(OPT_MULHIT_ENA_CH, "opt.mulhit_ena_ch", "Multi-hit enable, bit per channel"));
		_NAME_ID.put("OPT_MULHIT_ENA_CH", OPT_MULHIT_ENA_CH);
		
		_VAR_INFO.put(OPT_MIN_TOT, new VarInfo(OPT_MIN_TOT, "opt.min_tot", "Min ToT"));
		_NAME_ID.put("OPT_MIN_TOT", OPT_MIN_TOT);
		
		// The description embeds \n line breaks, so a consumer that prints it gets several lines.
		// It also states an ordering rule: channels must be disabled before the init event.
		_VAR_INFO.put(OPT_DISABLE_CH, new VarInfo(OPT_DISABLE_CH, "opt.disable_ch", "Disables channels.\nBits 30..11 : large channels 19..1\nBits 10.. 0 : small channels 11..1\nWhen _all_ channels of a board are disable, the octopus will also not be addresed.\nDisabling must happen before the init event, otherwise may cause undefined behavior."));
		_NAME_ID.put("OPT_DISABLE_CH", OPT_DISABLE_CH);
		
		_VAR_INFO.put(OPT_DISABLE, new VarInfo(OPT_DISABLE, "opt.disable", "Disables parts of the optical subsystem. For channels see DISABLE_CH."));
		_NAME_ID.put("OPT_DISABLE", OPT_DISABLE);
		
		// The description says to set this only in IDLE state, as with net.debug; nothing in this
		// table enforces that.
		_VAR_INFO.put(OPT_DEBUG, new VarInfo(OPT_DEBUG, "opt.debug", "Debug options for optics. Set in IDLE state."));
		_NAME_ID.put("OPT_DEBUG", OPT_DEBUG);
		
	}

	
	//
	// Variable IDs for 'acs' group
	//

	public static final int ACS_ACOU_CHAN = 1075867648;
	public static final int ACS_ACOU_RES = 1076916224;
	static {
		// The acs group registers just two variables, using the same paired-put pattern as the
		// other groups.
		_VAR_INFO.put(ACS_ACOU_CHAN, new VarInfo(ACS_ACOU_CHAN, "acs.acou_chan", "Acoustics channel config"));
		_NAME_ID.put("ACS_ACOU_CHAN", ACS_ACOU_CHAN);
		
		_VAR_INFO.put(ACS_ACOU_RES, new VarInfo(ACS_ACOU_RES, "acs.acou_res", "Acoustic resolution"));
		_NAME_ID.put("ACS_ACOU_RES", ACS_ACOU_RES);
		
	}

	
	//
	// Variable IDs for 'sys' group
	//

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
	public static final int SYS_DISABLE = 19947520;
	public static final int SYS_BOARD = 20987904;
	static {
		_VAR_INFO.put(SYS_RUN_NUMBER, new VarInfo(SYS_RUN_NUMBER, "sys.run_number", "The current run number 20160704 Made run number configurable"));
		_NAME_ID.put("SYS_RUN_NUMBER", SYS_RUN_NUMBER);
		
		_VAR_INFO.put(SYS_DOM_ID, new VarInfo(SYS_DOM_ID, "sys.dom_id", "DOM identifier"));
		_NAME_ID.put("SYS_DOM_ID", SYS_DOM_ID);
		
		_VAR_INFO.put(SYS_TIME_SLICE_DUR, new VarInfo(SYS_TIME_SLICE_DUR, "sys.time_slice_dur", "Timeslice duration in microseconds"));
		_NAME_ID.put("SYS_TIME_SLICE_DUR", SYS_TIME_SLICE_DUR);
		
		// The value is a size in bytes: the largest packet the hardware state machine produces
		// before chopping.
		_VAR_INFO.put(SYS_STMACH_PKTSIZE, new VarInfo(SYS_STMACH_PKTSIZE, "sys.stmach_pktsize", "Max packet size in bytes as chopped by the HW-StateMachine"));
		_NAME_ID.put("SYS_STMACH_PKTSIZE", SYS_STMACH_PKTSIZE);
		
		_VAR_INFO.put(SYS_PWR_MEAS, new VarInfo(SYS_PWR_MEAS, "sys.pwr_meas", "Power measurement readings."));
		_NAME_ID.put("SYS_PWR_MEAS", SYS_PWR_MEAS);
		
		_VAR_INFO.put(SYS_HW_DATE_REV, new VarInfo(SYS_HW_DATE_REV, "sys.hw_date_rev", "Hardware revision (YYMMDDBB hex)"));
		_NAME_ID.put("SYS_HW_DATE_REV", SYS_HW_DATE_REV);
		
		_VAR_INFO.put(SYS_SYS_RUN_ENA, new VarInfo(SYS_SYS_RUN_ENA, "sys.sys_run_ena", "Run-state Enable mask"));
		_NAME_ID.put("SYS_SYS_RUN_ENA", SYS_SYS_RUN_ENA);
		
		_VAR_INFO.put(SYS_IMGTYPE, new VarInfo(SYS_IMGTYPE, "sys.imgtype", "Currently running image type"));
		_NAME_ID.put("SYS_IMGTYPE", SYS_IMGTYPE);
		
		// The value is in 1/100th of a degree, so a raw 2150 reads as 21.50 degrees.
		// sys.power_temp, ins.temp, ins.press_temp, net.wr_temp and net.sfp_temp use the same
		// scale.
		_VAR_INFO.put(SYS_FPGA_TEMP, new VarInfo(SYS_FPGA_TEMP, "sys.fpga_temp", "FPGA core temperature in 1/100th of a degree"));
		_NAME_ID.put("SYS_FPGA_TEMP", SYS_FPGA_TEMP);
		
		_VAR_INFO.put(SYS_POWER_TEMP, new VarInfo(SYS_POWER_TEMP, "sys.power_temp", "Power board temperature in 1/100th of a degree"));
		_NAME_ID.put("SYS_POWER_TEMP", SYS_POWER_TEMP);
		
		_VAR_INFO.put(SYS_TDC_TS_FIFOC, new VarInfo(SYS_TDC_TS_FIFOC, "sys.tdc_ts_fifoc", "TDC timestamp fifo count"));
		_NAME_ID.put("SYS_TDC_TS_FIFOC", SYS_TDC_TS_FIFOC);
		
		_VAR_INFO.put(SYS_AES_TS_FIFOC, new VarInfo(SYS_AES_TS_FIFOC, "sys.aes_ts_fifoc", "AES timestamp fifo count"));
		_NAME_ID.put("SYS_AES_TS_FIFOC", SYS_AES_TS_FIFOC);
		
		_VAR_INFO.put(SYS_LOAD, new VarInfo(SYS_LOAD, "sys.load", "System load"));
		_NAME_ID.put("SYS_LOAD", SYS_LOAD);
		
		// The description marks this as a 0-terminated string, so a reader should stop at the
		// first zero byte rather than use the full payload length.
		_VAR_INFO.put(SYS_BUILD, new VarInfo(SYS_BUILD, "sys.build", "Image build info (type/hash/date) [0 terminated string]"));
		_NAME_ID.put("SYS_BUILD", SYS_BUILD);
		
		_VAR_INFO.put(SYS_DISABLE, new VarInfo(SYS_DISABLE, "sys.disable", "Disable parts of the system"));
		_NAME_ID.put("SYS_DISABLE", SYS_DISABLE);
		
		_VAR_INFO.put(SYS_BOARD, new VarInfo(SYS_BOARD, "sys.board", "CLB major board version"));
		_NAME_ID.put("SYS_BOARD", SYS_BOARD);
		
	}

	
	//
	// Variable IDs for 'ins' group
	//

	public static final int INS_AHRS_PITCH = 807026688;
	public static final int INS_AHRS_ROLL = 808075264;
	public static final int INS_AHRS_YAW = 809123840;
	public static final int INS_AHRS_A = 810172418;
	public static final int INS_AHRS_G = 811220994;
	public static final int INS_AHRS_H = 812269570;
	public static final int INS_TEMP = 812990464;
	public static final int INS_HUMID = 813776896;
	public static final int INS_COMPASS_VERSION = 816857088;
	public static final int INS_DISABLE = 817913856;
	public static final int INS_PRESS_TEMP = 819281920;
	public static final int INS_PRESS = 820133888;
	static {
		// The AHRS angles are plain degrees. The ahrs_a, ahrs_g and ahrs_h entries below are
		// three-element vectors indexed 0=X, 1=Y, 2=Z.
		_VAR_INFO.put(INS_AHRS_PITCH, new VarInfo(INS_AHRS_PITCH, "ins.ahrs_pitch", "Pitch in degrees"));
		_NAME_ID.put("INS_AHRS_PITCH", INS_AHRS_PITCH);
		
		_VAR_INFO.put(INS_AHRS_ROLL, new VarInfo(INS_AHRS_ROLL, "ins.ahrs_roll", "Roll in degrees"));
		_NAME_ID.put("INS_AHRS_ROLL", INS_AHRS_ROLL);
		
		_VAR_INFO.put(INS_AHRS_YAW, new VarInfo(INS_AHRS_YAW, "ins.ahrs_yaw", "Yaw in degrees"));
		_NAME_ID.put("INS_AHRS_YAW", INS_AHRS_YAW);
		
		_VAR_INFO.put(INS_AHRS_A, new VarInfo(INS_AHRS_A, "ins.ahrs_a", "Acceleration projection, (Index 0=X, 1=Y, 2=Z)"));
		_NAME_ID.put("INS_AHRS_A", INS_AHRS_A);
		
		_VAR_INFO.put(INS_AHRS_G, new VarInfo(INS_AHRS_G, "ins.ahrs_g", "Angular velocity projection, (Index 0=X, 1=Y, 2=Z)"));
		_NAME_ID.put("INS_AHRS_G", INS_AHRS_G);
		
		_VAR_INFO.put(INS_AHRS_H, new VarInfo(INS_AHRS_H, "ins.ahrs_h", "Magnetic field projection, (Index 0=X, 1=Y, 2=Z)"));
		_NAME_ID.put("INS_AHRS_H", INS_AHRS_H);
		
		_VAR_INFO.put(INS_TEMP, new VarInfo(INS_TEMP, "ins.temp", "Temperature in 1/100th of a degree (sht21)"));
		_NAME_ID.put("INS_TEMP", INS_TEMP);
		
		// Humidity is in 1/100th RH, so a raw 4550 reads as 45.50.
		_VAR_INFO.put(INS_HUMID, new VarInfo(INS_HUMID, "ins.humid", "Humidity in 1/100th RH"));
		_NAME_ID.put("INS_HUMID", INS_HUMID);
		
		// The description defines the coding: 0 means not available, 255 names one particular
		// sensor type, and any other value is version × 10. For example, 41 means version 4.1.
		_VAR_INFO.put(INS_COMPASS_VERSION, new VarInfo(INS_COMPASS_VERSION, "ins.compass_version", "Compass version:              0 if not available or very old version.              255 for LSM303.              Otherwise version * 10, e.g. version 4.1 would be value 41"));
		_NAME_ID.put("INS_COMPASS_VERSION", INS_COMPASS_VERSION);
		
		_VAR_INFO.put(INS_DISABLE, new VarInfo(INS_DISABLE, "ins.disable", "Disable instrumentation"));
		_NAME_ID.put("INS_DISABLE", INS_DISABLE);
		
		_VAR_INFO.put(INS_PRESS_TEMP, new VarInfo(INS_PRESS_TEMP, "ins.press_temp", "Temperature in 1/100th of a degree from pressure sensor"));
		_NAME_ID.put("INS_PRESS_TEMP", INS_PRESS_TEMP);
		
		// Pressure is in 1/100th mbar, so a raw 101325 reads as 1013.25 mbar.
		_VAR_INFO.put(INS_PRESS, new VarInfo(INS_PRESS, "ins.press", "Pressure in 1/100th mbar"));
		_NAME_ID.put("INS_PRESS", INS_PRESS);
		
	}

	
	//
	// Variable IDs for 'net' group
	//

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
	public static final int NET_DEBUG = 286289920;
	public static final int NET_IPMUX_SRV_IP1 = 289566720;
	public static final int NET_IPMUX_SRV_IP2 = 290615296;
	public static final int NET_IPMUX_SRV_IP3 = 291663872;
	public static final int NET_IPMUX_SRV_IP4 = 292712448;
	public static final int NET_IPMUX_SRV_MAC1 = 293695490;
	public static final int NET_IPMUX_SRV_MAC2 = 294744066;
	public static final int NET_IPMUX_SRV_MAC3 = 295792642;
	public static final int NET_IPMUX_SRV_MAC4 = 296841218;
	static {
		// The MAC encoding packs six bytes into three 16-bit words, high byte first. For example,
		// [0x0011, 0x2233, 0x4455] reads as 00:11:22:33:44:55. All the IPMUX_SRV_MAC variables
		// below use the same layout.
		_VAR_INFO.put(NET_MAC_ADDR, new VarInfo(NET_MAC_ADDR, "net.mac_addr", "Modules (Local) MAC address              Encoding, [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
		_NAME_ID.put("NET_MAC_ADDR", NET_MAC_ADDR);
		
		// The port list counts channels from 0 (0 TDC, 1 acoustics, 2 monitoring, 3 packet
		// generator). The IPMUX_SRV_IP and IPMUX_SRV_MAC suffixes count the same channels from 1,
		// so port index 0 pairs with suffix 1.
		_VAR_INFO.put(NET_IPMUX_PORTS, new VarInfo(NET_IPMUX_PORTS, "net.ipmux_ports", "IP Mux ports: \n               0 - TDC, 1 - Accoustics, 2 - Monitoring, 3 - Packet Generator\n               Note: Set both source and destination port"));
		_NAME_ID.put("NET_IPMUX_PORTS", NET_IPMUX_PORTS);
		
		// The IPv4 encoding puts the first octet in the top byte, so 0xC0A80001 reads as
		// 192.168.0.1. The description marks this variable as deprecated in favour of the
		// per-channel IP1 to IP4 variables.
		_VAR_INFO.put(NET_IPMUX_SRV_IP, new VarInfo(NET_IPMUX_SRV_IP, "net.ipmux_srv_ip", "Server (Destination) IP address\n               Note: you can set an IP for each channel using IPMUX_SRV_IP<#> variables\n               Note: This variable has been deprecated\n               Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
		_NAME_ID.put("NET_IPMUX_SRV_IP", NET_IPMUX_SRV_IP);
		
		// The description marks this shared server MAC as deprecated in favour of the numbered
		// per-channel MAC variables. It also says a value of 00 means the address is to be
		// resolved.
		_VAR_INFO.put(NET_IPMUX_SRV_MAC, new VarInfo(NET_IPMUX_SRV_MAC, "net.ipmux_srv_mac", "Server (Destination) MAC address, set to 00 to resolve.\n                Note: you can set a MAC for each channel using IPMUX_SRV_MAC<#> variables.\n                This variable has been depicated use IPMUX_SRV_MAC# variables \n               Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
		_NAME_ID.put("NET_IPMUX_SRV_MAC", NET_IPMUX_SRV_MAC);
		
		_VAR_INFO.put(NET_SC_PORT, new VarInfo(NET_SC_PORT, "net.sc_port", "Slow control port"));
		_NAME_ID.put("NET_SC_PORT", NET_SC_PORT);
		
		_VAR_INFO.put(NET_WR_DELTA, new VarInfo(NET_WR_DELTA, "net.wr_delta", "White Rabbit Delta values, where each entry is a delta-value."));
		_NAME_ID.put("NET_WR_DELTA", NET_WR_DELTA);
		
		_VAR_INFO.put(NET_WR_BITSLIDE, new VarInfo(NET_WR_BITSLIDE, "net.wr_bitslide", "White Rabbit Bitslide value"));
		_NAME_ID.put("NET_WR_BITSLIDE", NET_WR_BITSLIDE);
		
		_VAR_INFO.put(NET_WR_MU, new VarInfo(NET_WR_MU, "net.wr_mu", "White Rabbit Round-Trip time"));
		_NAME_ID.put("NET_WR_MU", NET_WR_MU);
		
		_VAR_INFO.put(NET_WR_ST_PTP, new VarInfo(NET_WR_ST_PTP, "net.wr_st_ptp", "White Rabbit PTP State"));
		_NAME_ID.put("NET_WR_ST_PTP", NET_WR_ST_PTP);
		
		_VAR_INFO.put(NET_WR_ST_GEN, new VarInfo(NET_WR_ST_GEN, "net.wr_st_gen", "White Rabbit general state"));
		_NAME_ID.put("NET_WR_ST_GEN", NET_WR_ST_GEN);
		
		_VAR_INFO.put(NET_WR_ST_SERV, new VarInfo(NET_WR_ST_SERV, "net.wr_st_serv", "White Rabbit servo state"));
		_NAME_ID.put("NET_WR_ST_SERV", NET_WR_ST_SERV);
		
		// Round-trip time is in picoseconds, so a raw 1 000 000 is 1 us.
		_VAR_INFO.put(NET_CABLE_RTT, new VarInfo(NET_CABLE_RTT, "net.cable_rtt", "Cable roundtrip time in ps"));
		_NAME_ID.put("NET_CABLE_RTT", NET_CABLE_RTT);
		
		// Optical power is in steps of 0.1 uW, so a count of 250 is 25.0 uW.
		_VAR_INFO.put(NET_RX_INPUT_POWER, new VarInfo(NET_RX_INPUT_POWER, "net.rx_input_power", "Receiver input power in steps of 0.1 uW per count"));
		_NAME_ID.put("NET_RX_INPUT_POWER", NET_RX_INPUT_POWER);
		
		_VAR_INFO.put(NET_TX_OUTPUT_POWER, new VarInfo(NET_TX_OUTPUT_POWER, "net.tx_output_power", "Receiver output power in steps of 0.1 uW per count"));
		_NAME_ID.put("NET_TX_OUTPUT_POWER", NET_TX_OUTPUT_POWER);
		
		_VAR_INFO.put(NET_WR_TEMP, new VarInfo(NET_WR_TEMP, "net.wr_temp", "White Rabbit temperature (DS18S20), in 1/100th of a degree"));
		_NAME_ID.put("NET_WR_TEMP", NET_WR_TEMP);
		
		_VAR_INFO.put(NET_SFP_TEMP, new VarInfo(NET_SFP_TEMP, "net.sfp_temp", "SFP module temperature, in 1/100th of a degree"));
		_NAME_ID.put("NET_SFP_TEMP", NET_SFP_TEMP);
		
		_VAR_INFO.put(NET_DEBUG, new VarInfo(NET_DEBUG, "net.debug", "Debug options for the network. Set in IDLE state."));
		_NAME_ID.put("NET_DEBUG", NET_DEBUG);
		
		// According to the description, a zero here combined with a non-zero net.ipmux_srv_ip
		// takes that shared value. IP2 to IP4 carry the same rule, so setting only the deprecated
		// variable still fills the per-channel addresses left at zero.
		_VAR_INFO.put(NET_IPMUX_SRV_IP1, new VarInfo(NET_IPMUX_SRV_IP1, "net.ipmux_srv_ip1", "Server (Destination) IP address for Ipmux ch 1: TDCs                When set to 0 and IPMUX_SVRIP != 0, will copy value from IPMUX_SVR_IP.                Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
		_NAME_ID.put("NET_IPMUX_SRV_IP1", NET_IPMUX_SRV_IP1);
		
		_VAR_INFO.put(NET_IPMUX_SRV_IP2, new VarInfo(NET_IPMUX_SRV_IP2, "net.ipmux_srv_ip2", "Server (Destination) IP address for Ipmux ch 2: Acoustics                When set to 0 and IPMUX_SVRIP != 0, will copy value from IPMUX_SVR_IP.                Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
		_NAME_ID.put("NET_IPMUX_SRV_IP2", NET_IPMUX_SRV_IP2);
		
		_VAR_INFO.put(NET_IPMUX_SRV_IP3, new VarInfo(NET_IPMUX_SRV_IP3, "net.ipmux_srv_ip3", "Server (Destination) IP address for Ipmux ch 3: Monitoring                When set to 0 and IPMUX_SVRIP != 0, will copy value from IPMUX_SVR_IP.                Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
		_NAME_ID.put("NET_IPMUX_SRV_IP3", NET_IPMUX_SRV_IP3);
		
		_VAR_INFO.put(NET_IPMUX_SRV_IP4, new VarInfo(NET_IPMUX_SRV_IP4, "net.ipmux_srv_ip4", "Server (Destination) IP address for Ipmux ch4: Packet generator                When set to 0 and IPMUX_SVRIP != 0, will copy value from IPMUX_SVR_IP.                Encoding: 0xAABBCCDD => AA.BB.CC.DD"));
		_NAME_ID.put("NET_IPMUX_SRV_IP4", NET_IPMUX_SRV_IP4);
		
		// According to the description, a MAC of all zeros means the address is to be resolved
		// rather than used as given. MAC2 to MAC4 repeat that rule for their channels.
		_VAR_INFO.put(NET_IPMUX_SRV_MAC1, new VarInfo(NET_IPMUX_SRV_MAC1, "net.ipmux_srv_mac1", "Server MAC address for Ipmux ch1: TDCs.                Set to all 0 to resolve.                Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
		_NAME_ID.put("NET_IPMUX_SRV_MAC1", NET_IPMUX_SRV_MAC1);
		
		_VAR_INFO.put(NET_IPMUX_SRV_MAC2, new VarInfo(NET_IPMUX_SRV_MAC2, "net.ipmux_srv_mac2", "Server MAC address for Ipmux ch2: Acoustics,                Set to all to 0 to resolve.                Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
		_NAME_ID.put("NET_IPMUX_SRV_MAC2", NET_IPMUX_SRV_MAC2);
		
		_VAR_INFO.put(NET_IPMUX_SRV_MAC3, new VarInfo(NET_IPMUX_SRV_MAC3, "net.ipmux_srv_mac3", "Server MAC address for Ipmux ch3: Monitoring.                Set to all to 0 to resolve.                Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
		_NAME_ID.put("NET_IPMUX_SRV_MAC3", NET_IPMUX_SRV_MAC3);
		
		_VAR_INFO.put(NET_IPMUX_SRV_MAC4, new VarInfo(NET_IPMUX_SRV_MAC4, "net.ipmux_srv_mac4", "Server (Destination) MAC address for Ipmux ch4: Packet generator                Set to all to 0 to resolve.                Encoding: [0xAABB,0xCCDD,0xEEFF] => AA:BB:CC:DD:EE:FF"));
		_NAME_ID.put("NET_IPMUX_SRV_MAC4", NET_IPMUX_SRV_MAC4);
		
	}

	
	//
	// Variable IDs for 'bse' group
	//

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
	static {
		_VAR_INFO.put(BSE_EDFA_EMI, new VarInfo(BSE_EDFA_EMI, "bse.edfa_emi", "Emission"));
		_NAME_ID.put("BSE_EDFA_EMI", BSE_EDFA_EMI);
		
		// EDFA readings here are in milli dBm, so -3500 reads as -3.5 dBm. bse.edfa_setp_wr is
		// described in whole dBm, so the read-back and write setpoints differ in scale by a factor
		// of 1000.
		_VAR_INFO.put(BSE_EDFA_SETP_RD, new VarInfo(BSE_EDFA_SETP_RD, "bse.edfa_setp_rd", "Monitored Power Setpoint for APC mode (in milli dBm)"));
		_NAME_ID.put("BSE_EDFA_SETP_RD", BSE_EDFA_SETP_RD);
		
		_VAR_INFO.put(BSE_EDFA_IOP, new VarInfo(BSE_EDFA_IOP, "bse.edfa_iop", "Input Optical Power (in milli dBm)"));
		_NAME_ID.put("BSE_EDFA_IOP", BSE_EDFA_IOP);
		
		_VAR_INFO.put(BSE_EDFA_OOP, new VarInfo(BSE_EDFA_OOP, "bse.edfa_oop", "Output Optical Power (in milli dBm)"));
		_NAME_ID.put("BSE_EDFA_OOP", BSE_EDFA_OOP);
		
		_VAR_INFO.put(BSE_EDFA_PUMPDC, new VarInfo(BSE_EDFA_PUMPDC, "bse.edfa_pumpdc", "Diode Pump Current (in micro A)"));
		_NAME_ID.put("BSE_EDFA_PUMPDC", BSE_EDFA_PUMPDC);
		
		// EDFA temperature is in milli degrees, so 25000 reads as 25.0 degrees. This differs from
		// the 1/100th scale used in the sys, ins and net groups and from the whole degrees of
		// bse.acdc_temp.
		_VAR_INFO.put(BSE_EDFA_TEMP, new VarInfo(BSE_EDFA_TEMP, "bse.edfa_temp", "Temperature (in milli degrees celsius)"));
		_NAME_ID.put("BSE_EDFA_TEMP", BSE_EDFA_TEMP);
		
		// The description gives the serial number as an ASCII string, not a number, so it needs
		// text decoding like sys.build.
		_VAR_INFO.put(BSE_EDFA_SN, new VarInfo(BSE_EDFA_SN, "bse.edfa_sn", "Serial number (Ascii string)"));
		_NAME_ID.put("BSE_EDFA_SN", BSE_EDFA_SN);
		
		_VAR_INFO.put(BSE_EDFA_SETP_WR, new VarInfo(BSE_EDFA_SETP_WR, "bse.edfa_setp_wr", "Settings for Power Setpoint (in dBm)"));
		_NAME_ID.put("BSE_EDFA_SETP_WR", BSE_EDFA_SETP_WR);
		
		// ADC raw values span 0 to 1023, the range of a 10-bit converter. These entries hold
		// counts, not volts or amps, so any unit conversion happens outside this table.
		_VAR_INFO.put(BSE_BPS_IBACK, new VarInfo(BSE_BPS_IBACK, "bse.bps_iback", "Backbone current (0 to 1023 ADC raw)"));
		_NAME_ID.put("BSE_BPS_IBACK", BSE_BPS_IBACK);
		
		_VAR_INFO.put(BSE_BPS_I12, new VarInfo(BSE_BPS_I12, "bse.bps_i12", "Current of 12V line (0 to 1023 ADC raw)"));
		_NAME_ID.put("BSE_BPS_I12", BSE_BPS_I12);
		
		_VAR_INFO.put(BSE_BPS_V375, new VarInfo(BSE_BPS_V375, "bse.bps_v375", "Voltage of 375V line (0 to 1023 ADC raw)"));
		_NAME_ID.put("BSE_BPS_V375", BSE_BPS_V375);
		
		_VAR_INFO.put(BSE_BPS_I375, new VarInfo(BSE_BPS_I375, "bse.bps_i375", "Current of 375V line (0 to 1023 ADC raw)"));
		_NAME_ID.put("BSE_BPS_I375", BSE_BPS_I375);
		
		_VAR_INFO.put(BSE_BPS_V5, new VarInfo(BSE_BPS_V5, "bse.bps_v5", "Voltage of 5V line (0 to 1023 ADC raw)"));
		_NAME_ID.put("BSE_BPS_V5", BSE_BPS_V5);
		
		_VAR_INFO.put(BSE_BPS_BREAKER, new VarInfo(BSE_BPS_BREAKER, "bse.bps_breaker", "Breaker status"));
		_NAME_ID.put("BSE_BPS_BREAKER", BSE_BPS_BREAKER);
		
		_VAR_INFO.put(BSE_BPS_ALARM, new VarInfo(BSE_BPS_ALARM, "bse.bps_alarm", "Alarm Status"));
		_NAME_ID.put("BSE_BPS_ALARM", BSE_BPS_ALARM);
		
		_VAR_INFO.put(BSE_ACDC_VOLT, new VarInfo(BSE_ACDC_VOLT, "bse.acdc_volt", "ACDC Voltage, between 300 and 556 V"));
		_NAME_ID.put("BSE_ACDC_VOLT", BSE_ACDC_VOLT);
		
		_VAR_INFO.put(BSE_ACDC_CUR, new VarInfo(BSE_ACDC_CUR, "bse.acdc_cur", "ACDC Current, between 0 and 2560 A"));
		_NAME_ID.put("BSE_ACDC_CUR", BSE_ACDC_CUR);
		
		_VAR_INFO.put(BSE_ACDC_TEMP, new VarInfo(BSE_ACDC_TEMP, "bse.acdc_temp", "ACDC Temperature in degrees Centigrade"));
		_NAME_ID.put("BSE_ACDC_TEMP", BSE_ACDC_TEMP);
		
		// According to the description, a device flagged in this bitmask is not read again until
		// its bit is cleared. Values from that device can therefore stay stale until then.
		_VAR_INFO.put(BSE_INST_FAIL, new VarInfo(BSE_INST_FAIL, "bse.inst_fail", "Bitmask containing error devices. Once errored they will not              be read again until cleared"));
		_NAME_ID.put("BSE_INST_FAIL", BSE_INST_FAIL);
		
		// Each _m monitor entry has a _max twin further down whose description inserts MAX into
		// the same monitor name. For example, MON_5V_I_VALUE pairs with MON_5V_I_MAX_VALUE.
		_VAR_INFO.put(BSE_BPS_5V_I_M, new VarInfo(BSE_BPS_5V_I_M, "bse.bps_5v_i_m", "MON_5V_I_VALUE  0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_5V_I_M", BSE_BPS_5V_I_M);
		
		_VAR_INFO.put(BSE_BPS_LBL_I_M, new VarInfo(BSE_BPS_LBL_I_M, "bse.bps_lbl_i_m", "MON_LBL_I_VALUE line 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_LBL_I_M", BSE_BPS_LBL_I_M);
		
		_VAR_INFO.put(BSE_BPS_DU_I_M, new VarInfo(BSE_BPS_DU_I_M, "bse.bps_du_i_m", "MON_DU_I_VALUE from 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_DU_I_M", BSE_BPS_DU_I_M);
		
		_VAR_INFO.put(BSE_BPS_DU_IRTN_M, new VarInfo(BSE_BPS_DU_IRTN_M, "bse.bps_du_irtn_m", "MON_DU_IRTN_VALUE"));
		_NAME_ID.put("BSE_BPS_DU_IRTN_M", BSE_BPS_DU_IRTN_M);
		
		_VAR_INFO.put(BSE_BPS_V_M, new VarInfo(BSE_BPS_V_M, "bse.bps_v_m", "MON_BPS_V_VALUE 375V line from  0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_V_M", BSE_BPS_V_M);
		
		_VAR_INFO.put(BSE_BPS_HYDRO_I_M, new VarInfo(BSE_BPS_HYDRO_I_M, "bse.bps_hydro_i_m", "MON_HYDRO_I_VALUE from  0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_HYDRO_I_M", BSE_BPS_HYDRO_I_M);
		
		_VAR_INFO.put(BSE_BPS_MON_THEATSINK_M, new VarInfo(BSE_BPS_MON_THEATSINK_M, "bse.bps_mon_theatsink_m", "MON_THEATSINK_VALUE"));
		_NAME_ID.put("BSE_BPS_MON_THEATSINK_M", BSE_BPS_MON_THEATSINK_M);
		
		_VAR_INFO.put(BSE_BPS_TBOARD_M, new VarInfo(BSE_BPS_TBOARD_M, "bse.bps_tboard_m", "MON_TBOARD_VALUE"));
		_NAME_ID.put("BSE_BPS_TBOARD_M", BSE_BPS_TBOARD_M);
		
		_VAR_INFO.put(BSE_BPS_5V_I_MAX, new VarInfo(BSE_BPS_5V_I_MAX, "bse.bps_5v_i_max", "MON_5V_I_MAX_VALUE 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_5V_I_MAX", BSE_BPS_5V_I_MAX);
		
		_VAR_INFO.put(BSE_BPS_LBL_I_MAX, new VarInfo(BSE_BPS_LBL_I_MAX, "bse.bps_lbl_i_max", "MON_LBL_I_MAX_VALUE line 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_LBL_I_MAX", BSE_BPS_LBL_I_MAX);
		
		_VAR_INFO.put(BSE_BPS_DU_I_MAX, new VarInfo(BSE_BPS_DU_I_MAX, "bse.bps_du_i_max", "MON_DU_I_MAX_VALUE from 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_DU_I_MAX", BSE_BPS_DU_I_MAX);
		
		_VAR_INFO.put(BSE_BPS_DU_IRTN_MAX, new VarInfo(BSE_BPS_DU_IRTN_MAX, "bse.bps_du_irtn_max", "MON_DU_IRTN_MAX_VALUE"));
		_NAME_ID.put("BSE_BPS_DU_IRTN_MAX", BSE_BPS_DU_IRTN_MAX);
		
		_VAR_INFO.put(BSE_BPS_V_MAX, new VarInfo(BSE_BPS_V_MAX, "bse.bps_v_max", "MON_BPS_V_MAX_VALUE 375V line from 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_V_MAX", BSE_BPS_V_MAX);
		
		_VAR_INFO.put(BSE_BPS_HYDRO_I_MAX, new VarInfo(BSE_BPS_HYDRO_I_MAX, "bse.bps_hydro_i_max", "MON_HYDRO_I_MAX_VALUE from 0 to 1023 ADC raw"));
		_NAME_ID.put("BSE_BPS_HYDRO_I_MAX", BSE_BPS_HYDRO_I_MAX);
		
		_VAR_INFO.put(BSE_BPS_MON_THEATSINK_MAX, new VarInfo(BSE_BPS_MON_THEATSINK_MAX, "bse.bps_mon_theatsink_max", "MON_THEATSINK_MAX_VALUE"));
		_NAME_ID.put("BSE_BPS_MON_THEATSINK_MAX", BSE_BPS_MON_THEATSINK_MAX);
		
		_VAR_INFO.put(BSE_BPS_TBOARD_MAX, new VarInfo(BSE_BPS_TBOARD_MAX, "bse.bps_tboard_max", "MON_TBOARD_MAX_VALUE"));
		_NAME_ID.put("BSE_BPS_TBOARD_MAX", BSE_BPS_TBOARD_MAX);
		
		// The description names four alarm flags packed into one bitmask, each set when its signal
		// is high.
		_VAR_INFO.put(BSE_BPS_ALARM_MAX, new VarInfo(BSE_BPS_ALARM_MAX, "bse.bps_alarm_max", "Alarm Status Bitmask: ALRMNEG2 ALRMNEG1 ALRMPOS2 ALRMPOS1, set when high"));
		_NAME_ID.put("BSE_BPS_ALARM_MAX", BSE_BPS_ALARM_MAX);
		
		_VAR_INFO.put(BSE_BPS_ALARM_FIRED, new VarInfo(BSE_BPS_ALARM_FIRED, "bse.bps_alarm_fired", "Alarm Fired"));
		_NAME_ID.put("BSE_BPS_ALARM_FIRED", BSE_BPS_ALARM_FIRED);
		
		_VAR_INFO.put(BSE_EDFA_EMI_STATUS, new VarInfo(BSE_EDFA_EMI_STATUS, "bse.edfa_emi_status", "Emission status"));
		_NAME_ID.put("BSE_EDFA_EMI_STATUS", BSE_EDFA_EMI_STATUS);
		
	}

	
	static {
		// unmodifiableMap returns a read-only view of the private HashMap rather than a copy, and
		// put, remove or clear through it throw UnsupportedOperationException. Because this block
		// is last, the views are assigned only after every group above has registered. A blank
		// final left unassigned at the end of static initialization would not compile.
		VAR_INFO = Collections.unmodifiableMap(_VAR_INFO);
		// The name index gets the same view treatment. Iteration over either map follows HashMap
		// ordering, not the declaration order above.
		NAME_ID = Collections.unmodifiableMap(_NAME_ID);
	}
}
