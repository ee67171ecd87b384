/*
 * Reads a class-path resource into a byte array, doubling a buffer as it fills, and keeps chosen
 * results in a static table keyed by id, so later getData calls return that same array until
 * clearCachedData removes it. A missing resource or a read error gives null.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads the game's resources. Resource id n is the file /n.lzma on the class path; the bytes of a
 * resource asked for with keep set stay cached until clearCachedData.
 */
public final class Resources {
    public static FallbackFont fallbackFont;
    private static Hashtable cache = new Hashtable();

    public static byte[] getData(int id, boolean keep) {
        Integer key = new Integer(id);
        byte[] data = (byte[]) cache.get(key);
        if (data == null) {
            data = readAll("/" + id + ".lzma");
            // Only kept, non-null results are stored; any other result is read from the class path
            // again on every call.
            if (keep && data != null) {
                cache.put(key, data);
            }
        }
        return data;
    }

    public static void clearCachedData(int id) {
        cache.remove(new Integer(id));
    }

    static byte[] readAll(String name) {
        InputStream in = Resources.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[4096];
            int length = 0;
            int n;
            while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
                length += n;
                // A full buffer doubles, for example 4096 to 8192 bytes, so the next read always
                // has room to fill.
                if (length == buffer.length) {
                    byte[] bigger = new byte[length << 1];
                    System.arraycopy(buffer, 0, bigger, 0, length);
                    buffer = bigger;
                }
            }
            in.close();
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
