package com.huawei.agconnect.crash.symbol.lib;

import com.huawei.agconnect.crash.symbol.lib.c.ElfInfo;

/**
 * Writing strategy for the symbol table of a native library
 */
public interface SymbolWriteStrategy {
    /**
     * Writes the symbol table described by info.
     *
     * @param info the library and its symbols
     * @return 0 on success, 2 when the library file is missing, 3 on any other I/O failure
     */
    int write(ElfInfo info);
}
