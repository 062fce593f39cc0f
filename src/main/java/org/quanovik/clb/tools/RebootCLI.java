/*
 * Sends a UDP reset packet to port 4096 for a node named by IP and MAC address, remembering
 * host-to-MAC pairs in a properties file in the user's home directory. main loads that address
 * book, calls resetNode, then saves the book. resetNode takes the MAC from its argument or the
 * book, builds the packet and sends it. For the all-ones IPv4 address it sends one copy from each
 * local IPv4 address; otherwise it sends once from an ephemeral port.
 */
package org.quanovik.clb.tools;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

public class RebootCLI {


    /**
     * Keys are the host text exactly as typed, values are MAC strings; it is filled by
     * loadAddressBook and by resetNode.
     */
    private Properties _addressBook = new Properties();

    private static void printUsage() {
        System.out.println("rebootcli <ip> [<mac>]");
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            printUsage();
            return;
        }

        // Zero arguments already returned above, so only three or more arguments reach this usage
        // branch.
        if (args.length!=1&&args.length!=2) {
            printUsage();
        } else {
            String host = args[0];
            String mac;
            if (args.length == 2) {
                mac = args[1];
            } else {
                mac = null;
            }

            RebootCLI cli = new RebootCLI();
            cli.loadAddressBook();
            cli.resetNode(host, mac);
            cli.saveAddressBook();
        }

    }

    public void loadAddressBook() {
        File user = new File(System.getProperty("user.home"));
        File f = new File(user, ".clb_reset.addressbook");
        // With no file the book stays empty, so a first run must be given a MAC on the command
        // line.
        if (f.isFile()) {
            try {
                Reader r = new FileReader(f);
                try {
                    _addressBook.load(r);
                } finally {
                    r.close();
                }
            } catch (IOException e) {
                // A read failure is only reported; the program carries on with whatever was
                // loaded.
                System.err.println(e.getMessage());
            }
        }
    }

    public void saveAddressBook() {
        File user = new File(System.getProperty("user.home"));
        File f = new File(user, ".clb_reset.addressbook");
        try {
            // FileWriter truncates the file, so the whole book is rewritten on each save.
            Writer w = new FileWriter(f);
            try {
                _addressBook.store(w, "Reset Sender address book");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

    public void resetNode(final String host, String macString) {
        try {
            if (macString == null) {
                // This exception, like a bad MAC, lands in the RuntimeException handler below,
                // which prints a stack trace.
                if (!_addressBook.containsKey(host)) {
                    throw new RuntimeException("IP has no known MAC, please specify");
                } else {
                    macString = _addressBook.getProperty(host);
                }
            }

            InetAddress address = InetAddress.getByName(host);
            // Seventeen characters fits six two-digit hex pairs with five separators, for example
            // 00:11:22:33:44:55; the separator characters themselves are never checked.
            if (macString == null || macString.length() != 17) {
                throw new RuntimeException("MAC address not ok");
            }

            byte mac[] = macStringToBytes(macString);
            byte resetPacket[] = constructResetPacket(mac);

            boolean isBroadcast =
                    Arrays.equals(address.getAddress(), new byte[]{-1, -1, -1, -1});

            if (!isBroadcast) {
                _addressBook.setProperty(host, macString);
                saveAddressBook();
            }

            DatagramPacket sendPacket = new DatagramPacket(resetPacket, resetPacket.length,
                    address, 4096);

            if (isBroadcast) {
                for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress j : Collections.list(i.getInetAddresses())) {
                        // IPv6 addresses are 16 bytes long, so only IPv4 addresses are used.
                        if (j.getAddress().length != 4) {
                            continue;
                        }
                        // Binding to each local address on port 4096 sends a copy out of every
                        // IPv4 interface. A bind or send failure throws an IOException that ends
                        // the loop.
                        try (DatagramSocket clientSocket =
                                new DatagramSocket(new InetSocketAddress(j, 4096))) {
                            clientSocket.setBroadcast(true);
                            clientSocket.send(sendPacket);
                        }
                    }
                }
            } else {
                try (DatagramSocket clientSocket = new DatagramSocket()) {
                    clientSocket.setBroadcast(true);
                    clientSocket.send(sendPacket);
                }
            }

            System.out.println("Packet sent");
        } catch (UnknownHostException e) {
            System.err.println("Can't resolve host: " + e.getMessage());
        } catch (RuntimeException re) {
            System.err.println("Runtime error: " + re.getMessage() + " (info=" + re.toString() + ")");
            re.printStackTrace();
        } catch (IOException e) {
            System.err.println("Send error: " + e.getMessage());
        }
    }

    // Packet layout: 6 bytes 0xFF, the MAC repeated 16 times, then a 6-byte trailer
    private byte[] constructResetPacket(byte[] mac) {
        // The size is 6 + 16 × 6 + 6 = 108 bytes.
        byte[] output = new byte[108];

        output[0] = (byte) 0xFF;
        output[1] = (byte) 0xFF;
        output[2] = (byte) 0xFF;
        output[3] = (byte) 0xFF;
        output[4] = (byte) 0xFF;
        output[5] = (byte) 0xFF;

        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 6; j++)
                output[6 + i * 6 + j] = mac[j];

        output[output.length - 6] = (byte) 0x44;
        output[output.length - 5] = (byte) 0x69;
        output[output.length - 4] = (byte) 0x65;
        output[output.length - 3] = (byte) 0x43;
        output[output.length - 2] = (byte) 0x4c;
        output[output.length - 1] = (byte) 0x42;
        return output;
    }

    private byte[] macStringToBytes(String macString) {
        byte mac[] = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Pair i starts at offset 3i, so for i = 2 it reads characters 6–7. A non-hex pair
            // throws NumberFormatException, which resetNode reports as a runtime error.
            mac[i] = (byte) Integer.parseInt(macString.substring((i * 3), (i * 3) + 2), 16);
        }
        return mac;
    }
}
