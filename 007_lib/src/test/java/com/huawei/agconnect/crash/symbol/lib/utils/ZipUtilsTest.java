/*
 * Checks that ZipUtils.zipFile writes one entry per existing file, named after the file and in
 * list order. It also checks that a listed file that does not exist is left out and that an empty
 * list returns null.
 */
package com.huawei.agconnect.crash.symbol.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, together with
     * the inputs and the zip written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipsOneEntryPerExistingFile() throws Exception {
        File a = folder.newFile("a.txt");
        File b = folder.newFile("b.txt");
        Files.write(a.toPath(), "alpha".getBytes());
        Files.write(b.toPath(), "beta".getBytes());
        // gone.txt is never created, so this list includes a path with no file behind it.
        File zip = ZipUtils.zipFile(List.of(a, b, new File(folder.getRoot(), "gone.txt")),
            folder.getRoot().getPath(), "symbols.zip");

        try (ZipFile zipFile = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            zipFile.stream().forEach(entry -> names.add(entry.getName()));
            assertEquals(List.of("a.txt", "b.txt"), names);
            // Reading the entry back checks that the file's content was stored, not just its name.
            assertEquals("beta", new String(zipFile.getInputStream(zipFile.getEntry("b.txt")).readAllBytes()));
        }
        assertNull(ZipUtils.zipFile(Collections.emptyList(), folder.getRoot().getPath(), "empty.zip"));
    }
}
