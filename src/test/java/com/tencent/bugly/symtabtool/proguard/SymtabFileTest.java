/*
 * Builds a SymtabInfo by hand, calls SymtabFile.create and checks both the path of the symbol file
 * written beside the input file and what that file holds. The ELF test compares the whole text
 * once the build time is masked. The Mach-O test checks the file name, whose parts come in another
 * order, and the UUID line.
 */
package com.tencent.bugly.symtabtool.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class SymtabFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createWritesTheElfSymbolFile() throws Exception {
        SymtabInfo info = new SymtabInfo();
        info.setFileName(new File(folder.getRoot(), "libfc.so").getPath());
        // A new String rather than the literal, so create has to compare the type by content, not
        // by identity.
        info.setFileType(new String(new byte[]{'E', 'L', 'F'}, StandardCharsets.US_ASCII)); // as read from a file
        info.setBitness(64);
        info.setArch("arm64-v8a");
        info.setBuildId("build 7");
        info.setSha1("9f2c");
        info.setToolVersion("3.0");
        // Added to each record's addresses: 0x100 and 0x120 are written as 1100 and 1120, in hex
        // without a prefix.
        info.setBaseAddress(0x1000);
        info.setSymbolTable(new SymbolTable(Arrays.asList(
                new SymbolRecord(0x100, 0x120, "main"), new SymbolRecord(0x120, 0x180, "loop"))));

        SymtabFile file = SymtabFile.create(info);

        // The space in the build id comes out as '+', giving build+7.
        assertEquals(folder.getRoot().getPath() + File.separator + "buglySymbol&arm64-v8a&build+7&9f2c.symbol",
                file.getSymtabPath());
        String text = new String(Files.readAllBytes(Paths.get(file.getSymtabPath())), StandardCharsets.UTF_8);
        assertEquals("File:\t" + info.getFileName() + "\nFormat:\tELF/64-Bit\nArch:\tarm64-v8a\nSymbols:\t2\n"
                        + "Tool Version:\t3.0\nFile Version:\t1.4\nSHA-1:\t9f2c\nBuilt Time:\tT\nSymbol table:\n"
                        + "1100\t1120\tmain\n1120\t1180\tloop\n",
                text.replaceFirst("Built Time:\t\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "Built Time:\tT"));
    }

    @Test
    public void createWritesTheMachOSymbolFileUnderItsUuid() throws Exception {
        SymtabInfo info = new SymtabInfo();
        info.setFileName(new File(folder.getRoot(), "FC").getPath());
        info.setFileType("Mach-O");
        info.setBitness(64);
        info.setArch("arm64");
        info.setBuildId("7");
        info.setUuid("ab12");
        info.setSymbolTable(new SymbolTable(Arrays.asList(new SymbolRecord(0x100, 0x120, "main"))));

        SymtabFile file = SymtabFile.create(info);

        // Here the build id comes before the arch, and the UUID takes the place the SHA-1 held in
        // the ELF name.
        assertEquals(folder.getRoot().getPath() + File.separator + "buglySymbol&7&arm64&ab12.symbol", file.getSymtabPath());
        String text = new String(Files.readAllBytes(Paths.get(file.getSymtabPath())), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("UUID:\tab12\n"));
    }
}
