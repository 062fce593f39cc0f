/*
 * Collects numeric message type codes as int constants, grouped by range: 0x41 to 0x4A for DBG,
 * 0x81 to 0x99 for SYS, 0xC1 to 0xE2 for CLB, 0x101 to 0x107 for NET, 0x201 to 0x203 for INS and
 * 0x1C1 to 0x1E9 for BSE. The class keeps no state and cannot be instantiated, so callers read the
 * constants directly. Each one is a compile-time constant and is copied into any code that
 * references it.
 */
package org.quanovik.clb.remote;

public abstract class MsgTypes {

	// message type codes
	
	public static final int MSG_DBG_BUS_READ = 0x41;
	public static final int MSG_DBG_BUS_WRITE = 0x42;
	public static final int MSG_DBG_BUS_RMW = 0x43;
	public static final int MSG_DBG_I2C_READ = 0x44;
	public static final int MSG_DBG_I2C_WRITE = 0x45;
	public static final int MSG_DBG_UART_TX = 0x46;
	public static final int MSG_DBG_UART_RX = 0x47;
	public static final int MSG_DBG_FLASH_READ = 0x48;
	public static final int MSG_DBG_I2C_READREG = 0x49;
	public static final int MSG_DBG_I2C_WRITEREG = 0x4A;

	public static final int MSG_SYS_PING = 0x81;
	public static final int MSG_SYS_DATEREV = 0x82;
	public static final int MSG_SYS_EVT_TARGET = 0x83;
	public static final int MSG_SYS_RESET = 0x84;
	public static final int MSG_SYS_UPDATE_START = 0x85;
	/**
	 * EVT_SYS_UPDATE and MSG_SYS_UPDATE share 0x86, so the code alone does not tell them apart,
	 * and a Java switch over codes can use only one of the two names as a case label.
	 */
	public static final int EVT_SYS_UPDATE = 0x86;
	public static final int MSG_SYS_UPDATE = 0x86;
	public static final int MSG_SYS_UPDATE_END = 0x87;
	public static final int MSG_SYS_VERIFY = 0x88;
	public static final int MSG_SYS_BOOT = 0x89;
	public static final int MSG_SYS_GOLDEN_STOP = 0x8A;
	public static final int MSG_SYS_GOLDEN_UNLOCK = 0x8B;
	public static final int MSG_SYS_LOG_GET = 0x8C;
	public static final int MSG_SYS_P_LOG_GET = 0x8D;
	/**
	 * 0x8E is skipped here; otherwise the SYS codes climb by one from 0x81 to 0x92 before jumping
	 * to 0x98.
	 */
	public static final int MSG_SYS_COREDUMP_CLR = 0x8F;
	public static final int MSG_SYS_CONTUN_INIT = 0x90;
	public static final int MSG_SYS_CONTUN_SEND = 0x91;
	public static final int EVT_SYS_CONTUN_RECV = 0x92;
	public static final int MSG_SYS_RT_CONFIG = 0x98;
	public static final int MSG_SYS_IMG_GET2 = 0x99;

	public static final int MSG_CLB_GET_STATE = 0xC1;
	public static final int MSG_CLB_EVENT = 0xC2;
	public static final int MSG_CLB_ACTIVATE_CFG = 0xC5;
	public static final int MSG_CLB_STORE_CFG = 0xC6;
	
	public static final int MSG_CLB_SET_VARS = 0xC8;
	/**
	 * SET_VARS2 sits beside SET_VARS by name, but its value 0xDA comes after every other CLB code,
	 * just past SUB_VARSRATE2 at 0xD9. It also equals the low byte of the BSE code 0x1DA, so
	 * comparisons must use the full int value.
	 */
	public static final int MSG_CLB_SET_VARS2 = 0xDA;
	
	public static final int MSG_CLB_SUB_VARS = 0xC9;
	
	public static final int MSG_CLB_UNSUB_VARS = 0xD0;
	
	public static final int MSG_CLB_CURRENT_ERR = 0xD5;
	public static final int MSG_CLB_GET_VARS2 = 0xD6;
	public static final int EVT_CLB_UPDATE_VARS2 = 0xD7;
	public static final int EVT_CLB_STATE2 = 0xD8;
	public static final int MSG_CLB_SUB_VARSRATE2 = 0xD9;
	public static final int MSG_CLB_SCH_EVENT = 0xE0;
	public static final int EVT_CLB_EVENT = 0xE1;
	public static final int EVT_CLB_SCH_EVENT = 0xE2;

	public static final int MSG_NET_MUX_DEST = 0x101;
	public static final int MSG_NET_WL_TUNE_INFO = 0x102;
	public static final int MSG_NET_WL_TUNE_SET = 0x103;
	public static final int MSG_NET_WL_TUNE_ACK = 0x104;
	public static final int MSG_NET_TSFP_INFO = 0x105;
	public static final int MSG_NET_TSFP_STATUS = 0x106;
	public static final int MSG_NET_WR_CMD = 0x107;

	public static final int MSG_INS_AHRS_SET_REG = 0x201;
	public static final int MSG_INS_AHRS_GET_REG = 0x202;
	public static final int MSG_INS_AHRS_GET_REG_EX = 0x203;

	/**
	 * The BSE values, from 0x1C1 to 0x1E9, are lower than the INS codes listed above them, so the
	 * groups are not in numeric order across the file. Within BSE the codes are contiguous except
	 * for gaps after 0x1C2 and 0x1C8.
	 */
	public static final int MSG_BSE_CONFIGURE = 0x1C1;
	public static final int MSG_BSE_RESET = 0x1C2;
	public static final int MSG_BSE_LBL_CMD = 0x1C8;
	public static final int MSG_BSE_EDFA_DBG_CMD = 0x1D1;
	public static final int MSG_BSE_EDFA_DBG_CMDRPLY = 0x1D2;
	public static final int MSG_BSE_BPS_DBG_CMDRPLY = 0x1D3;
	public static final int MSG_BSE_BPS_SWITCH_CMDRPLY = 0x1D4;
	public static final int MSG_BSE_BPS_ALARM_EN_CMDRPLY = 0x1D5;
	public static final int MSG_BSE_BPS_SET_ALARM_TO_CMD = 0x1D6;
	public static final int MSG_BSE_BPS_GET_ALARM_TO_CMDRPLY = 0x1D7;
	public static final int MSG_BSE_BPS_SET_ALARM_TH_CMD = 0x1D8;
	public static final int MSG_BSE_BPS_GET_ALARM_TH_CMDRPLY = 0x1D9;
	public static final int MSG_BSE_BPS_GET_ALARM_MAXCNT_CMDRPLY = 0x1DA;
	public static final int MSG_BSE_BPS_RESET_ALARM_MAXCNT_CMD = 0x1DB;
	public static final int MSG_BSE_BPS_GET_ALARM_FIRED_CMDRPLY = 0x1DC;
	public static final int MSG_BSE_BPS_RESET_ALARM_FIRED_CMD = 0x1DD;
	public static final int MSG_BSE_BSP_GET_ALARM_FIREDCNT_CMDRPLY = 0x1DE;
	public static final int MSG_BSE_BPS_GETALL_ALARM_EN_CMDRPLY = 0x1DF;
	public static final int MSG_BSE_BPS_GETALL_ALARM_MAXCNT_CMDRPLY = 0x1E0;
	public static final int MSG_BSE_BPS_GETALL_ALARM_FIREDCNT_CMDRPLY = 0x1E1;
	public static final int MSG_BSE_BPS_SET_RESCUE_ENABLED_CMD = 0x1E2;
	public static final int MSG_BSE_BPS_GET_RESCUE_STATUS_CMDRPLY = 0x1E3;
	public static final int MSG_BSE_BPS_RESET_RESCUE_CMD = 0x1E4;
	public static final int MSG_BSE_BPS_SET_RECUE_TO_CMD = 0x1E5;
	public static final int MSG_BSE_BPS_GET_RECUE_TO_CMDRPLY = 0x1E6;
	public static final int MSG_BSE_BPS_GET_BOARD_TIME_CMDRPLY = 0x1E7;
	public static final int MSG_BSE_BPS_GET_VERSION_CMDRPLY = 0x1E8;
	public static final int MSG_BSE_BPS_GET_LASTERROR_CMDRPLY = 0x1E9;

	/**
	 * Because the class is both abstract and has a private constructor, it can be neither
	 * instantiated nor subclassed from outside, so it serves only as a holder of constants.
	 */
	private MsgTypes() { }

}
