/*
 * Repository-layer service over SkylerRecordMapper. It hands grouped listing straight to the
 * mapper and builds an equality query for the records of one record time.
 */
package com.renvaza.file.services;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renvaza.base.services.BaseService;
import com.renvaza.file.entity.SkylerRecord;
import com.renvaza.file.mapper.SkylerRecordMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class SkylerRecordService extends BaseService<SkylerRecord, SkylerRecordMapper> {

    public List<SkylerRecord> listRecordGroup(){
        return baseMapper.listRecordGroup();
    }
    /**
     * Only rows whose record time equals this string exactly are returned, and no match gives an
     * empty list.
     */
    public List<SkylerRecord> listRecordByDate(String recordTime){
        return list(Wrappers.<SkylerRecord>lambdaQuery()
                .eq(SkylerRecord::getRecordTime, recordTime));
    }
}
