/*
 * Tests SymbolTableWriter: a full ElfInfo becomes a text file of header lines followed by one line
 * per symbol, and the writer's return code reports a missing library as 2 and an unwritable output
 * folder as 3.
 */
package com.huawei.agconnect.crash.symbol.lib.c;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SymbolTableWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesHeaderAndOneLinePerSymbol() throws Exception {
        // An empty file is enough; the library only has to exist.
        File lib = folder.newFile("libdemo.so");
        ElfInfo info = new ElfInfo(lib.getPath());
        // The expected header shows machine 183 written as Arch:arm64-v8a and format 2 as
        // ELF/64-Bit.
        info.setMachine(183);
        info.setFormat(2);
        info.setVersion("1.0");
        info.setUuid("ab12");
        info.setBuildTime("2024");
        info.setSymbols(List.of("0000000000001000 init", "0000000000001100 run"));

        assertEquals(0, new SymbolTableWriter(folder.getRoot().getPath()).write(info));

        // The output name is built from the library name without ".so", the arch and the UUID.
        File table = new File(folder.getRoot(), "symbol_table_libdemo_arm64-v8a_ab12.txt");
        assertEquals(List.of("File:" + lib.getPath(), "Arch:arm64-v8a", "Format:ELF/64-Bit", "Version:1.0",
            "UUID:ab12", "BuildTime:2024", "SymbolTable:", "0000000000001000 init", "0000000000001100 run"),
            Files.readAllLines(table.toPath()));
    }

    @Test
    public void missingLibraryGivesTwoAndMissingOutputFolderGivesThree() throws Exception {
        ElfInfo missing = new ElfInfo(new File(folder.getRoot(), "libgone.so").getPath());
        // The library path does not exist, so the writer returns 2.
        assertEquals(2, new SymbolTableWriter(folder.getRoot().getPath()).write(missing));

        ElfInfo present = new ElfInfo(folder.newFile("libhere.so").getPath());
        // The library exists, but the output folder "none" was never created, giving 3.
        assertEquals(3, new SymbolTableWriter(new File(folder.getRoot(), "none").getPath()).write(present));
    }
}
