package com.renvaza.file.dto;

/**
 * @Description：Skyler 记录查询对象
 */
public class SkylerRecordQueryDto {
}
