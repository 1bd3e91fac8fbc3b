/*
 * Feeds hand-built 18-byte packets to the spirometer SDK's parser and records what its callback
 * hears, then checks predicted values and quality codes. connected sets up a device through the
 * DeviceManager singleton and registers the recorder as that device's listener. packet builds a
 * frame with the type in byte 1, the payload from byte 5 on and a checksum in byte 17. The
 * expected values below are the payload bytes read as big-endian pairs.
 */
package com.thread.TURBO;

import com.zalsaren.spirobanksmartsdk.Device;
import com.zalsaren.spirobanksmartsdk.DeviceManager;
import com.zalsaren.spirobanksmartsdk.FlowSample;
import com.zalsaren.spirobanksmartsdk.PacketParser;
import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;
import com.zalsaren.spirobanksmartsdk.SpirometerCallback;
import com.zalsaren.spirobanksmartsdk.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The spirometer's packets as PacketParser decodes them, and the predicted values and quality codes of PredictedZalsaren. */
@RunWith(RobolectricTestRunner.class)
public class SpirometerPacketsTest {

    /** What a spirometer's callback hears. */
    private static class Heard implements SpirometerCallback {
        Device device;
        final List<String> events = new ArrayList<>();
        final List<TestResult> results = new ArrayList<>();

        public void onResult(TestResult result) { results.add(result); }
        /**
         * Flow samples are logged as value, then flags, so a value of 300 with flags 32 reads
         * "flow 300 32".
         */
        public void onFlowSample(FlowSample flowSample) { events.add("flow " + flowSample.getValue() + " " + flowSample.getFlags()); }
        public void onDeviceReady(Device ready) { device = ready; }
        public void onDeviceDisconnected(Device gone) { events.add("finished"); }
        public void onProgress(float percent, Device.UpdateStatus status, String message) { }
        /**
         * Volumes are logged as floats, with " start" added to the sample that begins a blow.
         */
        public void onVolumeUpdate(Device d, float volume, int ticks, boolean resume) { events.add(volume + (resume ? " start" : "")); }
    }

    private static Heard connected() {
        Heard heard = new Heard();
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).connect(heard);
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).switchOn();
        // This relies on switchOn having delivered onDeviceReady, which fills device; if it had
        // not, device would still be null here.
        heard.device.setListener(heard);
        return heard;
    }

    private static byte[] packet(int type, int... bytesFrom5) {
        byte[] p = new byte[18];
        p[1] = (byte) type;
        // Each int is cast to a byte, which keeps only its low 8 bits, so callers may pass 0xFF or
        // a whole flags value.
        for (int i = 0; i < bytesFrom5.length; i++) p[5 + i] = (byte) bytesFrom5[i];
        return withChecksum(p);
    }

    /** Signed samples (the first after a start marked), results, flow samples, the end; a wrong checksum is dropped. */
    @Test
    public void packetsAreDecoded() {
        Heard heard = connected();
        // Type 0x09 carries six signed 16-bit volumes in bytes 5 to 16: 0x0100 gives 256, marked
        // as start, 0xFFFE gives -2, and the four zero pairs give 0.0.
        PacketParser.parsePacket(heard.device, packet(0x09, 0x01, 0x00, 0xFF, 0xFE));
        byte[] bad = packet(0x0b, 0x00, 0x05);
        // Changing the byte after the checksum was set makes the parser drop this packet, so it
        // adds no event.
        bad[17]++;
        PacketParser.parsePacket(heard.device, bad);
        // Flags 0x0020 = 32 and value 0x012C = 300 give the "flow 300 32" event.
        PacketParser.parsePacket(heard.device, packet(0xd2, 0x00, 0x20, 0x01, 0x2c, 0x00, 0x64));
        // The pairs read as flags 0x4DE0 = 19936, sequence 7, measured 0x0C1C = 3100, predicted
        // 0x0D48 = 3400, second 0x0A28 = 2600 and quality 3.
        PacketParser.parsePacket(heard.device, packet(0xd1, 0x4d, 0xe0, 0, 7, 0x0c, 0x1c, 0x0d, 0x48, 0x0a, 0x28, 0, 3));
        byte[] end = packet(0x09);
        // Bytes 2 and 3 set to 0xFF end the test, which the parser reports as a disconnect; the
        // checksum is computed again because these bytes changed after packet set it.
        end[2] = end[3] = -1;
        PacketParser.parsePacket(heard.device, withChecksum(end));
        assertEquals(Arrays.asList("256.0 start", "-2.0", "0.0", "0.0", "0.0", "0.0", "flow 300 32", "finished"), heard.events);
        TestResult r = heard.results.get(0);
        assertEquals(Arrays.asList(19936, 7, 3100, 3400, 2600, 3), Arrays.asList(r.getFlags(), r.getSequenceNumber(), r.getMeasuredValue(),
                r.getPredictedValue(), r.getSecondValue(), r.getQuality()));
        // 3100 / 3400 * 100 = 91.17647 percent of predicted.
        assertEquals(91.17647f, r.getPercentPredicted(), 1e-4);
    }

    /** Byte 17: the checksum of bytes 0 to 16. */
    private static byte[] withChecksum(byte[] p) {
        int sum = 0;
        for (int i = 0; i <= 16; i++) sum += p[i] & 0xFF;
        // Only the low byte of the sum is kept: for the end packet, 9 + 255 + 255 = 519 is stored
        // as 7.
        p[17] = (byte) sum;
        return p;
    }

    /** Predicted values from the reference equations (man, 178 cm, 40): the FVC bar's percent, and the ATS codes by flags. */
    @Test
    public void predictedValuesAndQualityCodes() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        PredictedZalsaren predicted = new PredictedZalsaren(born.getTime(), 178, 74, 1, 1);
        // Until the FVC command is sent, updatePercentPredicted returns 0.
        assertEquals(0f, predicted.updatePercentPredicted(2000, 10, true), 0);
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).sendCommand(DeviceManager.Command.COD_START_Fvc);
        // VC 6.1*1.78-0.028*40-4.65 = 5.088, FVC 5.76*1.78-0.026*40-4.34 = 4.8728: area 508*487/2
        assertEquals(1000f * 100 / 123698, predicted.updatePercentPredicted(2000, 10, true), 1e-4);
        Heard heard = connected();
        // The first flags value is the full one; each of the others clears one bit (128, 64, 2048,
        // 256, 32), and the codes asserted below follow this order.
        for (int flags : new int[] {19936, 19936 - 128, 19936 - 64, 19936 - 2048, 19936 - 256, 19936 - 32}) {
            // flags >> 8 and flags supply the high and low bytes; every other pair is 1.
            PacketParser.parsePacket(heard.device, packet(0xd1, flags >> 8, flags, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1));
        }
        List<Integer> codes = new ArrayList<>();
        for (TestResult r : heard.results) codes.add(predicted.classifyResult(r));
        assertEquals(Arrays.asList(4, 0, 1, 2, 5, 6), codes);
    }
}
