package com.renvaza.file.services;

import com.renvaza.file.entity.SysFile;

import java.io.InputStream;

/**
 * Methods work on a SysFile entity. createSysFile only builds one and touches no storage. The
 * others write, read, move or delete the file that entity describes, and look records up by id.
 */
public interface FileService {
    /**
     * 下载文件，并返回完整路径
     * @param url   文件url
     * @param sysFile   系统文件表实体
     * @return 完整路径
     */
    String downloadFile(String url, SysFile sysFile) throws Exception;
    /**
     * 持久化的文件流，并返回完整路径
     * @param is   文件流
     * @param sysFile   系统文件表实体
     * @return 完整路径
     */
    String persistFile(InputStream is, SysFile sysFile)throws Exception;
    /**
     * 创建系统文件表实体
     * @param fileName 文件名称（可不传）
     * @param fileSuffix  文件后缀（可不传）
     * @param filePath    路径，不要传文件名和后缀，比如（a/b/c/2021年1月1日）（可不传，默认是当前时间）
     * @param type    文件类型，image或者file
     * @return 系统文件表实体
     */
    SysFile createSysFile(String url, String fileName, String fileSuffix, String filePath, String type);
    /**
     * 读取文件（并返回byte数组）
     * @param id  文件id
     * @return 文件内容
     */
    byte[] getSysFileAsBytes(Long id);

    /**
     * 删除文件
     * @param id  文件id
     * @return 系统文件表实体
     */
    SysFile deleteSysFile(Long id);


    /**
     * 移动或者删除文件
     * @param id  文件id
     * @param movePath  移动路径
     * @param delete  删除或者移动  true/删除
     * @param remark  移动或者删除原因
     * @return 是否存在
     */
    boolean moveFileOrDelete(Long id, boolean delete, String remark, String movePath);
}
