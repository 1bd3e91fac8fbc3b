package com.zalsaren.spirobanksmartsdk;

/**
 * Decodes one 18-byte device packet and passes what it carries to the given device.
 */
public class PacketParser {
	/**
	 * Bytes 0 to 16 are summed, and the sum modulo 256 must equal byte 17. A packet that does not
	 * match is dropped silently. One shorter than 18 bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static void parsePacket(Device device, byte[] packet) {
		int checksum = 0;
		byte reportedChecksum;
		for (int i = 0; i <= 16; i++) {
			checksum += packet[i] & 0xFF;
		}
		// The cast makes the sum comparable with a signed byte. A sum of 767 gives 255, which
		// casts to -1 and matches a byte of 0xFF.
		reportedChecksum = (byte)(checksum % 256);
		if (reportedChecksum != packet[17]) {
			return;
		}

		// Byte 1 selects the message type; unknown types are ignored.
		switch (packet[1]) {
			case 0x09:
				// Bytes 2 and 3 both 0xFF mark the end of the stream and carry no samples.
				if (packet[2] == -1 && packet[3] == -1) {
					device.markFinished();
					return;
				}
				// Six signed 16-bit samples in bytes 5 to 16
				Integer measurement = 0;
				for (int i = 5; i < 17; i += 2) {
					measurement = ((packet[i] & 0xFF) * 256) + (packet[i + 1] & 0xFF);
					// Two's complement: bytes 0xFF 0xFE give 65534, which is reported as -2.
					if (measurement >= 32768) {
						measurement = measurement - 65536;
					}
					device.sendSample(measurement);
				}
				break;
			case 0x1c:
				device.resumePef();
				break;
			case 0x1b:
				device.markFinished();
				break;
			case 0x0b:
				if (packet[2] == -1 && packet[3] == -1) {
					device.markFinished();
					return;
				}
				// Six signed 16-bit samples in bytes 5 to 16
				measurement = 0;
				for (int i = 5; i < 17; i += 2) {
					measurement = ((packet[i] & 0xFF) * 256) + (packet[i + 1] & 0xFF);
					if (measurement >= 32768) {
						measurement = measurement - 65536;
					}
					device.sendSample(measurement);
				}
				break;
			// The cast is needed because packet[1] is a signed byte, and 0xd1 as an int lies
			// outside the byte range.
			case (byte)0xd1:
				// Result fields are unsigned big-endian values from 0 to 65535, unlike the signed
				// samples above.
				Integer flags = ((int)packet[5] & 0xFF) * 256 + ((int)packet[6] & 0xFF);
				Integer sequenceNumber = ((int)packet[7] & 0xFF) * 256 + ((int)packet[8] & 0xFF);
				Integer measuredValue = ((int)packet[9] & 0xFF) * 256 + ((int)packet[10] & 0xFF);
				Integer predictedValue = ((int)packet[11] & 0xFF) * 256 + ((int)packet[12] & 0xFF);
				Integer secondValue = ((int)packet[13] & 0xFF) * 256 + ((int)packet[14] & 0xFF);
				Integer quality = ((int)packet[15] & 0xFF) * 256 + ((int)packet[16] & 0xFF);
				TestResult newTestResult = new TestResult(sequenceNumber, measuredValue, predictedValue, flags, secondValue, quality);
				device.forwardResult(newTestResult);
				break;
			case (byte)0xd2:
				Integer valueAt5 = ((int)packet[5] & 0xFF) * 256 + ((int)packet[6] & 0xFF);
				Integer valueAt7 = ((int)packet[7] & 0xFF) * 256 + ((int)packet[8] & 0xFF);
				Integer valueAt9 = ((int)packet[9] & 0xFF) * 256 + ((int)packet[10] & 0xFF);
				Integer valueAt11 = ((int)packet[11] & 0xFF) * 256 + ((int)packet[12] & 0xFF);
				Integer valueAt13 = ((int)packet[13] & 0xFF) * 256 + ((int)packet[14] & 0xFF);
				// The argument order differs from the byte order (bytes 7, 9, 5, 11, 13). Bytes 15
				// and 16 are not read here.
				FlowSample newFlowSample = new FlowSample(valueAt7, valueAt9, valueAt5, valueAt11, valueAt13);
				device.forwardMessage(newFlowSample);
				break;
			default:
				break;
		}
	}
}
