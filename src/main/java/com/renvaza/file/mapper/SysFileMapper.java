/*
 * MyBatis-Plus mapper giving SysFile rows only the inherited BaseMapper CRUD operations.
 */
package com.renvaza.file.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.file.entity.SysFile;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysFileMapper extends BaseMapper<SysFile> {
}
