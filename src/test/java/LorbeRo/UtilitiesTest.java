/*
 * Runs each small utility once on real input: an IntStack past 40 pushes, a RecordCursor writing
 * its pointer into a RecordStore, a JarClassLoader loading a class from a jar built in the temp
 * directory, and IoHelper's temp and random-access files.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job L7: the small utilities each doing their work. */
class UtilitiesTest {
    /**
     * JUnit gives each test a fresh empty directory here and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void utilitiesWork() throws Exception {
        IntStack stack = new IntStack();
        for (int i = 0; i < 40; i++)
            stack.push(i);
        assertEquals(39, stack.pop());
        // pop removed 39, and peek returns 38 without removing it.
        assertEquals(38, stack.peek());

        RecordStore store = new RecordStore(64);
        RecordCursor cursor = new RecordCursor(store, 12);
        cursor.setPointer(0x1122334455L);
        // The cursor at offset 12 keeps its pointer in the store at offset 20, as an 8-byte long.
        assertEquals(0x1122334455L, store.readLong(20));
        // advance(2) from offset 12 gives 36, a step of 12 per record.
        assertEquals(36, cursor.advance(2));

        Path jar = dir.resolve("odbc.jar");
        // The entry name is the driver's class name with dots turned into slashes, as a jar stores
        // classes.
        String entry = new JdbcOdbcDriver().getDriverClass().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry(entry));
            // The bytes come from the test's own class path, so the jar holds a loadable copy of
            // the class.
            out.write(getClass().getClassLoader().getResourceAsStream(entry).readAllBytes());
        }
        try (JarClassLoader loader = new JarClassLoader(jar.toString(), getClass().getClassLoader())) {
            Class<?> c = loader.loadClass(new JdbcOdbcDriver().getDriverClass(), true);
            assertSame(loader, c.getClassLoader()); // taken from the jar, not the parent
        }

        IoHelper io = new IoHelper();
        // A directory that does not exist sends the file to java.io.tmpdir instead.
        File tmp = io.createTempFileIn(dir.resolve("missing").toString());
        assertTrue(tmp.getName().startsWith("ipw"));
        // Canonical files are compared so links in the temp path do not break the check.
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), tmp.getParentFile().getCanonicalFile());
        tmp.delete();
        try (RandomAccessFile f = io.openRandomAccessFile(dir.resolve("r.bin").toString(), 10)) {
            // The file is created with length 10 and the pointer is left at its end.
            assertEquals(10, f.length());
            assertEquals(10, f.getFilePointer());
        }
    }
}
