import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game headless in MicroEmulator on the phone of stubs/ and drives it as a player does:
 * keys in, screen out. Each test class runs in its own JVM (surefire reuseForks=false).
 */
public final class Phone {
    public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26, SOFT_LEFT = -1, SOFT_RIGHT = -4;

    public static football start() throws Exception {
        return start("memory");
    }

    /** rms "file" keeps the record store under user.home between starts, as the emulator's window does. */
    public static football start(String rms) throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, "-d", "phone/device.xml", "--impl", "sms.SmsNetwork", "football" });
        return (football) MIDletBridge.getCurrentMIDlet();
    }

    public static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(200);
    }

    public static void until(String what, long millis, Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.call().booleanValue()) {
                    // A screen shown now takes over at the start of the next frame.
                    Thread.sleep(200);
                    return;
                }
            } catch (NullPointerException notYet) {
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Reads a field the game keeps to itself, e.g. the screen the controller shows. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    public static BufferedImage screen(String name) throws Exception {
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        File dir = new File("target/screens");
        dir.mkdirs();
        ImageIO.write(image, "png", new File(dir, name + ".png"));
        return image;
    }
}
