/*
 * MyBatis-Plus mapper for SkylerRecord rows, adding a grouped listing query whose SQL this
 * interface does not declare.
 */
package com.renvaza.file.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.file.entity.SkylerRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SkylerRecordMapper extends BaseMapper<SkylerRecord> {
    List<SkylerRecord> listRecordGroup();
}
