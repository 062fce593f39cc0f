/*
 * Exposes two board console channels as local TCP ports, index 0 on ptpPort and index 1 on
 * secPort. Each Bridge thread listens on its port and serves one client at a time. Characters read
 * from a client go out through consoleTunnelSend with the other channel's string left empty.
 * Strings arriving in tunnel receive events are written to the client of the matching index. The
 * constructor registers the receive handler and initialises the tunnel, and shutdown removes the
 * handler, deinitialises the tunnel and stops both bridges.
 */
package org.quanovik.clb.remote;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.MessageContext;
import org.quanovik.clb.remote.msg.MessageEventHandler;
import org.quanovik.tools.Logger;

public class ConsoleBridge {

    private static final Logger LOG = Logger.get(Bridge.class);

    private class Bridge extends Thread {

        private ServerSocket _servsock;
        private OutputStream _os;
        private Socket _sock;
        /**
         * Volatile because the bridge thread reads it while shutdown and send run on other
         * threads.
         */
        private volatile boolean _running = true;
        private int _idx;

        private Bridge(InetAddress iface, int port, int idx) throws IOException {
            if (iface == null)
                iface = InetAddress.getByName("0.0.0.0");
            // A backlog of 1 together with the single accept loop means only one client is served
            // at a time.
            _servsock = new ServerSocket(port, 1, iface);
            _idx = idx;
            // The thread starts from the constructor, so run may execute before the Bridge
            // reference has been stored in _bridges.
            start();
        }

        @Override
        public void run() {
            char[] buf = new char[16];
            while (_running) {
                try {
                    LOG.info("Consolse bridge %d on %s:%d now listening", _idx, _servsock.getInetAddress(), _servsock.getLocalPort());

                    // accept blocks here. When shutdown closes the server socket, accept throws
                    // IOException, which clears _running and ends the loop.
                    _sock = _servsock.accept();
                    // The 100 ms timeout makes read return regularly, so the loop can check
                    // _running and write its two fixed bytes on every pass.
                    _sock.setSoTimeout(100);
                    LOG.info("Socket now connected from %s", _sock.getRemoteSocketAddress());
                    // The reader keeps a character split across two reads until it is whole.
                    Reader is = new InputStreamReader(_sock.getInputStream());
                    _os = _sock.getOutputStream();
                    try {
                        while ((!_sock.isClosed()) && _running) {
                            try {
                                int r = is.read(buf);
                                if (r > 0) {
                                    proxySend(_idx, new String(buf, 0, r));
                                }
                            } catch (SocketTimeoutException e) {
                                // Ignore
                            }
                            try {
                                // If this write fails, the socket is closed, which ends the inner
                                // loop and returns to accept.
                                _os.write(0xff);
                                _os.write(0xf1);
                            } catch (Exception e) {
                                try{ _sock.close(); } catch (IOException e2) {}
                            }

                        }
                    } catch (IOException e) {
                    }
                    LOG.info("Socket closing");
                    try { _sock.close(); } catch (IOException e2) {}
                } catch (IOException e) {
                    _running = false;
                }
                // Clearing _os makes send drop any output while no client is connected.
                _os = null;
                _sock = null;
            }
            try { _servsock.close(); } catch (IOException e) {}
            LOG.info("Bridge %d stopping", _idx);
        }

        public void send(String msg) {
            if (!_running)
                return;
            // Copying _os into a local keeps the null check and the write on the same stream, even
            // if the thread clears the field in between.
            OutputStream os = _os;
            if (os == null)
                return;
            try {
                // getBytes uses the platform default charset.
                os.write(msg.getBytes());
            } catch (IOException ex) {
                // The client is gone: closing its socket lets the bridge wait for the next one.
                ex.printStackTrace();
                try { os.close(); } catch (IOException e2) {}
            }
        }

        private void shutdown() {
            // The _running check makes a second call do nothing.
            if (!_running)
                return;

            _running = false;

            try {
                if (_sock != null) {
                    _sock.close();
                }
            } catch (IOException e1) {
            }

            try {
                _servsock.close();
            } catch (IOException e) {
            }
        }
    }

    private Control _ctrl;
    /**
     * The array index matches the channel index used by proxySend and proxyRecv.
     */
    private Bridge[] _bridges = new Bridge[2];
    private MessageEventHandler<String[]> _msgHandler = new MessageEventHandler<String[]>() {

        @Override
        public void handleEvent(MessageContext context, String[] value) {
            proxyRecv(value);
        }

    };

    public ConsoleBridge(Control ctrl, InetAddress iface, int ptpPort, int secPort) throws IOException, CommandException {
        _ctrl = ctrl;
        try {
            _bridges[0] = new Bridge(iface, ptpPort, 0);
            _bridges[1] = new Bridge(iface, secPort, 1);
            // The handler is registered before init so no early reply is missed. On any failure
            // the listener is removed, the bridges are shut down and the exception is rethrown.
            _ctrl.sys.consoleTunnelSetRecvHandler(_msgHandler);
            // get waits for the board's reply, so a failed init reaches the catch below.
            _ctrl.sys.consoleTunnelInit(null).get();
        } catch (Exception e) {
            _ctrl.sys.consoleTunnelSetRecvHandler(null);
            if (_bridges[0] != null)
                _bridges[0].shutdown();
            if (_bridges[1] != null)
                _bridges[1].shutdown();
            throw e;
        }
    }

    /**
     * Fills only the sender's slot and leaves the other empty. For example, idx 1 with "ls" sends
     * ("", "ls"). The response is not awaited.
     */
    private void proxySend(int idx, String chars) {
        String[] s = new String[2];
        s[idx] = chars;
        s[1 - idx] = "";

        _ctrl.sys.consoleTunnelSend(s[0], s[1]);
    }

    private void proxyRecv(String[] chars) {
        // Expects at least two entries. Null or empty entries are skipped, so only channels with
        // text are written.
        for (int i = 0; i < 2; ++i) {
            if ((chars[i] != null) && (!chars[i].isEmpty())) {
                _bridges[i].send(chars[i]);
            }
        }
    }

    public void shutdown() {
        // _ctrl is set to null at the end, which makes a second call do nothing.
        if (_ctrl == null)
            return;

        _ctrl.sys.consoleTunnelSetRecvHandler(null);
        try {
            // Failures from deinit are ignored, so the bridges are always shut down.
            _ctrl.sys.consoleTunnelDeinit().get();
        } catch (Exception e) {
        }
        _bridges[0].shutdown();
        _bridges[1].shutdown();

        _ctrl = null;
    }

}
