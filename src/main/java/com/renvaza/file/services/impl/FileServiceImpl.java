/*
 * Stores files on local disk under a root directory chosen by operating system, and keeps their
 * metadata in SysFile records. createSysFile builds an entity with its name and suffix.
 * downloadFile or persistFile then resolves the disk path through generateFullPath, which also
 * writes the relative path back onto the entity, and hands the bytes to HttpUtils. None of these
 * three saves the entity, so the caller persists it after the path is set. Reading, deleting and
 * moving look a record up by id and rebuild the absolute path from root, file type and the stored
 * relative path, each checked by requireInsideRoot.
 */
package com.renvaza.file.services.impl;

import com.renvaza.base.error.BusinessException;
import com.renvaza.base.utils.FormatUtil;
import com.renvaza.base.utils.HttpUtils;
import com.renvaza.base.utils.OperateSystemUtil;
import com.renvaza.file.constant.FileConstant;
import com.renvaza.file.entity.SysFile;
import com.renvaza.file.services.FileService;
import com.renvaza.file.services.SysFileRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class FileServiceImpl implements FileService {
    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    /**
     * Root directory for Windows and for other systems; getRootPath picks one per call and adds a
     * trailing slash if missing.
     */
    @Value("${os.window.path}")
    private String osWindowPath;
    @Value("${os.linux.path}")
    private String osLinuxPath;
    /**
     * Server address and port, copied onto every new SysFile by createSysFile.
     */
    @Value("${spring.cloud.client.ip-address}")
    private String ipAddress;
    @Value("${server.port}")
    private String port;
    /**
     * Host names compared by exact string with the URL host; a match skips the internal-address
     * check in requireAllowedHost.
     */
    @Value("${download.allowed-hosts:}")
    private List<String> allowedHosts;
    @Resource
    private SysFileRepository sysFileRepository;
    /**
     * Folder name used when a SysFile has no filePath, giving one folder per calendar day.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * 下载文件，并返回完整路径
     *
     * @param url     文件url
     * @param sysFile 系统文件表实体
     * @return 完整路径
     */
    @Override
    public String downloadFile(String url, SysFile sysFile) throws Exception {
        // The path is computed before the host check, so sysFile.path is already set even if the
        // URL is then rejected.
        String path = generateFullPath(sysFile);
        // A malformed url throws URISyntaxException here, before any network access.
        URI uri = new URI(url);
        //图片防盗链
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.198 Safari/537.36");
        headers.put("Accept", "*/*");
        // A URL without a host gives null here; InetAddress.getAllByName(null) resolves to
        // loopback, so such URLs are rejected.
        final String host = uri.getHost();
        requireAllowedHost(host);
        // Host and Referer both carry the bare host name, with no scheme.
        headers.put("Host", host);
        headers.put("Referer", host);
        headers.put("Accept-Encoding", "gzip, deflate, br");
        headers.put("Connection", "keep-alive");
        // The call's result is not used; the method returns the path it computed.
        HttpUtils.getImageInputStream(url, path, headers, null);

        return path;

    }
    /**
     * 持久化的文件流，并返回完整路径
     *
     * @param is      文件流
     * @param sysFile 系统文件表实体
     * @return 完整路径
     */
    @Override
    public String persistFile(InputStream is, SysFile sysFile) throws Exception {
        // Same path derivation as downloadFile, but with no host check because the bytes come from
        // the caller.
        String path = generateFullPath(sysFile);
        HttpUtils.saveFileInputStream(is, path);
        return path;
    }
    /**
     * 创建系统文件表实体
     *
     * @param fileName   文件名称（可不传）
     * @param fileSuffix 文件后缀（可不传）
     * @param filePath   路径，不要传文件名和后缀，比如（a/b/c/2021年1月1日）（可不传）
     * @param type       文件类型，image或者file
     * @return 系统文件表实体
     */
    @Override
    public SysFile createSysFile(String url, String fileName, String fileSuffix, String filePath, String type) {
        SysFile sysFile = new SysFile();
        sysFile.setUrl(url);
        sysFile.setServerIp(ipAddress);
        sysFile.setServerPort(port);
        sysFile.setFilePath(filePath);
        sysFile.setFileType(type);

        // Without a given name a random UUID is used, so default names do not collide.
        if (FormatUtil.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
        }
        // originName is the url text after the last slash; a null url makes this throw
        // NullPointerException.
        final String originName = url.substring(url.lastIndexOf("/") + 1);
        // Suffix order is the given fileSuffix, then the extension of originName, then .png for
        // images; a plain file with neither gets none. fileSuffix is appended as given, so it
        // needs its own dot. Example: url ending photo.jpg with no suffix gives a UUID name plus
        // .jpg.
        if (FormatUtil.isNotEmpty(fileSuffix)) {
            fileName += fileSuffix;
        }
        else if (FormatUtil.isNotNull(originName) && originName.contains(".")) {
            fileName += originName.substring(originName.lastIndexOf("."));
        }
        else if (FileConstant.FILE_TYPE_IMAGE.equals(type)) {
            fileName += ".png";
        }
        sysFile.setFileName(fileName);
        return sysFile;
    }
    /**
     * 读取文件（并返回byte数组）
     *
     * @param id 文件id
     * @return 文件内容
     */
    @Override
    public byte[] getSysFileAsBytes(Long id) {
        // An unknown id and a missing disk file both raise BusinessException instead of returning
        // null.
        Optional<SysFile> sysFileOptional = sysFileRepository.getOptById(id);
        if (!sysFileOptional.isPresent()) {
            throw new BusinessException("读取文件失败！文件id：" + id);
        }
        SysFile sysFile = sysFileOptional.get();
        String filePath = getFilePath(sysFile);
        File file = new File(filePath);
        if (!file.exists()) {
            throw new BusinessException("读取文件失败！文件不存在！文件id：" + id);
        }
        try(FileInputStream inputStream = new FileInputStream(file)){
            // For an empty file available() is 0, read with length 0 returns 0, and the check
            // below turns that into an error.
            byte[] bytes = new byte[inputStream.available()];//得到文件的大小，定义一个和文件一样大小的数组
            final int read = inputStream.read(bytes, 0, inputStream.available());
            if (read <= 0) {
                throw new BusinessException("读取文件失败！文件内容为空！文件id：" + id);
            }

            return bytes;
        }catch (IOException e){
            // I/O failures are rewrapped as BusinessException, keeping the cause.
            throw new BusinessException(e.getMessage(), e);
        }
    }
    /**
     * 删除文件
     *
     * @param id 文件id
     * @return 系统文件表实体
     */
    @Override
    public SysFile deleteSysFile(Long id) {
        Optional<SysFile> sysFileOptional = sysFileRepository.getOptById(id);
        if (sysFileOptional.isPresent()) {
            SysFile sysFile = sysFileOptional.get();
            String filePath = getFilePath(sysFile);
            File file = new File(filePath);
            // A missing disk file is tolerated; only a failed delete of an existing file aborts,
            // before the record is touched.
            if (file.exists()) {
                if (!file.delete()) {
                    throw new BusinessException("文件删除失败！文件id：" + id);
                }
            }
            // After the file is gone its folder is removed if it is now empty, such as a date
            // folder that held only this file.
            File parentFile = file.getParentFile();
            if (parentFile.exists()) {
                final String[] fileList = parentFile.list();
                if (fileList == null || fileList.length == 0) {
                    if (!parentFile.delete()) {
                        throw new BusinessException("文件夹为空，删除父文件失败！文件id：" + id);
                    }
                }
            }
            // The row is removed only after disk cleanup succeeds, so any failure above leaves the
            // record in place.
            sysFileRepository.removeById(sysFile);
            return sysFile;
        }
        // An unknown id is an error here, whereas moveFileOrDelete returns false for it.
        throw new BusinessException("删除文件失败！文件id：" + id);
    }
    /**
     * Sets the remark, then branches on whether the disk file exists. delete removes only the
     * record, and only when the file is already missing; an existing file is never deleted here.
     * When the file exists and movePath is non-empty, the file is renamed to
     * root/type/movePath/name and the record is saved with its new filePath, path and remark.
     * Returns whether the file existed, or false for an unknown id.
     */
    @Override
    public boolean moveFileOrDelete(Long id, boolean delete, String remark, String movePath) {
        Optional<SysFile> sysFileOptional = sysFileRepository.getOptById(id);
        if (sysFileOptional.isPresent()) {
            SysFile sysFile = sysFileOptional.get();
            sysFile.setRemark(remark);
            final String filePath = getFilePath(sysFile);
            File sourceFile = new File(filePath);
            final boolean exists = sourceFile.exists();
            //删除文件（仅记录）
            if (delete && !exists) {
                // Record-only deletion for a file already gone from disk.
                sysFileRepository.removeById(sysFile);
            }
            //存在且移动路径不为空
            if (exists && FormatUtil.isNotEmpty(movePath)) {
                // filePath must change before generateFullPath so the target uses movePath; that
                // call also overwrites sysFile.path.
                sysFile.setFilePath(movePath);
                String path = generateFullPath(sysFile);
                File newFile = new File(path);
                File parentFile = newFile.getParentFile();
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        throw new BusinessException("创建移动目标的父文件夹失败：" + parentFile.getAbsolutePath());
                    }
                }
                // renameTo reports failure by returning false, not by throwing; the exception then
                // stops the save, though sysFile in memory already holds the new paths.
                if (!sourceFile.renameTo(newFile)) {
                    throw new BusinessException("移动文件失败！path：" + path);
                }
                log.info("文件移动成功："+path);
                String curFilePath = generateCurrentPath(sysFile.getFileName(), sysFile.getFilePath());
                sysFile.setPath(curFilePath);
                // Persists the new filePath, path and remark; the file name is unchanged.
                sysFileRepository.save(sysFile);
            }
            return exists;
        }
        return false;

    }

    /**
     * The trailing slash keeps root and type as separate segments, so a root of /data and type
     * image give /data/image rather than /dataimage.
     */
    private String getRootPath() {
        String rootPath = OperateSystemUtil.isWindows() ? osWindowPath : osLinuxPath;
        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        return rootPath;
    }
    /**
     * Returns a relative path starting with a slash, so filePath a/b and name x.png give
     * /a/b/x.png; an empty filePath uses today's date folder.
     */
    private String generateCurrentPath(String fileName, String filePath) {
        if (FormatUtil.isEmpty(filePath)) {
            filePath = dateFormatter.format(LocalDate.now());
        }
        return "/" + filePath + "/" + fileName;
    }
    /**
     * Example: root /data/, type image, filePath a and name x.png give /data/image/a/x.png, and
     * sysFile.path becomes /a/x.png, which getFilePath reads back later.
     */
    private String generateFullPath(SysFile sysFile) {
        final String rootPath = getRootPath();
        String curFilePath = generateCurrentPath(sysFile.getFileName(), sysFile.getFilePath());
        String fullPath = rootPath + sysFile.getFileType() + curFilePath;
        requireInsideRoot(rootPath, fullPath);
        sysFile.setPath(curFilePath);
        return fullPath;
    }
    /**
     * Both paths are made absolute and normalized, so ../ segments in a name or filePath that
     * climb above the root are caught; the check works on path text and does not resolve symbolic
     * links.
     */
    private void requireInsideRoot(String rootPath, String fullPath) {
        Path base = Paths.get(rootPath).toAbsolutePath().normalize();
        Path target = Paths.get(fullPath).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new BusinessException("文件路径超出根目录：" + fullPath);
        }
    }
    /**
     * 内网地址（回环、私有、链路本地等）只有列在 download.allowed-hosts 中才允许下载
     */
    private void requireAllowedHost(String host) throws IOException {
        if (allowedHosts.contains(host)) {
            return;
        }
        // Every resolved address must be external; one internal address among several rejects the
        // whole host.
        for (InetAddress address : InetAddress.getAllByName(host)) {
            if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                    || address.isAnyLocalAddress() || address.isMulticastAddress() || address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc) {
                throw new BusinessException("不允许下载内网地址：" + host);
            }
        }
    }
    /**
     * Uses the stored relative path rather than regenerating it, so a file saved under a date
     * folder is found on later days.
     */
    private String getFilePath(SysFile sysFile) {
        final String rootPath = getRootPath();
        String path = sysFile.getPath();
        String fullPath = rootPath + sysFile.getFileType() + path;
        requireInsideRoot(rootPath, fullPath);
        return fullPath;
    }
}
