/*
 * Mutable carrier for what is known about one binary, filled by setters and read by
 * SymtabFile.create. Fields start as null or 0, and the setters do no validation. Which fields
 * must be set depends on the format: SymtabFile checks them only when it writes.
 */
package com.tencent.bugly.symtabtool.proguard;

public final class SymtabInfo
{
    private String fileName   = null;           // 文件全路径
    /**
     * Must be exactly "ELF" or "Mach-O", or no symtab file is written.
     */
    private String fileType   = null;           // 文件类型，ELF或Mach-O
    /**
     * Only 32 or 64 yield a "32-Bit" or "64-Bit" format label.
     */
    private long   bitness    = 0;              // 文件的位数
    private String arch       = null;           // 架构名称
    /**
     * Required for the file name in both formats.
     */
    private String buildId    = null;
    /**
     * Required only for Mach-O, where it goes in both the file name and the header.
     */
    private String uuid       = null;           // uuid
    /**
     * Goes into the ELF file name and header, but is not checked for null.
     */
    private String sha1       = null;           // sha1哈希
    private String soVersion  = null;           // SO库版本
    /**
     * Records are read one by one with nextRecord while writing, and their addresses are shifted
     * in place.
     */
    private SymbolTable symbolTable = null;     // Info对象用来持有符号表结构
    /**
     * Added to each ELF record address and subtracted from each Mach-O one.
     */
    private long   baseAddress = 0;             // 程序加载的基地址
    private String toolVersion = null;          // 符号表工具的版本

    public final String getToolVersion()
    {
        return toolVersion;
    }

    public final void setToolVersion(String toolVersion)
    {
        this.toolVersion = toolVersion;
    }

    public final String getUuid()
    {
        return uuid;
    }

    public final void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public final long getBitness()
    {
        return bitness;
    }

    public final void setBitness(long bitness)
    {
        this.bitness = bitness;
    }

    public final SymbolTable getSymbolTable()
    {
        return symbolTable;
    }

    public final void setSymbolTable(SymbolTable st)
    {
        this.symbolTable = st;
    }

    public final String getBuildId()
    {
        return buildId;
    }

    public final void setBuildId(String buildId)
    {
        this.buildId = buildId;
    }

    public final String getFileName()
    {
        return fileName;
    }

    public final void setBaseAddress(long baseAddress)
    {
        this.baseAddress = baseAddress;
    }

    public final void setArch(String arch)
    {
        this.arch = arch;
    }

    public final String getArch()
    {
        return arch;
    }

    public final void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public final void setSha1(String sha1)
    {
        this.sha1 = sha1;
    }

    public final void setSoVersion(String soVersion)
    {
        this.soVersion = soVersion;
    }

    public final String getFileType()
    {
        return fileType;
    }

    public final void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public final String getSha1()
    {
        return sha1;
    }

    public final String getSoVersion()
    {
        return soVersion;
    }

    public final long getBaseAddress()
    {
        return baseAddress;
    }
}
