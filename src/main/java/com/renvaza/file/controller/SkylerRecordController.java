/*
 * Serves dated Skyler records, each linking one uploaded image file id to a record time, on top of
 * the generic CRUD of BaseController. Saves go through handleBeforeSave so every stored record
 * gets a code, and the batch endpoint fans one request out into a row per image id. Deletion
 * endpoints remove the image through FileService before removing the record row, keeping files and
 * records paired.
 */
package com.renvaza.file.controller;

import com.renvaza.base.controller.BaseController;
import com.renvaza.base.error.BusinessException;
import com.renvaza.base.error.ValidateException;
import com.renvaza.base.utils.SnowIdUtil;
import com.renvaza.file.dto.SkylerRecordQueryDto;
import com.renvaza.file.entity.SkylerRecord;
import com.renvaza.file.mapper.SkylerRecordMapper;
import com.renvaza.file.services.FileService;
import com.renvaza.file.services.SkylerRecordService;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description：Skyler 记录上传Controller
 */
@RestController
@RequestMapping(path = "skyler/record")
public class SkylerRecordController extends BaseController<SkylerRecordQueryDto, SkylerRecord, SkylerRecordMapper, SkylerRecordService> {

    private static final Logger log = LoggerFactory.getLogger(SkylerRecordController.class);

    /**
     * Used only to delete the image file that a record points to.
     */
    @Resource
    private FileService fileService;

    @Autowired
    public SkylerRecordController(SkylerRecordService repository) {
        // Hands the service to the base class, which exposes it as the repository field used by
        // every endpoint below.
        super.setRepository(repository);
    }

    @Override
    protected SkylerRecord handleBeforeSave(SkylerRecord data) {
        // Fills in a code only when none was given, using the next id from SnowIdUtil turned into
        // a string; a supplied code is kept.
        if (data.getCode() == null) {
            data.setCode(SnowIdUtil.getInstance().nextId() + "");
        }
        return data;
    }

    /**
     * 批量保存 imageId 可以为多个id 逗号分隔
     *
     * @return SkylerRecord
     */
    @PostMapping(path = "/insertBatch")
    public SkylerRecord insertBatch(@RequestBody SkylerRecord t) {
        if (t == null) {
            throw new ValidateException("保存对象不能为空！");
        }
        Date recordTime = t.getRecordTime();
        if (recordTime == null) {
            throw new ValidateException("记录日期不能为空！");
        }
        String imageId = t.getImageId();
        if (StringUtils.isBlank(imageId)) {
            throw new ValidateException("上传图片不能为空！");
        }
        // For "12,34" this yields two records; Java's split drops trailing empty pieces, so
        // "12,34," also yields two.
        String[] imageIds = imageId.split(",");
        for (String imgId : imageIds) {
            SkylerRecord newData = new SkylerRecord();
            // Each copy carries every field of the request, so a code given in the request is
            // shared by all copies, while a null code gets a fresh one per copy from
            // handleBeforeSave.
            BeanUtils.copyProperties(t, newData);
            newData.setId(null); //保证插入
            newData.setImageId(imgId);
            newData = handleBeforeSave(newData);
            repository.save(newData);
            // After the loop, t holds the id of the last inserted row and still carries the full
            // comma-separated imageId.
            t.setId(newData.getId());
        }
        return t;
    }

    /**
     * 获取日期记录分组信息
     */
    @GetMapping(path = "/listRecordGroup")
    public List<SkylerRecord> listRecordGroup() {
        return repository.listRecordGroup();
    }

    /**
     * 查询日期记录
     */
    @GetMapping(path = "/listRecordByDate")
    public List<SkylerRecord> listRecordByDate(@RequestParam("recordTime") String recordTime) {
        return repository.listRecordByDate(recordTime);
    }

    /**
     * 根据日期删除记录及其文件
     */
    @RequestMapping(path = "deleteRecordByDate")
    public boolean deleteRecordByDate(String date) {
        if (StringUtils.isBlank(date)) {
            throw new ValidateException("删除日期不能为空！");
        }
        // When no record matches the date, nothing is deleted and true is still returned.
        List<SkylerRecord> skylerRecords = repository.listRecordByDate(date);
        for (SkylerRecord record : skylerRecords) {
            String imageId = record.getImageId();
            log.debug("删除的文件id：" + imageId);
            // The image id must parse as a Long; a NumberFormatException stops the loop with the
            // earlier records already removed.
            fileService.deleteSysFile(Long.valueOf(imageId));
            repository.removeById(record);
        }
        return true;
    }

    /**
     * 删除记录
     */
    @RequestMapping(path = "deleteRecord")
    public Long deleteRecord(Long id) {
        Optional<SkylerRecord> optional = repository.getOptById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("获取记录失败！");
        }
        SkylerRecord record = optional.get();
        String imageId = record.getImageId();
        log.debug("删除的文件id：" + imageId);
        // The file is deleted before the row, so a failure here leaves the record in place.
        fileService.deleteSysFile(Long.valueOf(imageId));
        repository.removeById(record);
        return record.getId();
    }

}
