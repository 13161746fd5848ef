package com.renvaza.file.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.renvaza.base.comment.Comment;
import com.renvaza.base.entity.IdEntity;

import java.util.Date;

/**
 * @Description：Skyler 记录实体类
 */
@Comment("Skyler文件记录表")
@TableName("tb_skyler_record")
public class SkylerRecord extends IdEntity {

    /**
     * 记录编码
     */
    @Comment("记录编码")
    String code;

    /**
     * 图片文件id
     */
    @Comment("图片文件id")
    String imageId;

    /**
     * 备注
     */
    @Comment("备注")
    String remark;

    /**
     * 记录时间
     */
    @Comment("记录时间")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    Date recordTime;

    /**
     * 数量
     */
    @Comment("数量")
    @TableField(exist = false)
    Integer count;

    @Override
    public String toString() {
        return "SkylerRecord(super=" + super.toString() + ", code=" + this.getCode() + ", imageId=" + this.getImageId() + ", remark=" + this.getRemark() + ", recordTime=" + this.getRecordTime() + ", count=" + this.getCount() + ")";
    }

    /**
     * Getter method for property <tt>code</tt>.
     *
     * @return property value of code
     */
    public String getCode() {
        return code;
    }

    /**
     * Setter method for property <tt>code</tt>.
     *
     * @param code value to be assigned to property code
     */
    public SkylerRecord setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Getter method for property <tt>imageId</tt>.
     *
     * @return property value of imageId
     */
    public String getImageId() {
        return imageId;
    }

    /**
     * Setter method for property <tt>imageId</tt>.
     *
     * @param imageId value to be assigned to property imageId
     */
    public SkylerRecord setImageId(String imageId) {
        this.imageId = imageId;
        return this;
    }

    /**
     * Getter method for property <tt>remark</tt>.
     *
     * @return property value of remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * Setter method for property <tt>remark</tt>.
     *
     * @param remark value to be assigned to property remark
     */
    public SkylerRecord setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    /**
     * Getter method for property <tt>recordTime</tt>.
     *
     * @return property value of recordTime
     */
    public Date getRecordTime() {
        return recordTime;
    }

    /**
     * Setter method for property <tt>recordTime</tt>.
     *
     * @param recordTime value to be assigned to property recordTime
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    public SkylerRecord setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
        return this;
    }

    /**
     * Getter method for property <tt>count</tt>.
     *
     * @return property value of count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * Setter method for property <tt>count</tt>.
     *
     * @param count value to be assigned to property count
     */
    public SkylerRecord setCount(Integer count) {
        this.count = count;
        return this;
    }
}
