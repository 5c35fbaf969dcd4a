/*
 * Holds the data read from one ELF shared library: path, 32/64-bit class, version, machine code,
 * build time, UUID and symbol list. It turns the raw machine and class numbers into readable
 * labels. Another part of the program fills it through the setters, and SymbolTableWriter reads it
 * back through the getters to name and fill a symbol table file.
 */
package com.huawei.agconnect.crash.symbol.lib.c;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Analyze the obtained ELF information object suitable for so files
 */
public final class ElfInfo {
    /**
     * ELF e_machine values; getArch maps these four to Android ABI names and shows any other value
     * in hex.
     */
    private static final int ARCH_ARM = 40;

    private static final int ARCH_ARM64 = 183;

    private static final int ARCH_X86 = 3;

    private static final int ARCH_X86_64 = 62;

    private String filePath;

    private String format;

    private String version;

    private int machine;

    private String buildTime;

    private String uuid;

    /**
     * Starts empty; setSymbols puts the caller's list in its place instead of copying it.
     */
    private List<String> symbols;

    private List<Long> offsets;

    public ElfInfo(String filePath) {
        this.filePath = filePath;
        this.symbols = new ArrayList<>();
        this.offsets = new ArrayList<>();
    }

    public final void setMachine(int machine) {
        this.machine = machine;
    }

    /**
     * Takes the ELF class value: 1 and 2 become the 32- and 64-bit labels, and any other value is
     * kept as a number, e.g. 5 gives "ELF/UNKNOWN(5)".
     */
    public final void setFormat(int format) {
        if (format == 1) {
            this.format = "ELF/32-Bit";
        } else if (format == 2) {
            this.format = "ELF/64-Bit";
        } else {
            this.format = String.format(Locale.ENGLISH, "ELF/UNKNOWN(%d)", format);
        }

    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public final void setSymbols(List<String> symbols) {
        this.symbols = symbols;
    }

    /**
     * The path must name an existing regular file, otherwise this throws FileNotFoundException.
     * The name is cut at the last ".so" in any letter case, so "libfoo.so" and "libfoo.SO.1" both
     * give "libfoo"; a name without that suffix is returned whole.
     */
    public final String getLibraryName() throws FileNotFoundException {
        File file = new File(this.filePath);
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException("invalid: " + this.filePath);
        } else {
            final String fileName = file.getName();
            final int suffix = fileName.toUpperCase(Locale.ENGLISH).lastIndexOf(".SO");
            if (suffix == -1) {
                return fileName;
            } else {
                return fileName.substring(0, suffix);
            }
        }
    }

    public final String getFormat() {
        return format;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final int getMachine() {
        return machine;
    }

    /**
     * A machine value with no case here is printed in hex, e.g. 243 gives "unkown(f3)".
     */
    public final String getArch() {
        switch (machine) {
            case ARCH_X86:
                return "x86";
            case ARCH_ARM:
                return "armeabi-v7";
            case ARCH_X86_64:
                return "x86_64";
            case ARCH_ARM64:
                return "arm64-v8a";
            default:
                return String.format(Locale.ENGLISH, "unkown(%s)", Integer.toHexString(machine));
        }
    }

    public final String getVersion() {
        return version;
    }

    public final String getUuid() {
        return uuid;
    }

    public final String getBuildTime() {
        return buildTime;
    }

    public final List<String> getSymbols() {
        return symbols;
    }

    public final List<Long> getOffsets() {
        return offsets;
    }
}
