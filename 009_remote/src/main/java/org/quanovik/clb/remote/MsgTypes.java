package org.quanovik.clb.remote;

/*
 *  Messaging protocol constants: message codes
 */
public abstract class MsgTypes {

	/**
	 * The private constructor blocks instantiation and outside subclassing. The class only holds
	 * constants.
	 */
	private MsgTypes() {}

	/**
	 * Codes are grouped by endpoint into blocks starting at 0x41, 0x81, 0xC1, 0x101, 0x201 and
	 * 0x1C1. Several codes exceed 0xFF, so a code never fits in one byte. Within a block the
	 * values are not kept in order. For example, MSG_CLB_SET_VARS2 is 0xDA and sits among 0xC8 to
	 * 0xD9. A new code needs a free value picked from the whole block. EVT_SYS_UPDATE and
	 * MSG_SYS_UPDATE share 0x86, so anything keyed only by code treats them as one entry. Each
	 * value is part of the message protocol with the board, so changing one here changes what is
	 * sent on the wire.
	 */
	public static final int
	// ----------------------------------------------------------------------------------------------
	// Embedded application endpoints
	// ----------------------------------------------------------------------------------------------

		MSG_DBG_BUS_READ		= 0x41,
		MSG_DBG_BUS_WRITE		= 0x42,
		MSG_DBG_BUS_RMW			= 0x43,
		MSG_DBG_I2C_READ		= 0x44,
		MSG_DBG_I2C_WRITE		= 0x45,
		MSG_DBG_UART_TX			= 0x46,		// TX to a CLB UART
		MSG_DBG_UART_RX			= 0x47,
		MSG_DBG_FLASH_READ		= 0x48,


	// ----------------------------------------------------------------------------------------------
	// System service endpoints
	// ----------------------------------------------------------------------------------------------

		MSG_SYS_PING			= 0x81,		// System -> Ping
		MSG_SYS_DATEREV			= 0x82,		// System -> Date/Revision

		MSG_SYS_EVT_TARGET		= 0x83,		// System -> Event target
		MSG_SYS_RESET			= 0x84,		// System -> Reset operational IP

		MSG_SYS_UPDATE_START	= 0x85,		// System -> Update start
		EVT_SYS_UPDATE			= 0x86,
		MSG_SYS_UPDATE			= 0x86,		// System -> Firmware update chunky data push
		MSG_SYS_UPDATE_END		= 0x87,		// System -> Update end
		MSG_SYS_VERIFY			= 0x88,		// System -> End protection

		MSG_SYS_BOOT			= 0x89,		// System -> Embedded application to active partition boot
		MSG_SYS_GOLDEN_STOP		= 0x8A,		// System -> Stop golden app
		MSG_SYS_GOLDEN_UNLOCK	= 0x8B,		// System -> Unlock golden app stop message

		MSG_SYS_LOG_GET         = 0x8C,     // System -> Get log
		MSG_SYS_P_LOG_GET       = 0x8D,
		MSG_SYS_COREDUMP_CLR	= 0x8F,  	// System -> Clear coredumps

		MSG_SYS_CONTUN_INIT     = 0x90,     // System -> Continuous sampling request
		MSG_SYS_CONTUN_SEND     = 0x91,
		EVT_SYS_CONTUN_RECV     = 0x92,

		MSG_SYS_RT_CONFIG       = 0x98,     // System -> Interactive runtime configuration
		MSG_SYS_IMG_GET2        = 0x99,     // System -> Get FW image contents

		
	// ----------------------------------------------------------------------------------------------
	// CLB control endpoints
	// ----------------------------------------------------------------------------------------------
	
		MSG_CLB_GET_STATE		= 0xC1,		// CLB    -> Get CLB state
		MSG_CLB_EVENT			= 0xC2,
		MSG_CLB_ACTIVATE_CFG	= 0xC5,		// CLB    -> activate config
		MSG_CLB_STORE_CFG		= 0xC6,		// CLB    -> store config

		MSG_CLB_SET_VARS		= 0xC8,		// CLB Vars -> Set Fast sensor dynamic config vars
		MSG_CLB_SET_VARS2       = 0xDA,     // CLB Vars -> Set Fast sensor dynamic config vars - both normal & group
		MSG_CLB_SUB_VARS		= 0xC9,		// CLB Vars -> Subscribe to dynamic vars
		MSG_CLB_UNSUB_VARS		= 0xD0,		// CLB Vars -> Cancel subscription
		MSG_CLB_CURRENT_ERR		= 0xD5,		// CLB    -> Get HW/SW error spec
		MSG_CLB_GET_VARS2       = 0xD6,     // CLB Vars -> Get Fast sensor varables state (both normal & group)
		EVT_CLB_UPDATE_VARS2    = 0xD7,     // CLB Vars -> Publish varables normal
		EVT_CLB_STATE2          = 0xD8,     // CLB Vars -> Publish CLB state normal
		MSG_CLB_SUB_VARSRATE2   = 0xD9,     // CLB Vars -> Subscribe to varables normal - publish with rate
		
		MSG_CLB_SCH_EVENT       = 0xE0,
		EVT_CLB_EVENT			= 0xE1,
		EVT_CLB_SCH_EVENT       = 0xE2,

	// ----------------------------------------------------------------------------------------------
	// NET buses endpoints
	// ----------------------------------------------------------------------------------------------

		MSG_NET_MUX_DEST		= 0x101,	// set generic MUX dest
		MSG_NET_WL_TUNE_INFO	= 0x102,	// WL -> request WL info
		MSG_NET_WL_TUNE_SET		= 0x103,	// WL -> set WL WL values for channel pair
		MSG_NET_WL_TUNE_ACK		= 0x104,	// WL -> notify acceptance

		MSG_NET_TSFP_INFO       = 0x105,
		MSG_NET_TSFP_STATUS     = 0x106,

		MSG_NET_WR_CMD	 		= 0x107,	// WR -> command
		
	// ----------------------------------------------------------------------------------------------
	// AHRS IMU endpoints
	// ----------------------------------------------------------------------------------------------

		MSG_INS_AHRS_SET_REG	= 0x201,
		MSG_INS_AHRS_GET_REG	= 0x202,
		MSG_INS_AHRS_GET_REG_EX	= 0x203,


	// ----------------------------------------------------------------------------------------------
	// BASE communication management over modem link
	// ----------------------------------------------------------------------------------------------

		MSG_BSE_CONFIGURE		= 0x1C1,	// Base -> activate configuration
		MSG_BSE_RESET			= 0x1C2,	// Base -> reset board
		
		MSG_BSE_LBL_CMD			= 0x1C8,	// Base -> send LBL command
	
		MSG_BSE_EDFA_DBG_CMD	= 0x1D1,	// Base -> send EDFA command
		MSG_BSE_EDFA_DBG_CMDRPLY = 0x1D2,	// Base -> send debug command and get reply
		MSG_BSE_BPS_DBG_CMDRPLY = 0x1D3;	// Base -> send BPS debug command and get reply

}
