/*
 * Describes one stored file as a row of the sys_file table: its name, type, server IP and port,
 * the url it can be fetched from, its storage path and a remark. filePath is excluded from the
 * table by TableField(exist = false) and lives only on the object. Every setter returns the
 * instance so calls can be chained.
 */
package com.renvaza.file.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renvaza.base.comment.Comment;
import com.renvaza.base.entity.IdEntity;

/**
 * @Description：系统保存的文件信息表
 */
@Comment("系统文件表")
@TableName("sys_file")
public class SysFile extends IdEntity {

    /**
     * 文件名称
     */
    @Comment("文件名称")
    private String fileName;

    /**
     * 文件类型，image，file等
     */
    @Comment("文件类型")
    private String fileType;

    /**
     * 服务器IP，记录该服务器IP
     */
    @Comment("服务IP")
    private String serverIp;

    /**
     * 服务器端口，记录该服务器端口
     */
    @Comment("服务端口")
    private String serverPort;

    /**
     * 存储的url，用于下载
     */
    @Comment("下载图片的路径")
    private String url;

    /**
     * 文件在服务里面的存储位置
     */
    @Comment("保存的位置")
    private String path;

    /**
     * 备注字段
     */
    @Comment("备注字段")
    private String remark;

    /**
     * 文件路径，非数据库字段
     */
    @TableField(exist = false)
    private String filePath;

    /**
     * Prefixes the base entity's own toString output, then lists every field, including the
     * non-column filePath.
     */
    @Override
    public String toString() {
        return "SysFile(super=" + super.toString() + ", fileName=" + this.getFileName() + ", fileType=" + this.getFileType() + ", serverIp=" + this.getServerIp() + ", serverPort=" + this.getServerPort() + ", url=" + this.getUrl() + ", path=" + this.getPath() + ", remark=" + this.getRemark() + ", filePath=" + this.getFilePath() + ")";
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns this, so a call such as setFileName(n).setFileType(t) can be chained.
     */
    public SysFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public SysFile setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public String getServerIp() {
        return serverIp;
    }

    public SysFile setServerIp(String serverIp) {
        this.serverIp = serverIp;
        return this;
    }

    public String getServerPort() {
        return serverPort;
    }

    public SysFile setServerPort(String serverPort) {
        this.serverPort = serverPort;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public SysFile setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getPath() {
        return path;
    }

    /**
     * Together with fileType this forms the key that FileController.uploadFile compares, e.g.
     * "file"+"/docs/a.txt", to tell whether a replacement overwrote the old file in place.
     */
    public SysFile setPath(String path) {
        this.path = path;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public SysFile setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Not written to the database, so the value is absent when a row is read back from sys_file.
     */
    public SysFile setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}
