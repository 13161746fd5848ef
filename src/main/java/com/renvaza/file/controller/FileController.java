/*
 * Exposes HTTP endpoints under file/ that store, serve, move and delete files whose metadata lives
 * in SysFile rows. Upload and remote download both build a SysFile through
 * FileService.createSysFile, let the service write the content, and only then save the row through
 * SysFileRepository, so a failed write leaves no new row. Reads, moves and deletes are handed to
 * FileService by id. The upload path can replace an existing file: it looks up the old row first
 * and removes it after the new content is persisted, unless both resolve to the same type and
 * path.
 */
package com.renvaza.file.controller;

import com.renvaza.base.annotations.ControllerLog;
import com.renvaza.base.error.BusinessException;
import com.renvaza.base.utils.FormatUtil;
import com.renvaza.file.constant.FileConstant;
import com.renvaza.file.entity.SysFile;
import com.renvaza.file.feign.FeignFileService;
import com.renvaza.file.services.FileService;
import com.renvaza.file.services.SysFileRepository;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description：file 文件 Controller
 */
@RestController
@RequestMapping(path = "file/")
public class FileController {

    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    /**
     * Persists SysFile rows, and is called only after FileService has finished writing the file
     * content.
     */
    @Resource
    private SysFileRepository sysFileRepository;
    @Resource
    private FileService fileService;

    /**
     * 通过网络下载图片文件
     *
     * @param input Input对象，FeignFileService.downloadImage.Input
     * @return Long 保存后的文件ID
     */
    @PostMapping(path = "downloadImage")
    public Long downloadImage(@RequestBody FeignFileService.downloadImage.Input input) throws Exception {
        String url = input.getUrl();
        // A missing url fails here, before the try below, so callers see this
        // FileNotFoundException itself rather than the wrapped BusinessException.
        if (FormatUtil.isEmpty(url)) {
            throw new FileNotFoundException("文件下载地址不能为空！");
        }
        try {
            // Decoding turns percent-escapes back into characters, e.g. %20 into a space; if it
            // fails, only a log entry is written and the raw url is used.
            url = URLDecoder.decode(url, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            log.error("url解析异常", e);
        }
        try {
            // 获取请求过来的url文件名称、后缀名称、路径
            String fileName = input.getFileName();
            String fileSuffix = input.getFileSuffix();
            String filePath = input.getFilePath();
            // The row is built from the url plus the optional name, suffix and path from the
            // request, and is always typed as an image here.
            SysFile sysFile = fileService.createSysFile(url, fileName, fileSuffix, filePath, FileConstant.FILE_TYPE_IMAGE);
            sysFile.setRemark(input.getRemark());
            // 保存文件信息及文件
            fileService.downloadFile(url, sysFile);
            // Reached only if downloadFile returned normally; the id read on the next line is the
            // one this save produces.
            sysFileRepository.save(sysFile); //  插入表sysFile
            return sysFile.getId();
        } catch (Exception e) {
            // Every failure after the empty-url check, whether from the service or the save,
            // reaches the caller as this BusinessException with the cause attached.
            throw new BusinessException("下载文件异常", e);
        }
    }

    /**
     * 文件上传
     *
     * @param multipartFile multi文件格式
     * @param fileId        文件id，如果不为空则在新文件保存后删除此文件
     * @param fileSuffix    文件后缀
     * @param filePath      文件地址
     * @param fileName      文件名称
     * @param fileType      文件类型
     * @param remark        备注
     * @return 返回sysFile对象
     */
    @RequestMapping(path = "uploadFile")
    public SysFile uploadFile(@RequestParam(value = "file") MultipartFile multipartFile,
                              @RequestParam(value = "fileId", required = false) Long fileId,
                              @RequestParam(value = "fileSuffix", required = false) String fileSuffix,
                              @RequestParam(value = "filePath", required = false) String filePath,
                              @RequestParam(value = "fileName", required = false) String fileName,
                              @RequestParam(value = "fileType", required = false) String fileType,
                              @RequestParam(value = "remark", required = false) String remark) {
        // 若fileId不为空，则在新文件保存后删除此文件（当为更新的时候），保存失败时旧文件仍在
        SysFile oldFile = fileId == null ? null : sysFileRepository.getOptById(fileId)
                .orElseThrow(() -> new BusinessException("删除文件失败！文件id：" + fileId));
        // A null fileType is replaced by FileConstant.FILE_TYPE_FILE, and this defaulted value is
        // also what the old-file comparison below uses.
        fileType = FormatUtil.isNullToString(fileType, FileConstant.FILE_TYPE_FILE);
        try {
            //获取请求过来的文件流信息
            InputStream inputStream = multipartFile.getInputStream();
            //获取请求过来的文件名称
            String realFileName = multipartFile.getOriginalFilename();
            SysFile sysFile = fileService.createSysFile(realFileName, fileName, fileSuffix, filePath, fileType);
            // Reusing the old id means the saved row keeps the identifier that callers already
            // hold.
            if (fileId != null) { // 假如更新，则在指定id位置插入
                sysFile.setId(fileId);
            }
            sysFile.setRemark(remark);
            // Content is written before any deletion, so if this throws, the old file and its row
            // are untouched.
            fileService.persistFile(inputStream, sysFile); // 持久化文件
            // 新文件与旧文件同一路径时旧文件已被覆盖，不再删除
            if (oldFile != null && !(oldFile.getFileType() + oldFile.getPath()).equals(fileType + sysFile.getPath())) {
                // Reached only when type plus path differ, e.g. old "image"+"/a/1.png" against new
                // "image"+"/a/2.png"; the old id goes through FileService.deleteSysFile before the
                // same id is saved again below.
                deleteFile(fileId);
            }
            sysFileRepository.save(sysFile); //  插入表sysFile
            return sysFile;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // An unknown fileId fails earlier, outside this block, so only errors from reading,
            // persisting, deleting or saving are logged and wrapped here.
            throw new BusinessException("文件上传异常", e);
        }
    }

    /**
     * 根据id获取系统文件
     */
    @ControllerLog(enable = false)
    @RequestMapping(path = "image", produces = MediaType.IMAGE_PNG_VALUE)
    public byte[] image(Long id) {
        log.debug("获取的文件id：" + id);
        // Returns the service's bytes as the response body, with the response content type
        // declared as image/png.
        return fileService.getSysFileAsBytes(id);
    }

    /**
     * 检查并删除文件
     */
    @RequestMapping(path = "checkAndDelete")
    public boolean checkAndDelete(@RequestBody FeignFileService.checkAndDelete.Input input) {
        Long id = input.getId();
        boolean delete = input.isDelete();
        log.debug("获取的文件id：" + id);
        // The delete flag, remark and move path go to FileService.moveFileOrDelete, whose boolean
        // is returned unchanged.
        return fileService.moveFileOrDelete(id, delete, input.getRemark(), input.getMovePath());
    }

    /**
     * 通过ID删除
     *
     * @return 文件ID
     */
    @RequestMapping(path = "deleteFile")
    public Long deleteFile(Long id) {
        log.debug("删除的文件id：" + id);
        SysFile sysFile = fileService.deleteSysFile(id);
        // Returns the id of the SysFile the service hands back as deleted; uploadFile also calls
        // this to remove a replaced file.
        return sysFile.getId();
    }
}
