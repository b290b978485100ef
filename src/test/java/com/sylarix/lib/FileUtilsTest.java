/*
 * Checks FileUtils' copy and delete helpers on real files in a JUnit temporary folder, which is
 * removed after each test.
 */
package com.sylarix.lib;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Copying and deleting files and directory trees. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesIntoFilesAndDirectoriesAndDeletesTrees() throws Exception {
        File src = tmp.newFile("save.dat");
        Files.write(src.toPath(), "new city".getBytes());
        // The destination is longer than the source, so reading back exactly "new city" shows the
        // copy truncates the old contents rather than overwriting them in place.
        File dst = tmp.newFile("old.dat");
        Files.write(dst.toPath(), "an older and longer city".getBytes());
        assertTrue(FileUtils.copyFile(src, dst));
        assertEquals("new city", new String(Files.readAllBytes(dst.toPath())));
        File dir = tmp.newFolder("backup");
        // Copying onto a directory writes a file of the source's name inside it.
        assertTrue(FileUtils.copyFile(src, dir));
        assertEquals("new city", new String(Files.readAllBytes(new File(dir, "save.dat").toPath())));
        // A missing source gives false rather than an exception.
        assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "missing.dat"), dir));

        FileUtils.deleteFile(dst);
        assertFalse(dst.exists());
        File tree = tmp.newFolder("tree");
        new File(tree, "a/b").mkdirs();
        Files.write(new File(tree, "a/b/c.txt").toPath(), new byte[] {1});
        Files.write(new File(tree, "top.txt").toPath(), new byte[] {2});
        // Given a plain file, deleteDirectory leaves it in place.
        FileUtils.deleteDirectory(src);
        assertTrue(src.exists());
        // Nested folders and their files go along with the root.
        FileUtils.deleteDirectory(tree);
        assertFalse(tree.exists());
    }
}
