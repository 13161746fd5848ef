package com.renvaza.file.services;

import com.renvaza.base.services.BaseService;
import com.renvaza.file.entity.SysFile;
import com.renvaza.file.mapper.SysFileMapper;

import org.springframework.stereotype.Repository;

/**
 * 文件表管理
 */
@Repository
public class SysFileRepository extends BaseService<SysFile, SysFileMapper> {

}
