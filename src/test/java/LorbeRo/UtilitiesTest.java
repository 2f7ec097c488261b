package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job L7: the small utilities each doing their work. */
class UtilitiesTest {
    @TempDir
    Path dir;

    /** Converts between the view's strings and the backing list's integers. */
    static ConvertingList<String, Integer> view(List<Integer> backing, boolean readOnly) {
        return new ConvertingList<String, Integer>(backing, readOnly) {
            @Override
            protected String convertToOut(Integer in) {
                return String.valueOf(in);
            }

            @Override
            protected Integer convertToIn(String out) {
                return Integer.valueOf(out);
            }
        };
    }

    @Test
    void utilitiesWork() throws Exception {
        LruCache<String, Integer> cache = new LruCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        assertEquals(1, cache.get("a"));
        cache.put("c", 3); // evicts b, the least recently used
        assertFalse(cache.containsKey("b"));
        assertThrows(ConnectionException.class, () -> cache.get("b"));

        List<Integer> backing = new ArrayList<>(List.of(1, 2));
        ConvertingList<String, Integer> list = view(backing, false);
        list.add("3");
        list.set(0, "7");
        assertEquals(List.of(7, 2, 3), backing);
        assertEquals(List.of("7", "2", "3"), new ArrayList<>(list));

        IntStack stack = new IntStack();
        for (int i = 0; i < 40; i++)
            stack.push(i);
        assertEquals(39, stack.pop());
        assertEquals(38, stack.peek());

        RecordStore store = new RecordStore(64);
        RecordCursor cursor = new RecordCursor(store, 12);
        cursor.setPointer(0x1122334455L);
        assertEquals(0x1122334455L, store.readLong(20));
        assertEquals(36, cursor.advance(2));

        Path jar = dir.resolve("odbc.jar");
        String entry = new JdbcOdbcDriver().getDriverClass().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(getClass().getClassLoader().getResourceAsStream(entry).readAllBytes());
        }
        try (JarClassLoader loader = new JarClassLoader(jar.toString(), getClass().getClassLoader())) {
            Class<?> c = loader.loadClass(new JdbcOdbcDriver().getDriverClass(), true);
            assertSame(loader, c.getClassLoader()); // taken from the jar, not the parent
            assertTrue(((Driver) c.getDeclaredConstructor().newInstance()).acceptsURL("jdbc:odbc:dsn"));
        }

        IoHelper io = new IoHelper();
        File tmp = io.createTempFileIn(dir.resolve("missing").toString());
        assertTrue(tmp.getName().startsWith("ipw"));
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), tmp.getParentFile().getCanonicalFile());
        tmp.delete();
        try (RandomAccessFile f = io.openRandomAccessFile(dir.resolve("r.bin").toString(), 10)) {
            assertEquals(10, f.length());
            assertEquals(10, f.getFilePointer());
        }
    }
}
