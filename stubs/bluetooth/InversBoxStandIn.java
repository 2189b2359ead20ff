// Stand-in for a car's Invers Bluetooth box (the device in the car that locks and unlocks it), which
// can't be had here. It holds the box's GATT services as domain.rental.bluetooth.invers lays them out
// (InversAttributeProtocol) and answers the app as the box would: it takes the car key (the token the
// server issued) on the authorize characteristic and reports its check on the debug characteristic;
// it hands out a fresh challenge for each signed command and carries out a command only when its
// signature (the first 10 bytes of HMAC-SHA1 over the padded command and the challenge, keyed by the
// token's session key) is right; it then indicates its status (InversCarStatus's layout), as it does
// again each time the status is read (once it has read the car anew), and gives
// its driving information and position when read (InversCarDriving, InversCarGps). The box is
// provisioned with the token and session key the server hands the app for it. The host (a test) puts
// it in the phone's reach: the phone's scan finds it by its device id, and a GATT link made to it
// passes its exchanges through link(...).
package bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.syvafen.android.data.model.rental.bluetooth.invers.InversDebugStatus;
import com.syvafen.android.domain.rental.bluetooth.invers.InversAttributeProtocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class InversBoxStandIn {

    private static final InversAttributeProtocol GATT = InversAttributeProtocol.INSTANCE;

    public final String deviceId;
    private final byte[] token;
    private final byte[] sessionKey;
    private final int mileageKm;
    private final int fuelPercent;
    private final double latitude;
    private final double longitude;

    private final BluetoothGattService deviceInformation;
    private final BluetoothGattService carControl;
    private final BluetoothGattService carInformation;

    private final ByteArrayOutputStream receivedToken = new ByteArrayOutputStream();
    private final Set<UUID> indicating = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private byte[] issuedChallenge;
    private boolean tokenValidated;
    private boolean doorsLocked;
    private boolean immobilized;
    private boolean lastLockCommandLocked;

    /** A box whose car is [locked] (doors locked, engine immobilized) or open, with these readings. */
    public InversBoxStandIn(String deviceId, byte[] token, byte[] sessionKey, boolean locked, int mileageKm,
                            int fuelPercent, double latitude, double longitude) {
        this.doorsLocked = locked;
        this.immobilized = locked;
        this.lastLockCommandLocked = locked;
        this.deviceId = deviceId;
        this.token = token;
        this.sessionKey = sessionKey;
        this.mileageKm = mileageKm;
        this.fuelPercent = fuelPercent;
        this.latitude = latitude;
        this.longitude = longitude;

        deviceInformation = new BluetoothGattService(GATT.getDEVICE_INFORMATION_SERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        deviceInformation.addCharacteristic(characteristic(GATT.getFIRMWARE_REVISION_UUID(), BluetoothGattCharacteristic.PROPERTY_READ,
                "stand-in".getBytes(StandardCharsets.UTF_8)));
        deviceInformation.addCharacteristic(characteristic(GATT.getSOFTWARE_REVISION_UUID(), BluetoothGattCharacteristic.PROPERTY_READ,
                "stand-in".getBytes(StandardCharsets.UTF_8)));

        carControl = new BluetoothGattService(GATT.getCAR_CONTROL_SERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        carControl.addCharacteristic(characteristic(GATT.getAUTHORIZE_PHONE_UUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[0]));
        carControl.addCharacteristic(characteristic(GATT.getCOMMAND_PHONE_UUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[0]));

        carInformation = new BluetoothGattService(GATT.getCAR_INFORMATION_SERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        carInformation.addCharacteristic(characteristic(GATT.getCOMMAND_CHALLENGE_UUID(), BluetoothGattCharacteristic.PROPERTY_READ, newChallenge()));
        carInformation.addCharacteristic(indicated(characteristic(GATT.getSTATUS_1_UUID(), BluetoothGattCharacteristic.PROPERTY_READ, status())));
        carInformation.addCharacteristic(characteristic(GATT.getDRIVING_INFORMATION_1_UUID(), BluetoothGattCharacteristic.PROPERTY_READ, driving()));
        carInformation.addCharacteristic(characteristic(GATT.getGPS_1_UUID(), BluetoothGattCharacteristic.PROPERTY_READ, gps()));
        carInformation.addCharacteristic(indicated(characteristic(GATT.getDEBUG_UUID(), BluetoothGattCharacteristic.PROPERTY_READ,
                new byte[] {(byte) InversDebugStatus.NO_TOKEN.getCode()})));
    }

    /** The box's services, as a GATT link discovers them. */
    public List<BluetoothGattService> services() {
        return Arrays.asList(deviceInformation, carControl, carInformation);
    }

    public synchronized boolean isLocked() {
        return doorsLocked;
    }

    /**
     * The callback a GATT link to this box calls: each exchange reaches the phone's callback (the
     * app's) as the box answers it, and what the phone writes reaches the box.
     */
    public BluetoothGattCallback link(BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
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
                synchronized (InversBoxStandIn.this) {
                    UUID uuid = descriptor.getCharacteristic().getUuid();
                    if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                        indicating.add(uuid);
                    } else {
                        indicating.remove(uuid);
                    }
                }
                phone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                read(characteristic, value);
                phone.onCharacteristicRead(gatt, characteristic, value, status);
                statusReported(gatt, phone, characteristic);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                read(characteristic, characteristic.getValue());
                phone.onCharacteristicRead(gatt, characteristic, status);
                statusReported(gatt, phone, characteristic);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                phone.onCharacteristicWrite(gatt, characteristic, status);
                written(gatt, phone, characteristic.getUuid(), value);
            }
        };
    }

    /**
     * A read of the status has the box read the car anew: once it has, it indicates the full status
     * (what InversCarConnection waits for after its read, with InversCommandValidator.isInitialized).
     */
    private void statusReported(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic characteristic) {
        byte[] status;
        synchronized (this) {
            if (!characteristic.getUuid().equals(GATT.getSTATUS_1_UUID()) || !indicating.contains(GATT.getSTATUS_1_UUID())) return;
            status = status();
            set(GATT.getSTATUS_1_UUID(), status);
        }
        phone.onCharacteristicChanged(gatt, carInformation.getCharacteristic(GATT.getSTATUS_1_UUID()), status);
    }

    /** A challenge is good for one command: the one last read. */
    private synchronized void read(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(GATT.getCOMMAND_CHALLENGE_UUID())) {
            issuedChallenge = value == null ? null : value.clone();
            set(GATT.getCOMMAND_CHALLENGE_UUID(), newChallenge());
        }
    }

    private void written(BluetoothGatt gatt, BluetoothGattCallback phone, UUID uuid, byte[] value) {
        UUID indicate = null;
        synchronized (this) {
            if (uuid.equals(GATT.getAUTHORIZE_PHONE_UUID())) {
                receivedToken.write(value, 0, value.length);
                if (receivedToken.size() >= token.length) {
                    tokenValidated = Arrays.equals(receivedToken.toByteArray(), token);
                    receivedToken.reset();
                    set(GATT.getDEBUG_UUID(), debug(tokenValidated ? InversDebugStatus.TOKEN_VALIDATED : InversDebugStatus.TOKEN_ERROR_HMAC));
                    indicate = GATT.getDEBUG_UUID();
                }
            } else if (uuid.equals(GATT.getCOMMAND_PHONE_UUID())) {
                if (!tokenValidated) {
                    set(GATT.getDEBUG_UUID(), debug(InversDebugStatus.NO_TOKEN));
                    indicate = GATT.getDEBUG_UUID();
                } else if (!isSigned(value)) {
                    set(GATT.getDEBUG_UUID(), debug(InversDebugStatus.COMMAND_ERROR_SIGNATURE));
                    indicate = GATT.getDEBUG_UUID();
                } else if (carryOut(value[0] & 0xFF, value[1] & 0xFF)) {
                    set(GATT.getSTATUS_1_UUID(), status());
                    indicate = GATT.getSTATUS_1_UUID();
                }
                issuedChallenge = null;
            }
            if (indicate != null && !indicating.contains(indicate)) indicate = null;
        }
        if (indicate != null) {
            BluetoothGattCharacteristic characteristic = carInformation.getCharacteristic(indicate);
            phone.onCharacteristicChanged(gatt, characteristic, value(characteristic));
        }
    }

    /** The box's commands: code, then parameter (InversCarConnection's). Others change nothing. */
    private boolean carryOut(int code, int parameter) {
        if (code == 0x01) {
            doorsLocked = true;
            lastLockCommandLocked = true;
        } else if (code == 0x02) {
            doorsLocked = false;
            lastLockCommandLocked = false;
        } else if (code == 0x04 && parameter == 0x01) {
            doorsLocked = true;
            immobilized = true;
            lastLockCommandLocked = true;
        } else if (code == 0x08 && parameter == 0x02) {
            doorsLocked = false;
            immobilized = false;
            lastLockCommandLocked = false;
        } else {
            return false;
        }
        return true;
    }

    /** 10 bytes of padded command, then the first 10 bytes of HMAC-SHA1 over them and the challenge. */
    private boolean isSigned(byte[] value) {
        if (value == null || value.length != 20 || issuedChallenge == null) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sessionKey, "HmacSHA1"));
            mac.update(value, 0, 10);
            byte[] expected = Arrays.copyOf(mac.doFinal(issuedChallenge), 10);
            return MessageDigest.isEqual(expected, Arrays.copyOfRange(value, 10, 20));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** InversCarStatus's layout: voltage (mV), ignition, immobilizer, central lock and its last command, charge, quick charge, adapter, range. */
    private byte[] status() {
        return ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 12600)
                .put((byte) 0)
                .put((byte) (immobilized ? 1 : 0))
                .put((byte) (doorsLocked ? 1 : 0))
                .put((byte) (lastLockCommandLocked ? 1 : 0))
                .put((byte) 0)
                .put((byte) 0)
                .put((byte) 0)
                .putShort((short) 0xFFFF)
                .array();
    }

    /** InversCarDriving's layout: mileage (km), fuel level (%). */
    private byte[] driving() {
        return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).putInt(mileageKm).put((byte) fuelPercent).array();
    }

    /** InversCarGps's layout: latitude, longitude (millionths of a degree), time of the fix (s). */
    private byte[] gps() {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) Math.round(latitude * 1_000_000))
                .putInt((int) Math.round(longitude * 1_000_000))
                .putInt((int) (System.currentTimeMillis() / 1000))
                .array();
    }

    private static byte[] debug(InversDebugStatus status) {
        return new byte[] {(byte) status.getCode()};
    }

    private byte[] newChallenge() {
        byte[] challenge = new byte[8];
        random.nextBytes(challenge);
        return challenge;
    }

    @SuppressWarnings("deprecation")
    private void set(UUID uuid, byte[] value) {
        carInformation.getCharacteristic(uuid).setValue(value);
    }

    @SuppressWarnings("deprecation")
    private static byte[] value(BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                        ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private static BluetoothGattCharacteristic indicated(BluetoothGattCharacteristic characteristic) {
        characteristic.addDescriptor(new BluetoothGattDescriptor(GATT.getCONFIG_DESCRIPTOR(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }
}
