CREATE TABLE IF NOT EXISTS sys_file (
    id          BIGINT NOT NULL AUTO_INCREMENT COMMENT '主键',
    file_name   VARCHAR(255) COMMENT '文件名称',
    file_type   VARCHAR(64) COMMENT '文件类型',
    server_ip   VARCHAR(64) COMMENT '服务IP',
    server_port VARCHAR(16) COMMENT '服务端口',
    url         VARCHAR(2048) COMMENT '下载图片的路径',
    path        VARCHAR(1024) COMMENT '保存的位置',
    remark      VARCHAR(512) COMMENT '备注字段',
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '系统文件表';

CREATE TABLE IF NOT EXISTS tb_skyler_record (
    id          BIGINT NOT NULL AUTO_INCREMENT COMMENT '主键',
    code        VARCHAR(64) COMMENT '记录编码',
    image_id    VARCHAR(64) COMMENT '图片文件id',
    remark      VARCHAR(512) COMMENT '备注',
    record_time DATE COMMENT '记录时间',
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'Skyler文件记录表';
