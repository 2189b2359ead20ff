// Stand-in for a car's Vulog Bluetooth box (the device in the car that locks and unlocks it), which
// can't be had here. It holds the box's one GATT service as domain.rental.bluetooth.vulog lays it out
// (VulogAttributeProtocol: a write characteristic for the phone's frames, a notify characteristic for
// the box's) and answers the app as the box would: a message comes in 20-byte frames (VulogFrame's
// layout) and is AES-CBC encrypted with the session key the server issued, the IV being the MD5
// digest of the device id (VulogCipher's scheme); the payload is VulogPayload's layout. Before the
// first command of a link it sends a challenge (category 0x16, frame 0x01) and carries the command
// out only once the phone answers it (0x16, 0x02: the challenge XOR-ed with the device id's bytes);
// it answers each command with its ids, the status command (0x02, 0x01) with the car's readings
// (VulogCarStatus's layout). A message it cannot decrypt (sealed with another key) it refuses with a
// security answer (0x16, 0xFF); like every answer of the box it is sealed with the box's own key.
// The box is provisioned with the device id and session key the server hands the app for it; the
// host (a test) puts it in the phone's reach, and a GATT link made to it passes its exchanges
// through link(...).
package bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.syvafen.android.domain.rental.bluetooth.vulog.VulogAttributeProtocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VulogBoxStandIn {

    private static final VulogAttributeProtocol GATT = VulogAttributeProtocol.INSTANCE;
    private static final int SECURITY = 0x16;

    public final String deviceId;
    private final byte[] sessionKey;
    private final int mileageKm;
    private final int fuelPercent;
    private final double latitude;
    private final double longitude;
    private final BluetoothGattService service;
    private final SecureRandom random = new SecureRandom();
    private boolean doorsLocked;
    private boolean immobilized;
    private int increment;

    /** A box whose car is [locked] (doors locked, engine immobilized) or open, with these readings. */
    public VulogBoxStandIn(String deviceId, byte[] sessionKey, boolean locked, int mileageKm, int fuelPercent,
                           double latitude, double longitude) {
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
        this.doorsLocked = locked;
        this.immobilized = locked;
        this.mileageKm = mileageKm;
        this.fuelPercent = fuelPercent;
        this.latitude = latitude;
        this.longitude = longitude;
        service = new BluetoothGattService(GATT.getWRITE_SERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(GATT.getWRITE_CHARACTERISTIC_UUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GATT.getNOTIFY_CHARACTERISTIC_UUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(GATT.getCONFIG_DESCRIPTOR(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    /** The box's services, as a GATT link discovers them. */
    public List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    public synchronized boolean isLocked() {
        return doorsLocked;
    }

    /**
     * The callback a GATT link to this box calls: each exchange reaches the phone's callback (the
     * app's) as the box answers it, and what the phone writes reaches the box. A link starts
     * unchallenged, with no frames received.
     */
    public BluetoothGattCallback link(BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
            private final ByteArrayOutputStream message = new ByteArrayOutputStream();
            private int nextFrameIndex = 1;
            private boolean notifying;
            private byte[] challenge;
            private boolean challengeAnswered;
            private byte[] pendingCommand;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                notifying = !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                phone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue();
                phone.onCharacteristicWrite(gatt, characteristic, status);
                if (!characteristic.getUuid().equals(GATT.getWRITE_CHARACTERISTIC_UUID()) || frame == null || frame.length < 2) return;
                // frame: index, then last-frame flag (bit 7) and payload length (bits 0-4)
                if (frame[0] != (byte) nextFrameIndex) {
                    message.reset();
                    nextFrameIndex = 1;
                    if (frame[0] != 1) return;
                }
                int length = Math.min(frame[1] & 0x1F, frame.length - 2);
                message.write(frame, 2, length);
                nextFrameIndex++;
                if ((frame[1] & 0x80) == 0) return;
                byte[] sealed = message.toByteArray();
                message.reset();
                nextFrameIndex = 1;
                received(gatt, sealed);
            }

            private void received(BluetoothGatt gatt, byte[] sealed) {
                byte[] payload = open(sealed);
                if (payload == null) {
                    answer(gatt, SECURITY, 0xFF, new byte[] {0x01});
                    return;
                }
                int category = payload[0] & 0xFF;
                int frameId = payload[1] & 0xFF;
                byte[] data = Arrays.copyOfRange(payload, 5, 5 + (((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF)));
                if (category == SECURITY && frameId == 0x02) {
                    challengeAnswered = challenge != null && Arrays.equals(data, xorWithDeviceId(challenge));
                    answer(gatt, SECURITY, 0x02, new byte[] {(byte) (challengeAnswered ? 0x00 : 0x01)});
                    if (challengeAnswered && pendingCommand != null) carryOut(gatt, pendingCommand[0] & 0xFF, pendingCommand[1] & 0xFF);
                    pendingCommand = null;
                } else if (!challengeAnswered) {
                    pendingCommand = new byte[] {payload[0], payload[1]};
                    challenge = new byte[16];
                    random.nextBytes(challenge);
                    answer(gatt, SECURITY, 0x01, challenge);
                } else {
                    carryOut(gatt, category, frameId);
                }
            }

            /** The commands (VulogCarConnection's): category 0x01 acts on the car, 0x02 reads it. Others change nothing. */
            private void carryOut(BluetoothGatt gatt, int category, int frameId) {
                synchronized (VulogBoxStandIn.this) {
                    if (category == 0x01 && frameId == 0x01) {
                        doorsLocked = false;
                        immobilized = false;
                    } else if (category == 0x01 && frameId == 0x02) {
                        doorsLocked = true;
                        immobilized = true;
                    } else if (category == 0x01 && frameId == 0x03) {
                        doorsLocked = false;
                    } else if (category == 0x01 && frameId == 0x04) {
                        doorsLocked = true;
                    } else if (!(category == 0x02 && frameId == 0x01)) {
                        return;
                    }
                }
                answer(gatt, category, frameId, category == 0x02 ? status() : new byte[] {0x00});
            }

            /** The payload, sealed and cut into notified frames numbered from 1. */
            @SuppressWarnings("deprecation")
            private void answer(BluetoothGatt gatt, int category, int frameId, byte[] data) {
                if (!notifying) return;
                ByteBuffer payload = ByteBuffer.allocate(Math.max(16, 5 + data.length))
                        .put((byte) category).put((byte) frameId).put((byte) increment++).putShort((short) data.length).put(data);
                byte[] sealed = cipher(Cipher.ENCRYPT_MODE, payload.array());
                BluetoothGattCharacteristic notify = service.getCharacteristic(GATT.getNOTIFY_CHARACTERISTIC_UUID());
                for (int start = 0, index = 1; start < sealed.length; start += 18, index++) {
                    int length = Math.min(18, sealed.length - start);
                    byte[] frame = new byte[20];
                    frame[0] = (byte) index;
                    frame[1] = (byte) ((start + length == sealed.length ? 0x80 : 0) | length);
                    System.arraycopy(sealed, start, frame, 2, length);
                    notify.setValue(frame);
                    phone.onCharacteristicChanged(gatt, notify, frame);
                }
            }
        };
    }

    /** The decrypted payload, or null when it does not decrypt to one (header, then as many data bytes as it says). */
    private byte[] open(byte[] sealed) {
        try {
            byte[] payload = cipher(Cipher.DECRYPT_MODE, sealed);
            if (payload.length < 5 || 5 + (((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF)) > payload.length) return null;
            return payload;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private byte[] cipher(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = MessageDigest.getInstance("MD5").digest(deviceId.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            cipher.init(mode, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] xorWithDeviceId(byte[] challenge) {
        byte[] id = deviceId.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        byte[] response = new byte[challenge.length];
        for (int i = 0; i < challenge.length; i++) response[i] = (byte) (challenge[i] ^ id[i % id.length]);
        return response;
    }

    /** VulogCarStatus's layout: central lock, immobilizer, ignition, fuel (%), mileage (m), voltage (mV), latitude, longitude (millionths of a degree). */
    private synchronized byte[] status() {
        return ByteBuffer.allocate(18)
                .put((byte) (doorsLocked ? 1 : 0))
                .put((byte) (immobilized ? 1 : 0))
                .put((byte) 0)
                .put((byte) fuelPercent)
                .putInt(mileageKm * 1000)
                .putShort((short) 12600)
                .putInt((int) Math.round(latitude * 1_000_000))
                .putInt((int) Math.round(longitude * 1_000_000))
                .array();
    }
}
