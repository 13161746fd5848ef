/*
 * Plain request bodies for two file operations, each nested as Input under a class named for the
 * operation, so callers write downloadImage.Input or checkAndDelete.Input. The field names match
 * the JSON keys the tests post to /file/downloadImage and /file/checkAndDelete. Each field has a
 * bare getter and setter with no checks, so a key missing from the body leaves the field null, or
 * false for delete.
 */
package com.renvaza.file.feign;

/**
 * @Description：文件服务接口的请求体
 */
public interface FeignFileService {

    /**
     * 通过网络下载图片
     */
    class downloadImage {
        /**
         * Holds the source url, plus the optional name, suffix, folder and remark for the stored
         * file.
         */
        public static class Input {
            private String url;
            private String fileName;
            private String fileSuffix;
            private String filePath;
            private String remark;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getFileSuffix() {
                return fileSuffix;
            }

            public void setFileSuffix(String fileSuffix) {
                this.fileSuffix = fileSuffix;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }
        }
    }

    /**
     * 检查并移动或删除文件
     */
    class checkAndDelete {
        /**
         * Identifies the sys_file row to check, and says whether it should be removed or moved,
         * with a remark.
         */
        public static class Input {
            private Long id;
            /**
             * Being a primitive, it binds to false when the body has no delete key; the tests then
             * expect a move to movePath instead of a removal.
             */
            private boolean delete;
            private String remark;
            /**
             * Target folder for the move, given relative, for example "moved".
             */
            private String movePath;

            public Long getId() {
                return id;
            }

            public void setId(Long id) {
                this.id = id;
            }

            public boolean isDelete() {
                return delete;
            }

            public void setDelete(boolean delete) {
                this.delete = delete;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getMovePath() {
                return movePath;
            }

            public void setMovePath(String movePath) {
                this.movePath = movePath;
            }
        }
    }
}
