/*
 * Runs the NTP client against a one-shot responder on the loopback NTP port. It checks the date
 * and hardware-clock commands that follow a reply, and that repeated starts on the same server do
 * not query again until stopNtp. It also checks that an unresolved host is looked up again on each
 * start, and that the time zone setting changes the JVM default.
 */
package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.testing.DeviceLog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NtpTest {
    // the server's time that the responder below answers with
    private static final long SERVER_TIME = 1893553445123L;

    private DatagramSocket server;

    @Before
    public void setUp() throws Exception {
        // NtpUtil is given the application before each test, before any startNtp.
        NtpUtil.getSingleton().init(RuntimeEnvironment.getApplication());
        server = new DatagramSocket(NtpV3Packet.NTP_PORT, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        // Stopping NTP after each test resets the client, so the next test's first start sends a
        // fresh query.
        PlayerConfig.stopNtp();
        server.close();
    }

    /** Answers one NTP query on the loopback with SERVER_TIME. */
    private void answer() throws Exception {
        NtpV3Impl request = new NtpV3Impl();
        DatagramPacket in = request.getDatagramPacket();
        server.receive(in);
        NtpV3Impl reply = new NtpV3Impl();
        reply.setMode(NtpV3Packet.MODE_SERVER);
        reply.setVersion(NtpV3Packet.VERSION_3);
        reply.setStratum(1);
        // As an NTP server reply does, the request's transmit time is echoed as the originate
        // time.
        reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
        reply.setReceiveTimeStamp(TimeStamp.getNtpTime(SERVER_TIME));
        reply.setTransmitTime(TimeStamp.getNtpTime(SERVER_TIME));
        DatagramPacket out = reply.getDatagramPacket();
        out.setSocketAddress(in.getSocketAddress());
        server.send(out);
    }

    @Test
    public void startNtpSetsTheClockToTheNextWholeSecondUntilStopped() throws Exception {
        // The server time goes through TimeStamp, as the reply does, so the expected milliseconds
        // match what the client reads.
        long received = TimeStamp.getNtpTime(SERVER_TIME).getTime();
        // The expected clock value is the next whole second: a received time ending in 123 ms adds
        // 877 ms to reach the following second.
        String date = new SimpleDateFormat("MMddHHmmyyyy.ss").format(new Date(received + 1000 - received % 1000));

        PlayerConfig.startNtp("127.0.0.1");
        answer();
        assertTrue(DeviceLog.await("date " + date + " set", 5000));
        // After the date is set, the hardware clock is written from system time in UTC.
        assertTrue(DeviceLog.await("busybox hwclock -uw", 5000));

        // the same server again only logs; after stopNtp it queries anew
        PlayerConfig.startNtp("127.0.0.1");
        // One second is long enough to show that no second query is sent.
        server.setSoTimeout(1000);
        try {
            answer();
            assertFalse("queried again without a stop", true);
        } catch (SocketTimeoutException expected) {
        }
        PlayerConfig.stopNtp();
        // After stopNtp, the same server is queried again.
        PlayerConfig.startNtp("127.0.0.1");
        answer();
    }

    @Test
    public void anUnresolvedServerIsLookedUpAgainOnTheNextStart() {
        ShadowLog.clear();
        PlayerConfig.startNtp("ntp.invalid");
        PlayerConfig.startNtp("ntp.invalid");

        // Two log lines for two starts show that a failed lookup is not kept as the current
        // server.
        assertEquals(2, ShadowLog.getLogsForTag("NtpUtil").stream().filter(log -> log.msg.equals("startNtp:ntp.invalid")).count());
    }

    @Test
    public void setTimeZoneChangesTheDefaultZone() {
        TimeZone kept = TimeZone.getDefault();
        try {
            PlayerConfig.setTimeZone("Asia/Shanghai");
            assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());
        } finally {
            // The old default zone is put back even when the assertion fails, so later tests keep
            // their zone.
            TimeZone.setDefault(kept);
        }
    }
}
