/*
 * Writes a symbol table file next to the input binary, described by a SymtabInfo, and keeps the
 * path it wrote. Create copies the info's fields, then writeSymtabFile picks a file name by format
 * and writes a tab-separated header built with SymtabHeader. It then streams each record from the
 * SymbolTable with addresses shifted by the base address. Create returns null when the format is
 * neither ELF nor Mach-O, when fields needed for the name are missing, when the file cannot be
 * opened, or when writing fails.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.FileHelper;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import com.tencent.bugly.symtabtool.common.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public final class SymtabFile
{
    private String   fileName  = null;      // 文件名
    private String   directory = null;      // 文件所在的目录
    private String   symtabPath  = null;      // 符号表文件路径
    private String   buildId   = null;
    private String   arch      = null;      // 架构
    private String   uuid      = null;      // Mach-O的UUID
    private String   sha1      = null;      // ELF的SHA-1
    private String   soVersion = null;      // SO库版本
    private String   fileType  = null;      // 文件格式
    private String   bitness   = null;      // 文件所包含的位数，如"32-Bit"
    private String   toolVersion = null;    // 符号表工具的版本
    private SymtabHeader header = null;

    private SymtabFile()
    {
        // 防止外部直接 new
    }

    public static SymtabFile create(SymtabInfo info)
    {
        SymtabFile symbolFile = new SymtabFile();
        symbolFile.fileType  = info.getFileType();

        long bitness = info.getBitness();
        // Only 32 and 64 are accepted; any other value is logged but does not stop creation.
        if (32 == bitness || 64 == bitness)
        {
            symbolFile.bitness = Long.toString(bitness);
        }
        else
        {
            Logger.error("SymtabFile: The file-format is not acceptable!");
        }
        symbolFile.bitness = symbolFile.bitness + "-Bit";

        symbolFile.arch      = info.getArch();
        symbolFile.fileName  = info.getFileName();
        // The output goes in the same directory as the input, for example "/out/libfoo.so" gives
        // "/out/".
        symbolFile.directory = (new File(symbolFile.fileName)).getParent() + File.separator;

        symbolFile.buildId   = info.getBuildId();
        symbolFile.sha1      = info.getSha1();
        symbolFile.soVersion = info.getSoVersion();
        symbolFile.uuid      = info.getUuid();
        symbolFile.toolVersion = info.getToolVersion();

        // Callers only ever get a SymtabFile whose file was fully written.
        if (!symbolFile.writeSymtabFile(info.getSymbolTable(), info.getBaseAddress()))
        {
            return null;
        }

        return symbolFile;
    }

    private boolean writeSymtabFile(SymbolTable symbolTable, long baseAddress)
    {
        // Format strings must match exactly, including case.
        if (!"ELF".equals(fileType) && !"Mach-O".equals(fileType))
        {
            Logger.error("SymtabFile: Type of the file is unknown!");
            return false;
        }

        // 构造符号表文件名
        // ELF: buglySymbol&<arch>&<buildId编码>&<sha1>.symbol
        // Mach-O: buglySymbol&<buildId编码>&<arch>&<uuid>.symbol
        symtabPath = ("ELF".equals(fileType) && (null != directory) && (null != arch) && (null != buildId)) ?
                directory + "buglySymbol" + "&" + arch + "&" + Utils.urlEncodeString(buildId) + "&" + sha1 + ".symbol" :
                ("Mach-O".equals(fileType) && (null != directory) && (null != arch) && (null != buildId) && (null != uuid)) ?
                        directory + "buglySymbol" + "&" + Utils.urlEncodeString(buildId) + "&" + arch + "&" + uuid + ".symbol" :
                        null;
        // Null when a required field is missing: ELF needs directory, arch and buildId, and Mach-O
        // needs uuid as well. The two formats also put arch and buildId in opposite order in the
        // name.
        if (null == symtabPath)
        {
            Logger.error("SymtabFile: The info to construct name of the symtab file is not enough!");
            return false;
        }

        // 符号表创建过程
        Logger.info("Begin to create symtab file: %s", symtabPath);

        // 创建符号表
        BufferedWriter writer = FileHelper.openFileWriter(new File(symtabPath));
        // On failure nothing has been written and the writer needs no closing.
        if (null == writer)
        {
            Logger.error("SymtabFile: Failed to open symtab file!");
            return false;
        }

        try
        {
            // 写入文件头
            header = new SymtabHeader();
            // Entries render in the order added, so this order is the header layout; the file
            // version is fixed at "1.4".
            header.addEntry("File",         fileName);
            header.addEntry("Format",       fileType + "/" + bitness);
            header.addEntry("Arch",         arch);
            header.addEntry("Symbols",      Long.toString(symbolTable.count()));
            header.addEntry("Tool Version", toolVersion);
            header.addEntry("File Version", "1.4");

            // 添加SO版本和哈希
            if ("ELF".equals(fileType))
            {
                // SO Version appears only when known, but SHA-1 is always written for ELF.
                if (null != soVersion)
                {
                    header.addEntry("SO Version", soVersion);
                }
                header.addEntry("SHA-1", sha1);
            }
            else if ("Mach-O".equals(fileType))
            {
                header.addEntry("UUID", uuid);
            }
            header.addEntry("Built Time", Utils.getDateTime());
            // A null value renders as the bare line "Symbol table:", which marks where the records
            // begin.
            header.addEntry("Symbol table", null);

            // 检查并写入header
            String recordHeader = header.toString();
            if (null == recordHeader)
            {
                Logger.error("SymtabFile: Failed to construct header of symtab file!");
                return false;
            }
            writer.write(recordHeader);

            // 写入符号
            SymbolRecord record = symbolTable.nextRecord();
            while (null != record)
            {
                // Records are changed in place: ELF adds the base address and Mach-O subtracts it.
                // With base 0x100000000, a Mach-O start of 0x100003000 becomes 0x3000; with base
                // 0x1000, an ELF start of 0x200 becomes 0x1200.
                if (fileType.equals("ELF"))
                {
                    record.setStart(record.getStart() + baseAddress);
                    record.setEnd(record.getEnd() + baseAddress);
                }
                else
                {
                    record.setStart(record.getStart() - baseAddress);
                    record.setEnd(record.getEnd() - baseAddress);
                }

                if ("Mach-O".equals(fileType))
                {
                    String symbolName = record.getName();
                    if (null != symbolName)
                    {
                        int last = symbolName.lastIndexOf("/");   // 只保留最后一个"/"之后的部分
                        // Requires last > 0, so a name whose only slash is at index 0 stays
                        // unchanged; "src/a/foo.c" becomes "foo.c".
                        if (last > 0)
                        {
                            record.setName(symbolName.substring(last + 1));
                        }
                    }
                }

                writer.write(record.toString());
                record = symbolTable.nextRecord();
            }
        }
        catch (IOException e)
        {
            Logger.exception(e);
            return false;
        }
        finally
        {
            // Runs on every exit from the try, including the early returns, so the writer is
            // always closed.
            FileHelper.closeFile(writer);
        }

        Logger.info("Successfully created symtab file!");
        return true;
    }

    /**
     * Non-null for any instance returned by create, since create returns null whenever no path was
     * built.
     */
    public final String getSymtabPath()
    {
        return symtabPath;
    }
}
