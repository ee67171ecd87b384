/*
 * Installs one shared MicroEmulator device built on J2SE display, input and font services.
 * install() builds an EmulatorContext whose display component ignores repaints, passes it to
 * DeviceImpl.create and registers the result with DeviceFactory, and later calls return early.
 */
import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Gives lcdui a headless MicroEmulator device, so that tests can create and draw images.
 */
final class TestDevice {
    /**
     * Set only after setDevice returns, so a failed install leaves it false and the next call
     * tries again.
     */
    private static boolean installed;

    /**
     * Synchronized on the class, so two concurrent tests cannot both see false and register two
     * devices.
     */
    static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final InputMethod input = new J2SEInputMethod();
            private final FontManager fonts = new J2SEFontManager();

            // Shows nothing: the MIDlet's screens are only set, never painted.
            private final DisplayComponent component = new DisplayComponent() {
                public void addDisplayRepaintListener(DisplayRepaintListener l) {
                }

                public void removeDisplayRepaintListener(DisplayRepaintListener l) {
                }

                public MutableImage getDisplayImage() {
                    return null;
                }

                public void repaintRequest(int x, int y, int width, int height) {
                }
            };

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // TestDevice is in the default package, so both relative names and names with a
            // leading slash resolve from the classpath root.
            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name);
            }

            // Every platform request is refused.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // The device is created from DeviceImpl's default location through the test class loader,
        // as a J2SEDevice.
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        installed = true;
    }
}
