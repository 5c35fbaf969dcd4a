/*
 * Writes one ElfInfo as a UTF-8 text file in a fixed directory. The file holds a header of
 * key:value lines for file path, arch, format, version, UUID and build time, then a "SymbolTable:"
 * line and one symbol per line. The file name is built from the library name, arch and UUID. The
 * outcome is returned as a status code instead of being thrown.
 */
package com.huawei.agconnect.crash.symbol.lib.c;

import com.huawei.agconnect.crash.symbol.lib.SymbolWriteStrategy;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Parsing the writing strategy used by the cxx layers elf internal symbol table
 * Simply save in txt format
 */
public final class SymbolTableWriter implements SymbolWriteStrategy {
    private static final String FILE_PREFIX = "symbol_table_";

    private static final String SEPARATOR = "_";

    private static final String EXTENSION = ".txt";

    private String directory;

    public SymbolTableWriter(final String directory) {
        this.directory = directory;
    }

    /**
     * Returns 0 on success. It returns 2 when a FileNotFoundException escapes, for example from
     * getLibraryName in buildFileName before any file is opened; that case is not logged. Any
     * other IOException is logged and gives 3. Files.newBufferedWriter with no options creates the
     * target or truncates it. The writer is closed in finally on every path, and a failed close is
     * only logged and does not change the returned code.
     */
    @Override
    public final int write(final ElfInfo info) {
        BufferedWriter writer = null;
        int result;
        try {
            final Path pathToWrite = Paths.get(this.directory, SymbolTableWriter.buildFileName(info));
            writer = Files.newBufferedWriter(pathToWrite, StandardCharsets.UTF_8);
            writer.write(SymbolTableWriter.buildHeader(info));
            writer.flush();
            SymbolTableWriter.writeSymbols(writer, info);
            // Flushed here so that a failed write of the last lines gives 3, not 0.
            writer.flush();
            result = 0;
            AGCLogger.debug("write symbol in file: " + pathToWrite.toString());
        } catch (FileNotFoundException ex) {
            result = 2;
        } catch (IOException ex) {
            AGCLogger.error("write file exception: " + ex.getMessage());
            result = 3;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    AGCLogger.error("close io error: " + ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * E.g. library "libfoo", arch "arm64-v8a" and UUID u give
     * "symbol_table_libfoo_arm64-v8a_u.txt". The same library, arch and UUID always map to the
     * same file, which write then overwrites.
     */
    private static String buildFileName(ElfInfo info) throws FileNotFoundException {
        final StringBuilder builder = new StringBuilder();
        builder.append(FILE_PREFIX)
            .append(info.getLibraryName()).append(SEPARATOR)
            .append(info.getArch()).append(SEPARATOR)
            .append(info.getUuid()).append(EXTENSION);
        return builder.toString();
    }

    private static String buildHeader(ElfInfo info) {
        final StringBuilder builder = new StringBuilder();
        builder.append("File:").append(info.getFilePath()).append(System.lineSeparator())
            .append("Arch:").append(info.getArch()).append(System.lineSeparator())
            .append("Format:").append(info.getFormat()).append(System.lineSeparator())
            .append("Version:").append(info.getVersion()).append(System.lineSeparator())
            .append("UUID:").append(info.getUuid()).append(System.lineSeparator())
            .append("BuildTime:").append(info.getBuildTime()).append(System.lineSeparator());
        return builder.toString();
    }

    /**
     * Symbols are written in list order, and newLine uses the platform line separator like the
     * header. An empty list still produces the "SymbolTable:" line.
     */
    private static void writeSymbols(BufferedWriter writer, ElfInfo info) throws IOException {
        writer.write(new StringBuilder().append("SymbolTable:").append(System.lineSeparator()).toString());
        for (String symbol : info.getSymbols()) {
            writer.write(symbol);
            writer.newLine();
        }
    }
}
