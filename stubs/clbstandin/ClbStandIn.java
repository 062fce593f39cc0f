/*
 * Stand-in for a CLB board, the device that the library controls over UDP. It is not the board's
 * firmware: it keeps a plain simulated state per loopback address and answers every request the
 * library sends in the layout the library's decoders read, computed from that state and the
 * request. Started as `stubs/clb-standin ADDR...` or in-process by the tests.
 */
package clbstandin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.ImageTools;
import org.quanovik.clb.remote.ClbError.ErrorCode;
import org.quanovik.clb.remote.ClbEvent;
import org.quanovik.clb.remote.ClbState;
import org.quanovik.clb.remote.msg.MessageException;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.StdDecoders;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.VarInfo;
import org.quanovik.clb.remote.stack.MCFMessage;
import org.quanovik.clb.remote.stack.MCFMessage.MessageClass;

public class ClbStandIn implements Closeable {

    /** UDP port of the reset packet that RebootCLI sends. */
    public static final int RESET_PORT = 4096;
    private static final int CHUNK_SIZE = 512;
    private static final int SLOTS = 4;
    private static final int LOG_PAGE = 10;
    private static final int SWITCHES = 8;
    private static final int ALARMS = 14;
    private static final int FIRST_FREQ = 1913000;
    private static final int LAST_FREQ = 1962000;
    private static final int GRID_STEP = 500;

    /** A request the board refuses: answered with an error reply. */
    private static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final ErrorCode code;
        final String func;
        final Object[] ctx;

        Refused(ErrorCode code, String func, Object... ctx) {
            super(code.getDesc());
            this.code = code;
            this.func = func;
            this.ctx = ctx;
        }
    }

    private final String _name;
    private final byte[] _mac;
    private final PrintStream _out = System.out;
    private final DatagramSocket _mcf;
    private final DatagramSocket _reset;
    private final ScheduledExecutorService _timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "clb-standin timer");
        t.setDaemon(true);
        return t;
    });
    private final List<Thread> _threads = new ArrayList<>();

    // board state
    private ClbState _state = ClbState.IDLE;
    private byte[] _error = encodeError(ErrorCode.NONE, null);
    private final Map<Integer, byte[]> _vars = new HashMap<>();
    private InetSocketAddress _eventTarget;
    private InetSocketAddress _consoleTarget;
    private final Set<Integer> _subscribed = new HashSet<>();
    private final Map<Set<Integer>, ScheduledFuture<?>> _rateSubs = new HashMap<>();
    private final List<String> _log = new ArrayList<>();
    private int _logPage;
    // images
    private final byte[][] _slots = new byte[SLOTS][];
    private final ImageInfo[] _infos = new ImageInfo[SLOTS];
    private int _running = -1;
    private int _rtImage = 1;
    private boolean _goldenUnlocked = false;
    private int _updSlot = -1;
    private byte[] _updData;
    // debug
    private final Map<Long, Integer> _bus = new HashMap<>();
    private final Map<Integer, byte[]> _i2c = new HashMap<>();
    private final Map<Integer, Integer> _i2cPtr = new HashMap<>();
    private final Map<Integer, StringBuilder> _uart = new HashMap<>();
    // network, instrumentation
    private int _tuneWord = 1;
    private int _tuneState = 0;
    private byte[] _muxDest = new byte[4];
    private final Map<Integer, Float> _ahrs = new HashMap<>();
    // base
    private final boolean[] _switchOn = new boolean[SWITCHES];
    private final boolean[] _alarmEnabled = new boolean[ALARMS];
    private final short[] _alarmThreshold = new short[ALARMS];
    private final short[] _alarmTimeout = new short[ALARMS];
    private final int[] _alarmMaxCnt = new int[ALARMS];
    private final boolean[] _alarmFired = new boolean[ALARMS];
    private final int[] _alarmFiredCnt = new int[ALARMS];
    private boolean _rescueEnabled = false;
    private boolean _rescueFired = false;
    private short _rescueTimeout = 0;

    public ClbStandIn(Inet4Address addr) throws IOException {
        if (!addr.isLoopbackAddress())
            throw new IllegalArgumentException("The stand-in binds loopback addresses only: " + addr.getHostAddress());
        _name = addr.getHostAddress();
        byte[] a = addr.getAddress();
        _mac = new byte[] {2, 0, a[0], a[1], a[2], a[3]};
        for (VarInfo vi : ProcVar.VAR_INFO.values())
            _vars.put(vi.id, new byte[vi.varSize()]);
        _vars.get(ProcVar.SYS_BOARD)[0] = 2;
        System.arraycopy(_mac, 0, _vars.get(ProcVar.NET_MAC_ADDR), 0, 6);
        updateComputedVars();
        _mcf = new DatagramSocket(new InetSocketAddress(addr, MessageProcessor.PORT));
        _reset = new DatagramSocket(new InetSocketAddress(addr, RESET_PORT));
        startThread("mcf", this::serveMcf);
        startThread("reset", this::serveReset);
    }

    public String macString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : _mac)
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
        return sb.toString();
    }

    private void startThread(String what, Runnable r) {
        Thread t = new Thread(r, "clb-standin " + what + " " + _name);
        t.setDaemon(true);
        _threads.add(t);
        t.start();
    }

    @Override
    public void close() {
        _mcf.close();
        _reset.close();
        _timer.shutdownNow();
        for (Thread t : _threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // transport

    private void serveMcf() {
        byte[] buf = new byte[65536];
        while (!_mcf.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                _mcf.receive(p);
            } catch (IOException e) {
                return;
            }
            InetSocketAddress sender = (InetSocketAddress) p.getSocketAddress();
            List<MCFMessage> msgs;
            try {
                msgs = MCFMessage.decode(p.getData(), p.getLength());
            } catch (MessageException e) {
                _out.printf("%s: dropped datagram from %s: %s%n", _name, sender, e.getMessage());
                continue;
            }
            for (MCFMessage msg : msgs)
                handle(msg, sender);
        }
    }

    private synchronized void handle(MCFMessage msg, InetSocketAddress sender) {
        _out.printf("%s: %s 0x%03x from %s%n", _name, msg.clazz, msg.type, sender);
        if (msg.type != 0x8C && msg.type != 0x8D)
            log(String.format("%s 0x%03x from %s", msg.clazz, msg.type, sender));
        MessageClass clazz;
        byte[] content;
        try {
            content = answer(msg.type, new MessageReader(msg.content), sender);
            clazz = MessageClass.reply;
        } catch (Refused r) {
            content = encodeError(r.code, r);
            clazz = MessageClass.error;
        } catch (MessageException | IllegalArgumentException | IndexOutOfBoundsException e) {
            content = encodeError(ErrorCode.PROTOCOL, new Refused(ErrorCode.PROTOCOL, "handle", "type", msg.type));
            clazz = MessageClass.error;
        }
        if (msg.clazz == MessageClass.request)
            send(sender, new MCFMessage(clazz, msg.type, msg.id, content));
    }

    private void send(InetSocketAddress to, MCFMessage msg) {
        if (to == null)
            return;
        byte[] data = msg.encode();
        try {
            _mcf.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            _out.printf("%s: send to %s failed: %s%n", _name, to, e.getMessage());
        }
    }

    private void sendEvent(InetSocketAddress to, int type, MessageWriter mw) {
        send(to, new MCFMessage(MessageClass.event, type, 0, mw.toBytes()));
    }

    private void serveReset() {
        byte[] buf = new byte[256];
        while (!_reset.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                _reset.receive(p);
            } catch (IOException e) {
                return;
            }
            boolean mine = p.getLength() == 108 && Arrays.equals(Arrays.copyOfRange(buf, 6, 12), _mac);
            synchronized (this) {
                if (mine) {
                    _out.printf("%s: reset packet for %s from %s%n", _name, macString(), p.getSocketAddress());
                    log("reset by MAC packet");
                    setState(ClbState.IDLE, "reset");
                } else {
                    _out.printf("%s: ignored reset packet for another MAC from %s%n", _name, p.getSocketAddress());
                }
            }
        }
    }

    private static byte[] encodeError(ErrorCode code, Refused r) {
        MessageWriter mw = new MessageWriter();
        mw.writeU8((short) code.getCode());
        mw.writeU8((short) (r == null ? 0 : 1));
        if (r != null) {
            mw.writeString("standin/ClbStandIn.java");
            mw.writeU16(0);
            mw.writeString(r.func);
            mw.writeU8((short) (r.ctx.length / 2));
            for (int i = 0; i + 1 < r.ctx.length; i += 2) {
                mw.writeString(String.valueOf(r.ctx[i]));
                mw.writeU32(((Number) r.ctx[i + 1]).longValue());
            }
        }
        return mw.toBytes();
    }

    private void log(String line) {
        _log.add(String.format("%d %s %s", _log.size() + 1, Instant.now(), line));
    }

    // ---------------------------------------------------------------------------------------------
    // requests

    private byte[] answer(int type, MessageReader r, InetSocketAddress sender) {
        MessageWriter w = new MessageWriter();
        switch (type) {
        // debug
        case 0x41: { // bus read
            long addr = 0xFFFFFFFFL & r.readI32();
            int len = r.readI16();
            w.writeU16(len);
            for (int i = 0; i < len; i++)
                w.writeI32(_bus.getOrDefault(addr + 4L * i, 0));
            break;
        }
        case 0x42: // bus write
        case 0x43: { // bus read-modify-write of the bits set in the mask, answers the old words
            long addr = 0xFFFFFFFFL & r.readI32();
            int[] data = StdDecoders.VAR_INT_ARR.decodeMessage(r);
            int[] mask = type == 0x43 ? StdDecoders.VAR_INT_ARR.decodeMessage(r) : null;
            if (type == 0x43)
                w.writeU16(data.length);
            for (int i = 0; i < data.length; i++) {
                int old = _bus.getOrDefault(addr + 4L * i, 0);
                int m = mask == null ? -1 : mask[i];
                _bus.put(addr + 4L * i, old & ~m | data[i] & m);
                if (type == 0x43)
                    w.writeI32(old);
            }
            break;
        }
        case 0x44: { // i2c read from the register pointer
            int dev = r.readU8() << 8 | r.readU8();
            r.readU16();
            int len = r.readU16();
            byte[] regs = _i2c.computeIfAbsent(dev, k -> new byte[256]);
            int ptr = _i2cPtr.getOrDefault(dev, 0);
            w.writeU16(len);
            for (int i = 0; i < len; i++)
                w.writeI8(regs[(ptr + i) & 0xFF]);
            break;
        }
        case 0x45: { // i2c write: the first byte sets the register pointer
            int dev = r.readU8() << 8 | r.readU8();
            r.readI16();
            int len = r.readI16();
            byte[] regs = _i2c.computeIfAbsent(dev, k -> new byte[256]);
            if (len > 0) {
                int ptr = r.readU8();
                _i2cPtr.put(dev, ptr);
                for (int i = 1; i < len; i++)
                    regs[(ptr + i - 1) & 0xFF] = r.readI8();
            }
            break;
        }
        case 0x46: // uart transmit, looped back
            _uart.computeIfAbsent((int) r.readU8(), k -> new StringBuilder()).append(r.readString());
            break;
        case 0x47: { // uart receive, empties the buffer
            StringBuilder sb = _uart.computeIfAbsent((int) r.readU8(), k -> new StringBuilder());
            w.writeString(sb.toString());
            sb.setLength(0);
            break;
        }
        case 0x48: { // flash read of an image slot
            int chip = r.readU8();
            long addr = r.readU32();
            byte[] slot = chip < SLOTS ? _slots[chip] : null;
            for (int i = 0; i < 256; i++) {
                long pos = addr + i;
                w.writeI8(slot != null && pos < slot.length ? slot[(int) pos] : 0xFF);
            }
            break;
        }

        // system
        case 0x81: // ping
            break;
        case 0x82: { // date and revision
            ImageInfo run = runningImage();
            w.writeFixedArrayI8(_vars.get(ProcVar.SYS_HW_DATE_REV));
            w.writeU32(run == null ? 0 : run.fwRev);
            w.writeU8((short) (run == null ? 0 : run.imgType.getValue()));
            break;
        }
        case 0x83: // event target
            _eventTarget = r.available() == 0 ? sender : readTarget(r, null);
            break;
        case 0x85: { // update start
            int slot = checkSlot(r.readU16(), "startUpdate");
            int chunks = r.readU16();
            if (slot == 0 && !_goldenUnlocked)
                throw new Refused(ErrorCode.INV_STATE, "startUpdate", "slot", slot, "locked", 1);
            _updSlot = slot;
            _updData = new byte[chunks * CHUNK_SIZE];
            Arrays.fill(_updData, (byte) 0xFF);
            break;
        }
        case 0x86: { // update chunk
            int chunk = r.readU16();
            if (_updData == null || (chunk + 1) * CHUNK_SIZE > _updData.length)
                throw new Refused(ErrorCode.INV_STATE, "update", "chunk", chunk);
            for (int i = 0; i < CHUNK_SIZE; i++)
                _updData[chunk * CHUNK_SIZE + i] = r.readI8();
            break;
        }
        case 0x87: // update end
            if (_updData != null) {
                _slots[_updSlot] = _updData;
                _infos[_updSlot] = readHeader(_updData);
                log(String.format("slot %d written: %s", _updSlot, _infos[_updSlot]));
                if (_updSlot == 0)
                    _goldenUnlocked = false;
                _updData = null;
                _updSlot = -1;
            }
            break;
        case 0x88: { // verify a chunk, or its inverted CRC32
            int slot = checkSlot(r.readU8(), "verify");
            int chunk = r.readU16();
            byte[] stored = new byte[CHUNK_SIZE];
            Arrays.fill(stored, (byte) 0xFF);
            if (_slots[slot] != null && (chunk + 1) * CHUNK_SIZE <= _slots[slot].length)
                System.arraycopy(_slots[slot], chunk * CHUNK_SIZE, stored, 0, CHUNK_SIZE);
            boolean same;
            if (r.available() == 4) {
                CRC32 crc = new CRC32();
                crc.update(stored);
                same = (crc.getValue() ^ 0xFFFFFFFFL) == r.readU32();
            } else {
                byte[] given = new byte[CHUNK_SIZE];
                for (int i = 0; i < CHUNK_SIZE; i++)
                    given[i] = r.readI8();
                same = Arrays.equals(stored, given);
            }
            w.writeBoolean(same);
            break;
        }
        case 0x89: { // boot
            int slot = checkSlot(r.readU8(), "boot");
            if (_infos[slot] == null || _infos[slot].infoType == ImageInfoType.NONE)
                throw new Refused(ErrorCode.NOT_EXIST, "boot", "slot", slot);
            _running = slot;
            log(String.format("booted slot %d: %s", slot, _infos[slot]));
            setState(ClbState.IDLE, "boot");
            break;
        }
        case 0x8A: // golden stop
        case 0x8F: // core dump clear
            break;
        case 0x8B: // golden unlock
            _goldenUnlocked = true;
            break;
        case 0x8C: { // log lines after lastId
            long lastId = r.readU32();
            int size = 0;
            long id = Math.min(lastId, _log.size());
            while (id < _log.size() && size < 1200) {
                String line = _log.get((int) id++);
                w.writeString(line);
                size += line.length() + 2;
            }
            w.writeString("");
            w.writeU32(id);
            break;
        }
        case 0x8D: { // persistent log: the last N lines, one page per request
            if (r.available() >= 4)
                _logPage = Math.max(0, _log.size() - Math.max(0, r.readI32()));
            int end = Math.min(_log.size(), _logPage + LOG_PAGE);
            for (; _logPage < end; _logPage++)
                w.writeString(_log.get(_logPage));
            if (_logPage >= _log.size())
                w.writeString("");
            break;
        }
        case 0x90: // console tunnel start (zero address: the sender) or stop
            _consoleTarget = r.available() == 0 ? null : readTarget(r, sender);
            break;
        case 0x91: { // console tunnel send, echoed back as event 0x92
            MessageWriter ev = new MessageWriter();
            ev.writeString(r.readString());
            ev.writeString(r.readString());
            sendEvent(_consoleTarget, 0x92, ev);
            break;
        }
        case 0x98: // runtime configuration
            if (r.available() > 0) {
                if (r.readU8() != 1)
                    throw new Refused(ErrorCode.NOT_SUP, "rtConfig", "version", 0);
                _rtImage = checkSlot(r.readI8(), "rtConfig");
            }
            w.writeU8((short) 1);
            w.writeI8(_rtImage);
            break;
        case 0x99: // image slots
            w.writeU8((short) SLOTS);
            for (ImageInfo ii : _infos)
                writeImageInfo(w, ii);
            break;

        // logic board
        case 0xC1: // state
            w.writeU16(0);
            w.writeI8(_state.getId());
            break;
        case 0xC2: // event now
        case 0xE1:
            r.readI8();
            applyEvent(readEvent(r));
            break;
        case 0xE0: // event at a Unix second
        case 0xE2: {
            r.readI8();
            ClbEvent ev = readEvent(r);
            long delay = r.readI64() * 1000 - System.currentTimeMillis();
            _timer.schedule(() -> applyScheduled(ev), Math.max(0, delay), TimeUnit.MILLISECONDS);
            break;
        }
        case 0xC8: { // set variables
            int count = r.readU16();
            Set<Integer> changed = new HashSet<>();
            for (int i = 0; i < count; i++) {
                VarInfo vi = knownVar(r.readI32(), "setVars");
                if (!vi.isWritable())
                    throw new Refused(ErrorCode.NOT_SUP, "setVars", "var", vi.id);
                byte[] value = new byte[vi.varSize()];
                for (int j = 0; j < value.length; j++)
                    value[j] = r.readI8();
                if (!Arrays.equals(_vars.put(vi.id, value), value))
                    changed.add(vi.id);
            }
            varsChanged(changed);
            break;
        }
        case 0xC9: // subscribe
            _subscribed.addAll(readIds(r));
            break;
        case 0xD9: { // subscribe at a rate
            int iv = Math.max(1, r.readI8());
            Set<Integer> ids = new HashSet<>(readIds(r));
            _rateSubs.put(ids, _timer.scheduleAtFixedRate(() -> publish(ids), iv, iv, TimeUnit.SECONDS));
            break;
        }
        case 0xD0: { // unsubscribe
            List<Integer> ids = readIds(r);
            _subscribed.removeAll(ids);
            for (Set<Integer> sub : new ArrayList<>(_rateSubs.keySet())) {
                ScheduledFuture<?> f = _rateSubs.remove(sub);
                sub.removeAll(ids);
                if (sub.isEmpty())
                    f.cancel(false);
                else
                    _rateSubs.put(sub, f);
            }
            break;
        }
        case 0xD5: // current error
            w.writeFixedArrayI8(_error);
            break;
        case 0xD6: // get variables
            writeVars(w, readIds(r));
            break;

        // network
        case 0x101:
            for (int i = 0; i < 4; i++)
                _muxDest[i] = r.readI8();
            break;
        case 0x102: // tuning info: procedure 0xFF is a generic TSFP
            w.writeU8((short) 0xFF);
            w.writeI8(_tuneState);
            w.writeU16(0);
            w.writeI32(_tuneWord);
            break;
        case 0x103: { // set (or add to) the tune word; tunes (state 1) for a second, then waits for the ack
            boolean relative = r.readBool();
            int value = r.readI32();
            _tuneWord = relative ? _tuneWord + value : value;
            _tuneState = 1;
            _timer.schedule(this::tuned, 1, TimeUnit.SECONDS);
            break;
        }
        case 0x104:
            _tuneState = 0;
            break;
        case 0x105:
            w.writeU32(FIRST_FREQ);
            w.writeU32(LAST_FREQ);
            w.writeU16(GRID_STEP);
            w.writeU8((short) 0x07);
            break;
        case 0x106: { // status, wavelength of the current channel in 0.05 nm, no errors
            double thz = 0.0001 * (FIRST_FREQ + (_tuneWord - 1) * GRID_STEP);
            w.writeU8((short) 0);
            w.writeU16((int) Math.round(299792.458 / thz / 0.05));
            w.writeI16((short) 0);
            w.writeI16((short) 0);
            break;
        }
        case 0x107: { // White Rabbit command, echoed
            String cmd = r.readString();
            w.writeI32(cmd.isEmpty() ? -1 : 0);
            w.writeString(cmd);
            break;
        }

        // instrumentation
        case 0x201:
            _ahrs.put((int) r.readU8(), r.readF32());
            break;
        case 0x202:
            w.writeF32(_ahrs.getOrDefault((int) r.readU8(), 0f));
            break;

        // base
        case 0x1C1: // configure
        case 0x1C2: // reset
        case 0x1C8: // LBL command
            break;
        case 0x1D1: // EDFA commands, answered with their text
        case 0x1D2:
            w.writeString(r.readString());
            break;
        case 0x1D3: { // BPS debug command: data echoed with command and expected reply
            int cmd = r.readU8();
            int expReply = r.readU8();
            r.readU8();
            int len = r.readU8();
            w.writeU8((short) len);
            for (int i = 0; i < len; i++)
                w.writeI8(r.readI8());
            w.writeU8((short) cmd);
            w.writeU8((short) expReply);
            break;
        }
        case 0x1D4: { // switch
            int idx = r.readI8();
            int sw = index(idx, SWITCHES, "bpsSwitch");
            int state = r.readI8();
            if (state < 2)
                _switchOn[sw] = state == 1;
            w.writeU8((short) idx);
            w.writeI8(_switchOn[sw] ? 1 : 0);
            break;
        }
        case 0x1D5: { // alarm enable
            int idx = r.readI8();
            int a = index(idx, ALARMS, "bpsAlarmEnable");
            int state = r.readI8();
            if (state < 2)
                _alarmEnabled[a] = state == 1;
            w.writeU8((short) idx);
            w.writeI8(_alarmEnabled[a] ? 1 : 0);
            break;
        }
        case 0x1D6: // alarm time-out
        case 0x1D8: { // alarm threshold
            int a = index(r.readI8(), ALARMS, "bpsAlarmSet");
            (type == 0x1D6 ? _alarmTimeout : _alarmThreshold)[a] = r.readI16();
            break;
        }
        case 0x1D7:
        case 0x1D9:
        case 0x1DA:
        case 0x1DE: { // alarm time-out, threshold, max count, fired count
            int idx = r.readI8();
            int a = index(idx, ALARMS, "bpsAlarmGet");
            w.writeU8((short) idx);
            w.writeI16((short) (type == 0x1D7 ? _alarmTimeout[a] : type == 0x1D9 ? _alarmThreshold[a]
                    : type == 0x1DA ? _alarmMaxCnt[a] : _alarmFiredCnt[a]));
            break;
        }
        case 0x1DB: // reset max count, ALARMS+1 for all
        case 0x1DD: { // reset fired, ALARMS+1 for all
            int idx = r.readI8();
            for (int a = 0; a < ALARMS; a++)
                if (idx == ALARMS + 1 || a == index(idx, ALARMS, "bpsAlarmReset")) {
                    if (type == 0x1DB)
                        _alarmMaxCnt[a] = 0;
                    else
                        _alarmFired[a] = false;
                }
            break;
        }
        case 0x1DC: { // fired, ALARMS+1 for any
            int idx = r.readI8();
            boolean fired = false;
            for (int a = 0; a < ALARMS; a++)
                if (idx == ALARMS + 1 || a == index(idx, ALARMS, "bpsAlarmGetFired"))
                    fired |= _alarmFired[a];
            w.writeU8((short) idx);
            w.writeI8(fired ? 1 : 0);
            break;
        }
        case 0x1DF: { // all enabled as a bit mask
            int mask = 0;
            for (int a = 0; a < ALARMS; a++)
                mask |= _alarmEnabled[a] ? 1 << a : 0;
            w.writeI16((short) mask);
            break;
        }
        case 0x1E0:
        case 0x1E1: // all max counts, all fired counts
            w.writeFixedArrayU16(type == 0x1E0 ? _alarmMaxCnt : _alarmFiredCnt);
            break;
        case 0x1E2: { // rescue enable, 2 reads it
            int state = r.readI8();
            if (state < 2)
                _rescueEnabled = state == 1;
            w.writeBoolean(_rescueEnabled);
            break;
        }
        case 0x1E3:
            w.writeBoolean(_rescueFired);
            break;
        case 0x1E4:
            _rescueFired = false;
            break;
        case 0x1E5:
            _rescueTimeout = r.readI16();
            break;
        case 0x1E6:
            w.writeI16(_rescueTimeout);
            break;
        default:
            throw new Refused(ErrorCode.NOT_IMPL, "answer", "type", type);
        }
        return w.toBytes();
    }

    private static InetSocketAddress readTarget(MessageReader r, InetSocketAddress zero) {
        long ip = r.readU32();
        int port = r.readU16();
        if (ip == 0)
            return zero;
        byte[] a = {(byte) (ip >> 24), (byte) (ip >> 16), (byte) (ip >> 8), (byte) ip};
        try {
            return new InetSocketAddress(InetAddress.getByAddress(a), port);
        } catch (IOException e) {
            throw new MessageException("Bad address", e);
        }
    }

    private static int index(int wireIdx, int count, String func) {
        if (wireIdx < 1 || wireIdx > count)
            throw new Refused(ErrorCode.INV_ARG, func, "index", wireIdx);
        return wireIdx - 1;
    }

    private static int checkSlot(int slot, String func) {
        if (slot < 0 || slot >= SLOTS)
            throw new Refused(ErrorCode.INV_ARG, func, "slot", slot);
        return slot;
    }

    private static List<Integer> readIds(MessageReader r) {
        int count = r.readU16();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++)
            ids.add(r.readI32());
        return ids;
    }

    private static VarInfo knownVar(int id, String func) {
        VarInfo vi = ProcVar.VAR_INFO.get(id);
        if (vi == null)
            throw new Refused(ErrorCode.NOT_EXIST, func, "var", id);
        return vi;
    }

    /** Known ids only: the library cannot read past a value whose size it does not know. */
    private void writeVars(MessageWriter w, Iterable<Integer> ids) {
        List<Integer> known = new ArrayList<>();
        for (int id : ids)
            if (_vars.containsKey(id))
                known.add(id);
        w.writeU16(known.size());
        for (int id : known) {
            w.writeI32(id);
            w.writeBoolean(true);
            w.writeFixedArrayI8(_vars.get(id));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // state, images and variables

    private static ClbEvent readEvent(MessageReader r) {
        int id = r.readI8();
        ClbEvent ev = ClbEvent.byId(id);
        if (ev == null)
            throw new Refused(ErrorCode.INV_ARG, "event", "event", id);
        return ev;
    }

    private synchronized void applyScheduled(ClbEvent ev) {
        try {
            applyEvent(ev);
        } catch (Refused r) {
            log(String.format("scheduled event %s refused in state %s", ev, _state));
        }
        _out.printf("%s: scheduled event %s applied, state %s%n", _name, ev, _state);
    }

    private void applyEvent(ClbEvent ev) {
        ClbState next = null;
        switch (ev) {
        case INIT: next = _state == ClbState.IDLE ? ClbState.STANDBY : null; break;
        case CONFIGURE: next = _state == ClbState.STANDBY ? ClbState.READY : null; break;
        case START: next = _state == ClbState.READY ? ClbState.RUNNING : null; break;
        case STOP: next = _state == ClbState.RUNNING ? ClbState.READY : null; break;
        case QUIT: next = _state == ClbState.READY ? ClbState.STANDBY : null; break;
        case RESET: next = _state == ClbState.STANDBY ? ClbState.IDLE : null; break;
        case _ERROR: next = ClbState.ERROR; break;
        case _FATAL: next = ClbState.FATAL; break;
        case RECOVER: next = _state == ClbState.ERROR || _state == ClbState.FATAL ? ClbState.IDLE : null; break;
        default: break;
        }
        if (next == null)
            throw new Refused(ErrorCode.INV_STATE, "event", "state", _state.getId(), "event", ev.getId());
        if (next == ClbState.ERROR || next == ClbState.FATAL)
            _error = encodeError(ErrorCode.SYSTEM, new Refused(ErrorCode.SYSTEM, "event", "state", _state.getId(), "event", ev.getId()));
        else if (next == ClbState.IDLE)
            _error = encodeError(ErrorCode.NONE, null);
        setState(next, ev.name());
    }

    private void setState(ClbState next, String cause) {
        log(String.format("state %s -> %s (%s)", _state, next, cause));
        _state = next;
        MessageWriter mw = new MessageWriter();
        mw.writeI8(next.getId());
        sendEvent(_eventTarget, 0xD8, mw);
        updateComputedVars();
    }

    private synchronized void tuned() {
        if (_tuneState == 1) {
            log(String.format("tuned to channel %d, waiting for ack", _tuneWord));
            _tuneState = 2;
        }
    }

    private ImageInfo runningImage() {
        return _running < 0 ? null : _infos[_running];
    }

    /** sys.clb_state follows the state, sys.build the running image. */
    private void updateComputedVars() {
        Set<Integer> changed = new HashSet<>();
        byte[] state = {(byte) _state.getId()};
        if (!Arrays.equals(_vars.put(ProcVar.SYS_CLB_STATE, state), state))
            changed.add(ProcVar.SYS_CLB_STATE);
        ImageInfo run = runningImage();
        byte[] build = new byte[_vars.get(ProcVar.SYS_BUILD).length];
        if (run != null) {
            String s = String.format("%s/%s/%s", run.imgType.getName(), run.commit, Instant.ofEpochSecond(run.buildTs));
            byte[] text = s.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, build, 0, Math.min(text.length, build.length));
        }
        if (!Arrays.equals(_vars.put(ProcVar.SYS_BUILD, build), build))
            changed.add(ProcVar.SYS_BUILD);
        varsChanged(changed);
    }

    private void varsChanged(Set<Integer> ids) {
        ids.retainAll(_subscribed);
        if (!ids.isEmpty())
            publish(ids);
    }

    private synchronized void publish(Set<Integer> ids) {
        MessageWriter mw = new MessageWriter();
        writeVars(mw, ids);
        sendEvent(_eventTarget, 0xD7, mw);
    }

    /** Reads the header of a written image the way ImageTools.fromImageFile reads a file. */
    private static ImageInfo readHeader(byte[] data) {
        try {
            File f = File.createTempFile("clb-standin", ".img");
            try {
                Files.write(f.toPath(), data);
                return ImageTools.fromImageFile(f);
            } finally {
                f.delete();
            }
        } catch (IOException e) {
            throw new Refused(ErrorCode.DEV_FAIL, "endUpdate", "length", data.length);
        }
    }

    /** One slot record as CmdSystem.decodeImageInfo reads it; an empty slot is class NONE. */
    private static void writeImageInfo(MessageWriter w, ImageInfo ii) {
        ImageInfoType type = ii == null ? ImageInfoType.NONE : ii.infoType;
        w.writeI8(type.getValue());
        if (type == ImageInfoType.V1) {
            w.writeU32(ii.fwRev);
            w.writeU32(ii.swRev);
            w.writeU8((short) ii.imgType.getValue());
        } else if (type == ImageInfoType.V2) {
            w.writeU32(ii.fwRev);
            w.writeString(ii.commit);
            w.writeU32(ii.buildTs);
            w.writeU8((short) ii.imgType.getValue());
            w.writeU8((short) ii.macType.getValue());
            w.writeU8((short) ii.clbBoard);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length == 0) {
            System.out.println("clb-standin ADDR...   (loopback addresses, e.g. 127.0.0.1 127.0.0.2)");
            return;
        }
        for (String a : args) {
            InetAddress addr = InetAddress.getByName(a);
            if (!(addr instanceof Inet4Address) || !addr.isLoopbackAddress()) {
                System.err.printf("%s: the stand-in binds loopback IPv4 addresses only%n", a);
                System.exit(1);
            }
            ClbStandIn board = new ClbStandIn((Inet4Address) addr);
            System.out.printf("CLB stand-in on %s, UDP %d (reset %d), MAC %s%n", a, MessageProcessor.PORT, RESET_PORT,
                    board.macString());
        }
        Thread.currentThread().join();
    }
}
